/*
 * Loads the calendar list in the background and passes the Result to the callback through
 * BaseTask.
 */
package viva.ch.tasks;

import viva.ch.network.HttpHelper;
import viva.ch.network.Result;

public class MyCalendarListTask extends BaseTask {

	public MyCalendarListTask(TaskCallBack taskCallBack) {
		super(taskCallBack);
	}

	@Override
	protected Result doInBackground(String... params) {
	
		HttpHelper helper = new HttpHelper();
		// Callers must pass at least two strings.
		return helper.getCalendarList(params[0], params[1]);
	}

}
