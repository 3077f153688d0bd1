/*
 * Runs the tutorial: onCreate records screen and memory metrics, builds the view, overlay, frame
 * and a loading scene, then starts a bitmap load task and the save-game thread, which reports back
 * through GameMessageHandler. The loading scene gives way to the overlay only when three things
 * have happened: loading finished, onReady was called, and a successful result arrived; whichever
 * comes last calls resumeGame. Commands go to the thread while the frame shows a captured image. A
 * state change restores live drawing, and an end-of-game state shows a level-end panel and
 * releases the thread and frame.
 */
package com.elvato.game.stockmarket;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.engine.GameThread;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.pulse.TutorialOverlay;
import com.elvato.game.stockmarket.ui.levelcomplete.LevelEndPanel;
import com.elvato.game.stockmarket.command.Command;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.messages3.ServerMessage;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.tutorial2.TutorialScreen;
import com.elvato.game.stockmarket.view.BackgroundView;
import com.elvato.game.stockmarket.view.DefaultElementView;

public class TutorialActivity extends Activity implements GameEventListener, GameStateListener
{
	/**
	 * Loading scene shown first; resumeGame sets it to null, so later results no longer call
	 * enableAdvance on it.
	 */
	private TutorialOverlay tutorialScene = null;

	private GameThread gameThread = null;

	private BillingManager activityResults;

	/**
	 * Set by TutorialLoadTask: false while progress is reported, true once loading completes.
	 */
	boolean loaded = false;

	/**
	 * Latest success flag and result, kept so onReady and the load task can replay them through
	 * onResultChanged.
	 */
	boolean won = false;
	UpdateMessage lastResult = null;
	/**
	 * Set by onReady; one of the three conditions for resumeGame.
	 */
	private boolean pendingStart = false;

	private Frame frame;

	DefaultElementView gameView;

	/**
	 * Overlay that becomes the view's root after loading; the frame is built around it.
	 */
	TutorialScreen tutorialOverlay;

	@Override
	public void onReady()
	{
		pendingStart = true;
		// Replaying the stored result lets resumeGame run at once if loading and a successful
		// result have already happened.
		onResultChanged(won, lastResult);
	}

	@Override
	public void onGameStateChanged(ServerMessage gameState)
	{
		if (gameState != null)
		{
			// End of game: the panel becomes the root and the only scheduled item, then the thread
			// is told to quit and gameThread is cleared, so onMessage drops any further commands.
			if (gameState instanceof EndOfGame)
			{
				LevelEndPanel panel = new LevelEndPanel(gameView, null, null);
				panel.setLevelResult((EndOfGame) gameState);
				gameView.setRoot(panel, false);
				gameView.invalidate();

				CacheScheduler.getInstance().clear();
				CacheScheduler.getInstance().add(panel);
				CacheScheduler.getInstance().resume();

				// Release the save thread.
				android.os.Message msg = new android.os.Message();
				// What 4 asks the thread to quit, the same request onDestroy sends.
				msg.what = 4;
				if (gameThread != null)
				{
					gameThread.postMessage(msg);
				}
				gameThread = null;

				// Shutdown.
				frame.release();
				frame = null;
			}
			else
			{
				// Any other state ends the captured-image phase begun in onMessage: the frame
				// draws live again and its cache is marked stale.
				frame.setUsingCachedImage(false);
				frame.setCacheDirty(true);
				frame.invalidate();
			}
		}
	}

	@Override
	public void onMessage(Object message)
	{
		// Only commands are handled. Other message types, and any message once gameThread is null,
		// are ignored.
		if (message != null && message instanceof Command && gameThread != null)
		{
			// Suspend the cache scheduler.
			CacheScheduler.getInstance().suspend();

			// The current frame is captured and shown as a still image, with the scheduler
			// suspended, while the thread works through the command; the next state change turns
			// live drawing back on.
			frame.captureBackground();
			frame.setUsingCachedImage(true);
			frame.invalidate();

			// Form a message to the save thread.
			android.os.Message msg = new android.os.Message();
			// What 1 carries the command to the thread in msg.obj.
			msg.what = 1;
			msg.obj = message;

			gameThread.postMessage(msg);
		}
	}

