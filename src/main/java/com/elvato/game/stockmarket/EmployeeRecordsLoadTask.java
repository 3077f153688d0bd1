/*
 * Resets the activity's history queue and loads the saved game on a worker thread, then on the UI
 * thread supplies a default Trade when no records were loaded and hands records and history to the
 * game controller.
 */
package com.elvato.game.stockmarket;

import android.os.AsyncTask;

import com.elvato.game.stockmarket.engine.ActionQueue;
import com.elvato.game.stockmarket.records.Trade;

class EmployeeRecordsLoadTask extends AsyncTask
{
	final EmployeeRecordsActivity activity;
	EmployeeRecordsLoadTask(EmployeeRecordsActivity activity)
	{
		super();

		this.activity = activity;
	}

	protected Boolean loadRecords(Boolean... p0)
	{
		if (activity.history == null)
		{
			activity.history = new ActionQueue();
		}
		else
		{
			activity.history.clear();
		}

		activity.loadSavedGame();
		return true;
	}

	protected void showRecords(Boolean loaded)
	{
		if (activity.records == null)
		{
			// Fallback record used when the saved game supplied none.
			activity.records = new Trade(4, 0, 0, 0L, 0, false, (short) 0);
		}

		activity.gameController.setLevel(activity.records, activity.history);
	}

	@Override
	protected Object doInBackground(Object... p0)
	{
		return this.loadRecords();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.showRecords((Boolean) result);
	}
}
