/*
 * Full-screen screen listing completed levels: a LevelPanel is the root of an ElementView, which
 * onStart registers with the shared CacheScheduler for redraws before starting an
 * EmployeeRecordsLoadTask. loadSavedGame() reads the whole save file into a ByteBuffer through
 * readFile() and parses a Trade header and its Quote entries. Choosing a level sends a LevelKey to
 * onMessage, which stops the scheduler and starts StockMarketGameActivity with that level index;
 * launchingGame tells onPause not to stop the scheduler again.
 */
package com.elvato.game.stockmarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.engine.ActionQueue;
import com.elvato.game.stockmarket.levelpanel.LevelKey;
import com.elvato.game.stockmarket.levelpanel.LevelPanel;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.view.ElementView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EmployeeRecordsActivity extends Activity implements GameEventListener
{
    /**
     * Save-file header from the last loadSavedGame(); null until a header is read, and null again
     * after a failed header read.
     */
    Trade                   records;
    LevelPanel              gameController;
    private ElementView     gameView;

    /**
     * Set in onMessage when a level is launched and reset in each onStart, so it only covers the
     * pause caused by that launch.
     */
    private boolean         launchingGame;
    ActionQueue             history;
    
    /**
     * Reads a private app file whole into a ByteBuffer positioned at 0; returns null for a null
     * name, a missing file or a read error.
     */
    private ByteBuffer readFile(String filename)
    {
        ByteBuffer buffer = null;
        
        if (filename != null)
        {
            FileInputStream fileInput;
            
            try
            {
                fileInput = this.openFileInput(filename);
            } 
            catch (FileNotFoundException e1)
            {
                return buffer;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each read fills at most 1024 bytes; a read returning -1 marks the end of the file
            // and ends the loop.
            byte[] tempBuffer = new byte[1024];
            boolean done = false;
            
            while (!done)
            {
                int count;
                
                try
                {
                    count = fileInput.read(tempBuffer);
                } 
                catch (IOException e)
                {
                    // On a failed read the stream is closed and null is returned, discarding any
                    // bytes already gathered.
                    try
                    {
                        fileInput.close();
                    } catch (IOException e1){}
                    return buffer;
                }
                
                if (count == -1)
                {
                    done = true;
                }
                else
                {
                    bos.write(tempBuffer, 0, count);
                }
            }
         
            // toByteArray copies the gathered bytes, and wrap then shares that array with the
            // returned buffer.
            buffer = ByteBuffer.wrap(bos.toByteArray());
            
            try
            {
                fileInput.close();
            } catch (IOException e){}
        }
        
        return buffer;
    }
    
    
    /**
     * save_game.sav holds a Trade header followed by records.getMarket() Quote entries, which are
     * appended to history. On any error it logs and stops, keeping the quotes already added.
     */
    final void loadSavedGame()
    {
        ByteBuffer buffer = readFile("save_game.sav");
            
        // A null buffer covers both a missing save file and a read error.
        if (buffer == null)
        {
            Log.e("Bulls and Bears", "Error reading file, it may not exist.");
        }
        else
        {
            try
            {
                // Trade.read is given the shared buffer, so the Quote reads below start from
                // wherever it leaves the position.
                records = Trade.read(buffer);

                if (records == null)
                {
                    Log.e("Bulls and Bears", "Error reading file header.");
                    return;
                }
            }
            catch(BufferUnderflowException ex)
            {
                Log.e("Bulls and Bears", "Error reading file, buffer underflow exception while reading file header.");
                return;
            }
            
            
            try
            {
                for (int idx=0; idx < (records.getMarket()); idx++)
                {
                    Quote quote = Quote.read(buffer);
                    
                    if (quote == null)
                    {
                        Log.e("Bulls and Bears", "Error reading completed level history in the file");
                        return;
                    }
                    
                    history.add(quote);
                }
            }
            catch(BufferUnderflowException ex)
            {
                Log.e("Bulls and Bears", "Error reading file, buffer underflow exception while reading completed level history.");
                return;
            }
        }   
    }
    

    public void onMessage(Object message)
    {
        if (message != null)
        {
            // Only LevelKey messages are acted on; any other message is ignored.
            if (message instanceof LevelKey)
            {
                // Stop the main rendering
                CacheScheduler.getInstance().stop();
                // onPause checks this so that it does not stop the scheduler a second time while
                // the game starts.
                launchingGame = true;
                
                // Launch the game
                Intent gameIntent = new Intent(this, StockMarketGameActivity.class);
                // Same extra key MainActivity uses when it starts a game from the saved level.
                gameIntent.putExtra("com.arroyostudio.game.stockmarket.LEVEL",
                                     ((LevelKey)message).getLevelIndex());
                startActivity(gameIntent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This hides the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Image sampling depends on the available memory
        BitmapFactory.Options opts = new BitmapFactory.Options();

        if (DeviceInfo.memoryClassMb >= 64)
        {
            opts.inSampleSize = 1;
        }
        else if (DeviceInfo.memoryClassMb >= 32)
        {
            opts.inSampleSize = 2;
        }
        else
        {
            opts.inSampleSize = 4;
        }

        
        // Create the root view
        gameView = new ElementView(this, this, null);
        
        // Create the screen
        gameController = new LevelPanel(gameView, null, this);
        gameView.setRoot(gameController, false);

        setContentView(gameView);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (gameController != null)
        {
            // Releases only what onCreate created, then drops the references.
            gameController.release();
        }

        if (gameView != null)
        {
            gameView.dispose();
        }

        gameController = null;
        gameView = null;
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        
        launchingGame = false; // The activity is left unless the game is launched
        // Registering the view restarts the scheduler's timer if onPause or a launch stopped it,
        // since stop() drops the timer and listener.
        CacheScheduler.getInstance().add(gameView);
        
        Log.e("Bulls and Bears", "Loading saved game information...");
        EmployeeRecordsLoadTask task = new EmployeeRecordsLoadTask(this);
        task.execute(true);
    }

    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Stopping here also ends the timer started in onStart; when launchingGame is set,
        // onMessage has already stopped the scheduler.
        if (!launchingGame)
        {
            CacheScheduler.getInstance().stop();
        }
    }
}
