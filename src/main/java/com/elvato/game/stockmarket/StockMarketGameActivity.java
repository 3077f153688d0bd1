package com.elvato.game.stockmarket;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.engine.GameThread;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.trade.MenuSelection;
import com.elvato.game.stockmarket.pulse.LevelScreen;
import com.elvato.game.stockmarket.ui.levelcomplete.LevelEndPanel;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.view.BackgroundView;
import com.elvato.game.stockmarket.view.DefaultElementView;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hosts a game level, taking over once level bitmaps are loaded and the level is ready. Messages
 * to and from the GameThread carry both the game and the save-file work.
 */
public class StockMarketGameActivity extends Activity implements GameEventListener, GameStateListener
{
	private LevelScreen gameScene = null;

	private GameThread gameThread = null;

	private BillingManager activityResults;

	private com.elvato.game.stockmarket.widgets.AdManager adManager;

	boolean loaded = false;

	/**
	 * Set from onResultChanged. It is one of three conditions (with loaded and pendingRestart)
	 * that must all hold before resumeGame runs.
	 */
	boolean gameOver = false;
	UpdateMessage lastResult = null;
	/**
	 * Set only by onReady and cleared by startGame, so the switch also waits for the scene to
	 * report ready.
	 */
	private boolean pendingRestart = false;

	private int level;

	private Frame frame;

	private LevelEndPanel levelEndPanel;

	DefaultElementView gameView;

	private boolean finishing = false;

	/**
	 * Set at end of game once a save request has been posted, so onDestroy does not post a second
	 * one.
	 */
	private boolean saved = false;
	
	/**
	 * Creates an empty save file if none exists, so later reads always find one. Creation failures
	 * are silently ignored.
	 */
	private void ensureSaveFile()
	{
		// See if the file exists, and create it if needed.
		String[] saveFiles = this.getFilesDir().list();
		boolean exists = false;

		for (String saveFile: saveFiles)
		{
			if (saveFile.compareTo("save_game.sav") == 0)
			{
				exists = true;
				break;
			}
		}

		if (!exists)
		{
			try
			{
				this.openFileOutput("save_game.sav", Context.MODE_PRIVATE).close();
			}
			catch (FileNotFoundException e)
			{

			}
			catch (IOException e)
			{

			}
		}
		
	}

	/**
	 * Returns true at most once per marker file: the file is deleted when found, so the next check
	 * returns false.
	 */
	private boolean consumeAdMarker()
	{
		boolean exists = false;
		for (String file: getFilesDir().list())
		{
			if (file.compareTo("bandb.acm") == 0)
			{
				exists = true;
				break;
			}
		}
		
		if (exists)
		{
			deleteFile("bandb.acm");
		}

		return exists;
	}
	
	/**
	 * Re-runs the result check with the stored values. The switch fires on whichever of ready,
	 * loaded or result arrives last.
	 */
	@Override
	public void onReady()
	{
		pendingRestart = true;
		onResultChanged(gameOver, lastResult);
	}

