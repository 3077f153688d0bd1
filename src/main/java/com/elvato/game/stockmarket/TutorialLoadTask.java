/*
 * Decodes each slot of the tutorial view's bitmap cache on a worker thread, at full size above a
 * 16 MB memory class and half-sampled otherwise, reporting the fraction done to the loading scene
 * and padding each step to at least 30 ms. The loop stops early once the activity is finishing.
 * When it ends, the activity is marked loaded and its stored result is replayed, so resumeGame
 * runs if onReady and a successful result have already come.
 */
package com.elvato.game.stockmarket;

import android.os.AsyncTask;

import com.elvato.game.stockmarket.pulse.TutorialOverlay;

class TutorialLoadTask extends AsyncTask
{
	final TutorialActivity activity;
	TutorialOverlay scene;

	public TutorialLoadTask(TutorialActivity activity, TutorialOverlay scene)
	{
		super();

		this.activity = activity;
		this.scene = scene;
	}

	protected Boolean loadBitmaps(Object... cache)
	{
		// Stops once the activity is finishing (Back), before onDestroy disposes the view.
		for (int i = 0; !activity.isFinishing() && i < activity.gameView.getBitmapCache().getCount(); ++i)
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
			this.publishProgress(new Float[]
					{((float) (i + 1)) / ((float) activity.gameView.getBitmapCache().getCount())});

			long end = System.currentTimeMillis();
			// Example: a step that took 12 ms sleeps 18 ms more, while one that took 45 ms does
			// not sleep.
			long elapsed = end - start;

			// Sleep enough to ensure a 30 ms cycle.
			if (elapsed < 0)
			{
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
		// Replaying the stored result is what lets resumeGame run when loading is the last of its
		// three conditions to be met.
		activity.onResultChanged(activity.won, activity.lastResult);
	}

	protected void reportProgress(Float... progress)
	{
		// Reported progress means loading is still running, so loaded stays false until
		// onLoadFinished.
		activity.loaded = false;

		if (this.scene != null
				&& progress != null)
		{
			this.scene.setProgress(progress[0]);
		}
	}

	@Override
	protected Object doInBackground(Object[] p0)
	{
		return this.loadBitmaps(p0);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.onLoadFinished((Boolean) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		this.reportProgress((Float[]) values);
	}
}
