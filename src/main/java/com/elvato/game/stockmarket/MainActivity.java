/*
 * Entry screen of the game: onCreate records screen size, a large-screen flag and the memory class
 * in DeviceInfo, which the credits and records activities read to pick bitmap sample sizes. Each
 * onStart builds a new MainMenuScreen as the root of one ElementView and registers that view with
 * the shared CacheScheduler, and onStop stops the scheduler and releases the menu. Menu choices
 * arrive through onMessage as MenuItem values; those that open another screen stop rendering
 * first, and starting a game passes the level read from the save file.
 */
package com.elvato.game.stockmarket;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.view.ElementView;
import com.elvato.game.stockmarket.widgets.menu.MainMenuScreen;
import com.elvato.game.stockmarket.widgets.menu.MenuItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MainActivity extends Activity implements GameEventListener
{
    private MainMenuScreen  controller;
    private ElementView     gameView;
    /**
     * Starts true so pauseRendering() does nothing before the first resumeRendering(), and stop()
     * is never called twice in a row from here.
     */
    private boolean         paused = true;


    private void resumeRendering()
    {
        // Adding the view starts the scheduler's timer when stop() has cleared it.
        CacheScheduler.getInstance().add(gameView);
        paused = false;
    }

    
    private void pauseRendering()
    {
        if (!paused)
        {
            CacheScheduler.getInstance().stop();
            paused = true;
        }
    }
    
    
    private Intent createFacebookIntent()
    {
        Intent facebookIntent;
        
        try
        {
            // getPackageInfo throws when the package is not installed, which selects the web
            // address instead of the app's profile link.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
        } 
        catch (Exception e)
        {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
        }
        
        return facebookIntent;
    }
    
    
    /**
     * Returns 0 when the save file cannot be opened, skipped or read, which starts the game at
     * level 0.
     */
    private int readSavedLevel()
    {
        // Read the level saved on the disk
        FileInputStream fileInput;
        
        try
        {
            fileInput = controller.getHost().getContext().openFileInput("save_game.sav");
            // The level is the 4-byte int at offset 8 of the save file.
            fileInput.skip(8); // Skip to the stored level
        }
        catch (FileNotFoundException ex)
        {
            return 0;
        }
        catch (IOException ex2)
        {
            return 0;
        }

        byte[] tempBuffer = new byte[4];
        
        try
        {
            fileInput.read(tempBuffer, 0, 4);
        } 
        catch (IOException e)
        {
            return 0;
        }
        
        try
        {
            fileInput.close();
        } 
        catch (IOException e1) {}

        
        ByteBuffer fileRead = ByteBuffer.wrap(tempBuffer);
        int result = 0;

        if (fileRead != null)
        {
            // ByteBuffer reads big-endian by default, e.g. bytes 00 00 00 03 give level 3.
            result = fileRead.getInt();
        }
        
        return result;
    }


    public void onMessage(Object message)
    {
        if ((message != null) && (message instanceof MenuItem))
        {
            MenuItem selectedElement = (MenuItem)message;
            
            switch (selectedElement)
            {
            case START_GAME:
                // Stop the main rendering
                pauseRendering();

                // Read the current saved level:
                int level = readSavedLevel();
                
                // The level travels as an int extra; it is 0 when the save file is missing or
                // unreadable.
                Intent gameIntent = new Intent(this, StockMarketGameActivity.class);
                gameIntent.putExtra("com.arroyostudio.game.stockmarket.LEVEL", level);
                startActivity(gameIntent);
                break;
                
            case TUTORIAL:
                pauseRendering();
                // Now launch the tutorial
                Intent tutorial = new Intent(this, TutorialActivity.class);
                startActivity(tutorial);
                break;
                
            case EMPLOYEE_RECORDS:
                pauseRendering();
                
                // Now launch the employee records screen
                Intent employeeRecords = new Intent(this, EmployeeRecordsActivity.class);
                startActivity(employeeRecords);
                break;
                
            case CREDITS:
                // Stop the main rendering
                pauseRendering();
                
                // Launch the credits
                Intent credits = new Intent(this, CreditsActivity.class);
                startActivity(credits);
                break;
                
            // The two external links leave rendering running, unlike the in-game screens above.
            case FACEBOOK:
                // Launch the facebook fan page
                Intent facebookIntent = createFacebookIntent();
                startActivity(facebookIntent);
                break;
                
            case YOUTUBE:
                // Launch the youtube channel
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.youtube.com/user/examplestudio"));
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This hides the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DeviceInfo.screenWidth = metrics.widthPixels;
        DeviceInfo.screenHeight = metrics.heightPixels;
        
        // Check whether we have a large screen:
        double diagonalDpi = Math.sqrt(Math.pow(metrics.widthPixels/metrics.xdpi, 2) + Math.pow(metrics.heightPixels/metrics.ydpi,2) );
        // width/xdpi and height/ydpi are in inches, so this is the diagonal in inches, e.g.
        // 1280x800 at 160 dpi gives 8 by 5 inches, about 9.4, which counts as large.
        if (diagonalDpi > 5.5)
        {
            DeviceInfo.largeScreen = 1;
        }
        else
        {
            DeviceInfo.largeScreen = 0;
        }
        
        ActivityManager actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        
        if (actManager != null)
        {
            // getMemoryClass() is the per-app heap limit in megabytes; the bitmap sampling in
            // other activities compares it with 32 and 64.
            DeviceInfo.memoryClassMb = actManager.getMemoryClass();
        }
        
        
        // Create the root view
        gameView = new ElementView(this, this, null);
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // A menu left from an earlier start is released before a new one replaces it.
        if (controller != null)
        {
            controller.release();
        }

        // Create the controller with the logic for the views:
        controller = new MainMenuScreen(gameView, null);
        gameView.setRoot(controller, false);
        setContentView(gameView);
        
        // Allow main rendering
        resumeRendering();
        
        // Load the first panel
        controller.show();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        
        // onResume only runs between onStart and onStop, when controller is set.
        controller.updateResumeLabel();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        
        pauseRendering();

        // The root is detached and the menu released, so the next onStart builds a new one.
        gameView.setRoot(null, false);
        if (controller != null)
        {
            controller.release();
            controller = null;
        }
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