	/**
	 * Restarts a level on the existing view. All per-level flags are reset first so a stale result
	 * cannot trigger resumeGame.
	 */
	public void startGame(int level, boolean success)
	{
		gameOver = false;
		lastResult = null;
		pendingRestart = false;
		saved = false;

		/* If the game view is still null, we are building a new frame.
		 */
		CacheScheduler.getInstance().clear();

		if (gameView  == null)
		{
			// Create the view.
			gameView = new DefaultElementView(this, this);
			setContentView(gameView);

			CacheScheduler.getInstance().add(gameView);
		}
		
		// The old frame is released before it is replaced.
		if (frame != null)
		{
			frame.release();
		}

		// Build the game frame around our view.
		frame = new Frame(activityResults, adManager, gameView, null);

		// Build our game scene.
		gameScene = new LevelScreen(level, gameView, null, this);

		gameView.setRoot(gameScene, true);

		// Bitmaps stay in the view's cache across restarts. Once loaded, the load task is skipped,
		// loaded stays true and progress jumps to full.
		if (!loaded)
		{
			new GameLoadTask(this, gameScene).execute();
		}
		else
		{
			gameScene.setProgress(1.0f);
		}

		// Create the save game thread.

		// The old game thread is shut down before a new one replaces it.
		if (gameThread != null)
		{
			android.os.Message quit = new android.os.Message();
			quit.what = 4;
			gameThread.postMessage(quit);
		}

		GameMessageHandler gmh = new GameMessageHandler(this);
		gameThread = new GameThread(gmh, frame, "save_game.sav",
				level, success);
		activityResults.setGameHandler(gameThread);

		gameThread.start();

		// See if the file exists, and create it if needed.
		String[] saveFiles = this.getFilesDir().list();
		boolean exists = false;

		for (String saveFile: saveFiles)
		{
			if (saveFile.compareTo("save_game.sav") == 0)
			{
				exists = true;
				break;
			}
		}

		if (!exists)
		{
			try
			{
				this.openFileOutput("save_game.sav", Context.MODE_PRIVATE).close();
			}
			catch (FileNotFoundException e)
			{

			}
			catch (IOException e)
			{

			}
		}
	}

	@Override
	public void onGameStateChanged(ServerMessage gameState)
	{
		if (gameState != null)
		{
			// The save request is posted ahead of the release message. After this, gameThread is
			// null and onMessage ignores everything.
			if (gameState instanceof EndOfGame)
			{
				// Ask the save thread to save the result.
				android.os.Message msg = new android.os.Message();
				msg.what = 2;
				msg.obj = "save_game.sav";
				if (gameThread != null)
				{
					gameThread.postMessage(msg);
				}

				LevelEndPanel panel = new LevelEndPanel(gameView, null, this);
				panel.setLevelResult((EndOfGame) gameState);
				gameView.setRoot(panel, false);
				levelEndPanel = panel;
				gameView.invalidate();

				CacheScheduler.getInstance().clear();
				CacheScheduler.getInstance().add(panel);
				CacheScheduler.getInstance().resume();

				// Release the save thread.
				msg = new android.os.Message();
				msg.what = 4;
				if (gameThread != null)
				{
					gameThread.postMessage(msg);
				}
				gameThread = null;

				// Stops onDestroy from posting another save.
				saved = true;

				// Shutdown.
				frame.release();
				frame = null;
			}
			else
			{
				// Any state other than end of game undoes the pause set in onMessage.
				frame.setUsingCachedImage(false);
				frame.setCacheDirty(true);
				frame.invalidate();
			}
		}
	}

	@Override
	public void onMessage(Object message)
	{
		// Messages are ignored while gameThread is null.
		if (message != null && gameThread != null)
		{
			if (message instanceof Command)
			{
				// Suspend the cache scheduler.
				CacheScheduler.getInstance().suspend();

				// The frame stays paused and non-updating until the thread answers through
				// onGameStateChanged.
				frame.captureBackground();
				frame.setUsingCachedImage(true);
				frame.invalidate();

				// Form a message to the save thread.
				android.os.Message msg = new android.os.Message();
				msg.what = 1;
				msg.obj = message;

				gameThread.postMessage(msg);
			}
			else if (message instanceof MenuSelection)
			{
				int action = ((MenuSelection) message).getValue();
				// Only 0 (restart) and 1 (leave) are acted on. Other values are ignored.
				if (action == 0)
				{
					startGame(Toggles.levelIndex, false);
				}
				else if (action == 1)
				{
					onBackPressed();
				}
			}
		}
	}

	@Override
	public void onResultChanged(boolean success, UpdateMessage result)
	{
		gameOver = success;
		lastResult = result;

		if (gameOver && gameScene != null)
		{
			gameScene.requestAdvance();
		}
		
		// All three must hold: a successful result, bitmaps loaded, and onReady seen.
		if (gameOver
			&& loaded
			&& pendingRestart)
		{
			resumeGame();
		}
	}