	@Override
	public void onResultChanged(boolean success, UpdateMessage result)
	{
		won = success;
		lastResult = result;

		// A successful result lets the loading scene allow advancing, even before loading ends.
		if (won && tutorialScene != null)
		{
			tutorialScene.enableAdvance();
		}

		if (won
				&& loaded
				&& pendingStart)
		{
			resumeGame();
		}
	}

	public void resumeGame()
	{
		// Swapping the root drops the loading scene; the scheduler is suspended while the overlay
		// and the frame's listeners are registered, then resumed.
		gameView.setRoot(tutorialOverlay, true);
		tutorialScene = null;

		// Resume normal operation.
		CacheScheduler.getInstance().suspend();
		CacheScheduler.getInstance().add(tutorialOverlay);
		frame.registerListeners();
		CacheScheduler.getInstance().resume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!activityResults.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Configure for full-screen.
		Window wind = getWindow();
		// Hides the status bar so the game view gets the whole display.
		wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DeviceInfo.screenWidth = dm.widthPixels;
		DeviceInfo.screenHeight = dm.heightPixels;

		// Diagonal in inches from pixel counts and per-axis dpi: 720x1280 at 320 dpi on both axes
		// gives 2.25 and 4 inches, a diagonal of about 4.59, so largeScreen is 0.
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
			// Memory class in MB; the load task decodes half-sampled bitmaps when it is 16 or
			// less.
			DeviceInfo.memoryClassMb = mgr.getMemoryClass();
		}

		// Set the background view.
		BackgroundView bv = new BackgroundView(this);
		// This plain background view shows until the game view replaces it below.
		setContentView(bv);

		activityResults = new BillingManager(this);

		// Create the view.
		gameView = new DefaultElementView(this, this);

		// Make the overlay.
		tutorialOverlay = new TutorialScreen(gameView, null, this);

		// Make the first widget in the view the whole game frame.
		frame = new Frame(null, null, gameView, tutorialOverlay);

		// Order matters: the frame is built with the overlay, then the overlay lays itself out
		// with that frame.
		tutorialOverlay.buildLayout(frame);

		// The view is registered with the scheduler before any scene is attached.
		CacheScheduler.getInstance().add(gameView);

		tutorialScene = new TutorialOverlay(0, gameView, null, this);

		// Replace the default view.
		gameView.setRoot(tutorialScene, false);
		setContentView(gameView);

		// Set bounds on the game frame.
		frame.setBounds(gameView.getLeft(), gameView.getTop(), gameView.getRight(), gameView.getBottom());

		// Loading starts only after the loading scene is the root, since the task reports its
		// progress to that scene.
		new TutorialLoadTask(this, tutorialScene).execute();

		// Create the save game thread.
		GameMessageHandler gmh = new GameMessageHandler(this);
		// The thread takes the handler and the frame, so both exist first; billing gets the thread
		// before it starts.
		gameThread = new GameThread(gmh, frame, null, 0);
		activityResults.setGameHandler(gameThread);
		gameThread.start();

		activityResults.connect();
	}

	/**
	 * The scheduler is stopped here, not in onDestroy: the menu shown next has already
	 * registered its view by the time this activity is destroyed.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		// Only a finishing pause stops the scheduler; a pause that merely hides the activity
		// leaves it running.
		if (isFinishing())
		{
			CacheScheduler.getInstance().stop();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (activityResults != null)
		{
			activityResults.dispose();
			activityResults = null;
		}

		gameView.dispose();
		gameView = null;
		frame = null;
		tutorialOverlay = null;

		// Quit request for the save thread; if an end-of-game state already released it,
		// gameThread is null and nothing is sent.
		android.os.Message msg = new android.os.Message();
		msg.what = 4;
		if (gameThread != null)
		{
			gameThread.postMessage(msg);
		}

		super.onDestroy();
	}
}
