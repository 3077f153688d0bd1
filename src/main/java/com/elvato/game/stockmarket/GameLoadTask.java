/*
 * Decodes every slot of the game view's bitmap cache in turn on a worker thread, at full size when
 * the memory class exceeds 16 MB and half-sampled otherwise. After each slot it publishes the
 * fraction done to the level screen and pads the step to at least 30 ms. When finished it marks
 * the activity loaded and replays the last result, so a restart that is waiting can go ahead.
 */
package com.elvato.game.stockmarket;

import android.os.AsyncTask;

import com.elvato.game.stockmarket.pulse.LevelScreen;

class GameLoadTask extends AsyncTask
{
	final StockMarketGameActivity activity;
	LevelScreen scene;

	public GameLoadTask(StockMarketGameActivity activity, LevelScreen scene)
	{
		super();

		this.activity = activity;
		this.scene = scene;
	}

	protected Boolean loadBitmaps(Object... cache)
	{
		for (int i = 0; i < activity.gameView.getBitmapCache().getCount(); ++i)
		{
			long start = System.currentTimeMillis();
			if (DeviceInfo.memoryClassMb > 16)
			{
				activity.gameView.getBitmapCache().loadBitmap(i,
						activity.getResources());
			}
			else
			{
				activity.gameView.getBitmapCache().loadSampledBitmap(i,
						activity.getResources());
			}
			// Example: with 35 slots, the third slot publishes 3/35, about 0.086.
			this.publishProgress(new Float[]
					{((float) (i + 1)) / ((float) activity.gameView.getBitmapCache().getCount())});

			long end = System.currentTimeMillis();
			long elapsed = end - start;

			// Sleep enough to ensure a 30 ms cycle.
			if (elapsed < 0)
			{
				// A negative elapsed time, which happens if the wall clock moves backward, counts
				// as a full cycle, so no sleep follows.
				elapsed = 30;
			}

			if (elapsed < 30)
			{
				try
				{
					Thread.sleep(30 - elapsed);
				}
				catch (InterruptedException e)
				{

				}
			}
		}

		return true;
	}

	protected void onLoadFinished(Boolean loaded)
	{
		if (this.scene != null)
		{
			this.scene.setProgress(1.0f);
		}
		activity.loaded = true;
		activity.onResultChanged(activity.gameOver, activity.lastResult);
	}

	protected void reportProgress(Float... progress)
	{
		// Reported progress means loading is still running, so results that arrive meanwhile do
		// not resume the game.
		activity.loaded = false;

		if (this.scene != null
				&& progress != null)
		{
			this.scene.setProgress(progress[0]);
		}
	}
	
	@Override
	protected Object doInBackground(Object... p0)
	{
		return this.loadBitmaps(p0);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		this.onLoadFinished((Boolean) result);
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		this.reportProgress((Float[]) values);
	} 
}