	public void resumeGame()
	{
		gameView.setRoot(frame, true);
		// startGame clears the scheduler, so the tickers are registered again for the new frame.
		frame.registerListeners();
		gameScene = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!activityResults.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * finishing tells onStop that the scheduler has already been stopped here.
	 */
	@Override
	public void onBackPressed() 
	{
		// Shutdown the scheduler.
		CacheScheduler.getInstance().stop();
		
		finishing = true;

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Configure for full-screen.
		Window wind = getWindow();
		wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		DeviceInfo.screenWidth = dm.widthPixels;
		DeviceInfo.screenHeight = dm.heightPixels;
		
		// Diagonal size in inches from pixels and dpi. Example: 1080x1920 at 420 dpi gives
		// sqrt(2.57² + 4.57²) ≈ 5.24, so not large.
		double inches = Math.sqrt(
				Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2));

		if (inches > 5.5)
		{
			DeviceInfo.largeScreen = 1;
		}
		else
		{
			DeviceInfo.largeScreen = 0;
		}

		ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (mgr != null)
		{
			DeviceInfo.memoryClassMb = mgr.getMemoryClass();
		}

		// Set the background view.
		BackgroundView bv = new BackgroundView(this);
		setContentView(bv);

		// A missing extra starts level 0.
		level = getIntent().getIntExtra("com.arroyostudio.game.stockmarket.LEVEL", 0);

		activityResults = new BillingManager(this);

		adManager = new com.elvato.game.stockmarket.widgets.AdManager(this);
		adManager.load();

		// Create the view.
		gameView = new DefaultElementView(this, this);
		// Make the first widget in the view the whole game frame.
		frame = new Frame(activityResults, adManager, gameView, null);

		// Replace the default view.
		gameScene = new LevelScreen(level, gameView, null, this);
		gameView.setRoot(gameScene, false);
		setContentView(gameView);

		// Set bounds on the game frame.
		frame.setBounds(gameView.getLeft(), gameView.getTop(), gameView.getRight(), gameView.getBottom());

		// Start a load task to load bitmaps.
		new GameLoadTask(this, gameScene).execute();

		// Create the save game thread.
		GameMessageHandler gmh = new GameMessageHandler(this);
		gameThread = new GameThread(gmh, frame, "save_game.sav", level);
		activityResults.setGameHandler(gameThread);

		gameThread.start();

		// The save file is ensured after the thread starts, matching the order in startGame.
		ensureSaveFile();
		activityResults.connect();
	}

	@Override
	protected void onDestroy()
	{
		// Post a save request in case there is any work to be
		// saved.

		if (!saved)
		{
			// Posted before the release message below so the save request is queued first.
			android.os.Message msg = new android.os.Message();
			msg.what = 2;
			msg.obj = "save_game.sav";

			if (gameThread != null)
			{
				gameThread.postMessage(msg);
			}
		}

		if (activityResults != null)
		{
			activityResults.dispose();
			activityResults = null;
		}
		
		gameView.dispose();
		gameView = null;
		frame = null;

		android.os.Message msg = new android.os.Message();
		msg.what = 4;
		if (gameThread != null)
		{
			gameThread.postMessage(msg);
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		finishing = false;
		
		CacheScheduler.getInstance().add(gameView);

		if (frame != null)
		{
			frame.registerListeners();
		}
		else
		{
			// The level-end panel's count goes on where onStop's stop() left it.
			CacheScheduler.getInstance().add(levelEndPanel);
		}
		
		// The ad-click message goes to the thread once per marker file.
		if (consumeAdMarker())
		{
			Log.e("StockMarketGameActivity", "Returning from an ad being clicked.");
			
			// Tell the thread about the ad click.
			Message message = new Message();
			message.what = 3;
			message.arg1 = 2;

			if (gameThread != null)
			{
				gameThread.postMessage(message);
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Stop the scheduler unless the activity is already finishing.
		if (!finishing)
		{
			CacheScheduler.getInstance().stop();
		}
	}
}
