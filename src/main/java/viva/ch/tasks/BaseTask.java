/*
 * Base for background tasks that take string arguments and produce a network Result, passing that
 * Result to the optional TaskCallBack on the UI thread when doInBackground finishes.
 */
package viva.ch.tasks;

import android.os.AsyncTask;

import viva.ch.network.Result;

public abstract class BaseTask extends AsyncTask<String, Integer, Result> {
	
	TaskCallBack taskCallBack;
	
	public BaseTask(TaskCallBack taskCallBack) {
		this.taskCallBack = taskCallBack;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if (taskCallBack != null) {
			taskCallBack.taskFinished(result);
		}
	}

}
