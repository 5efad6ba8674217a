/*
 * Receives the Result a BaseTask produced, on the UI thread.
 */
package viva.ch.tasks;

import viva.ch.network.Result;

public interface TaskCallBack {
	
	void taskFinished(Result result);
	
}
