/*
 * Deletes the previously saved share image, then fetches the daily signature data in the
 * background and caches it globally when the server reports success.
 */
package viva.ch.tasks;

import java.io.File;

import viva.ch.app.ShareConfig;
import viva.ch.app.VivaApplication;
import viva.ch.bean.CalendarBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;

public class GetDailySignatureTask extends BaseTask {

	public GetDailySignatureTask(TaskCallBack taskCallBack) {
		super(taskCallBack);
	}
	
	@Override
	protected Result<CalendarBean> doInBackground(String... params) {
		File file = new File(ShareConfig.SHARE_IMG_PATH);
		if (file.exists()) {
			file.delete();
		}

		HttpHelper helper = new HttpHelper();
		Result<CalendarBean> result = helper.getDailySignature();
		if (result == null)
			return result;
		// Only code 0 updates the shared config; other codes still reach the callback unchanged.
		if (result.getCode() == 0) {			
			VivaApplication.config.dailySignatureData = result.getData();
		}
		
		return result;
	}
	
}
