/*
 * Decides whether a downloaded skin should be active and keeps the change flag in
 * SharedPreferencesUtil in step. Each start clears the flag; online, HttpTaskSkin fetches the skin
 * list and compares the first skin's url with the url_start_end record saved under skinname. A new
 * url, an expired window or missing images start ChangeSkinDownTask, whose extractor stops this
 * service; otherwise the flag is set and the service stops itself. Offline, the saved record's
 * time window and getPic alone decide the flag, then the service stops.
 */
package viva.ch.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.ch.bean.SkinBean;
import viva.ch.meta.SkinListModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;

public class ChangeSkinService extends Service {

	private final static String TAG = "ChangeSkinService";
	private HttpTaskSkin httpTask;
	private String url;
    /**
     * Key under which FileUtil stores the url_start_end record.
     */
    private final static String skinName = "skinname";
    /**
     * Kept across starts while the service lives, so a stale value remains if no record is read.
     */
    private String localSkinUrl = "";
    private static final String sdCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
    public static final String skinFile =  sdCardRoot + "/whcy/skin";
    private long localstartTime;
    private long localendTime;
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.i(TAG, "onStart");
		// Cleared first so every path below leaves the flag false unless it proves the skin
		// usable.
		SharedPreferencesUtil.setIsChange(this, false);
		if (NetworkUtil.isNetConnected(this)) {
			// A restart while a fetch is pending cancels the old task before starting a new one.
			if (httpTask != null) {
				httpTask.cancel(true);
			}
			httpTask = new HttpTaskSkin();
			AppUtil.startTask(httpTask, new Void[0]);
		} else {
			String skinNameString = "";
			long startTime = 0;
			long endTime = 0;
			long currentTime = System.currentTimeMillis();
			// A malformed record makes splitRecord or parseLong throw; the catch leaves
			// skinNameString empty or the times at 0, so the flag stays false.
			try {
				if (FileUtil.instance().getChangeUrlXml(skinName) != null) {
					String[] skinNameStrings = splitRecord(FileUtil.instance().getChangeUrlXml(skinName));
					skinNameString = skinNameStrings[0];
					startTime = Long.parseLong(skinNameStrings[1]);
					endTime = Long.parseLong(skinNameStrings[2]);
				}
			} catch (Exception e) {
				Log.e("changeSkin", "skinNameException");
			}
			// Outside the start/end window nothing is changed, leaving the flag false from the
			// reset above.
			if (!skinNameString.equals("")) {
				if (currentTime >= startTime && currentTime <= endTime) {
					File mFile = new File(skinFile);  
					if (mFile.isDirectory() && mFile.exists()) {
						if (getPic()) {
							SharedPreferencesUtil.setIsChange(this,
									true);
						} else {
							SharedPreferencesUtil.setIsChange(this,
									false);
						}
					} else {
						SharedPreferencesUtil.setIsChange(this, false);   
					}
				}	
			} 
			// Offline the service always stops itself here, with no download attempted.
			this.stopSelf();
		}
	}
	
	class HttpTaskSkin extends
			AsyncTask<Void, Void, Result<SkinListModel>> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result<SkinListModel> doInBackground(Void... params) {
			return new HttpHelper().changeSkin();
		}

		@Override
		protected void onPostExecute(final Result<SkinListModel> result) {
			// Code 0 with data is treated as success; any other result clears the flag and stops.
			if (result.getCode() == 0 && result.getData() != null) {
				SkinListModel skinListModel = result.getData();
				if (skinListModel != null && skinListModel.getSkinList() != null
						&& skinListModel.getSkinList().size() > 0) {
				SkinBean skinBean = result.getData().getSkinList().get(0);
				if (skinBean == null || StringUtil.isEmpty(skinBean.getFilePath())) {
					ChangeSkinService.this.stopSelf();
				} else {
					url = skinBean.getFilePath();
					long startTime = skinBean.getRealStartTime();
					long endTime = skinBean.getRealEndTime();
					String startMilTime= String.valueOf(startTime);
					String endMilTime = String.valueOf(endTime);
					long currentTime = System.currentTimeMillis();
					if (FileUtil.instance().getChangeUrlXml(skinName) != null) {
						String[] skinNameStrings = splitRecord(FileUtil.instance().getChangeUrlXml(skinName));
						localSkinUrl = skinNameStrings[0];
						localstartTime = Long.parseLong(skinNameStrings[1]);
						localendTime = Long.parseLong(skinNameStrings[2]);
					}
					// A url differing from the stored one means a new skin, so it is downloaded
					// whatever the time window says.
					if (!localSkinUrl.equals(url)) {
						new ChangeSkinDownTask(url,sdCardRoot + "/whcy",
								ChangeSkinService.this).execute();
					} else {
						// The window tested is the stored one, not the start and end just received
						// from the server.
						if (currentTime >= localstartTime
								&& currentTime <= localendTime) {
							File mFile = new File(skinFile);
							if (mFile.exists()) {
								if (getPic()) {
									SharedPreferencesUtil.setIsChange(
											ChangeSkinService.this, true);
									// Only this branch stops the service directly; each download
									// branch relies on the extractor task to stop it.
									ChangeSkinService.this.stopSelf();
								} else {
									new ChangeSkinDownTask(url, sdCardRoot + "/whcy",
											ChangeSkinService.this).execute();
								}
							} else {
								new ChangeSkinDownTask(url, sdCardRoot + "/whcy",
										ChangeSkinService.this).execute();
							}
						}
						else {
							new ChangeSkinDownTask(url,sdCardRoot + "/whcy",
             						ChangeSkinService.this).execute();
						}
					}
					// Saved before any download finishes, so a later start with the same url goes
					// through the window and getPic checks, which download again if images are
					// missing.
					FileUtil.instance().saveChangeUrlXml(skinName, url + "_"
							+ startMilTime + "_" + endMilTime);
				}
				} else {
					SharedPreferencesUtil.setIsChange(ChangeSkinService.this,
							false);
					ChangeSkinService.this.stopSelf();
				}
				
			}
			else {
				SharedPreferencesUtil.setIsChange(ChangeSkinService.this,
						false);
				ChangeSkinService.this.stopSelf();
			}

		}
	}
	/**
	 * Splits a stored url_start_end record at its last two '_', so a url holding '_' stays whole.
	 */
	private static String[] splitRecord(String record) {
		int endSep = record.lastIndexOf('_');
		int startSep = record.lastIndexOf('_', endSep - 1);
		return new String[] { record.substring(0, startSep),
				record.substring(startSep + 1, endSep), record.substring(endSep + 1) };
	}

	/**
	 * True only when all sixteen listed images exist as regular files in skinFile; 0w.png is
	 * checked with isFile alone, which already implies it exists.
	 */
	public static boolean getPic() {
		boolean getFlag = false;
        File cw1 = new File(skinFile, "1cw.png");
        File cw2 = new File(skinFile, "2cw.png");
        File cw3 = new File(skinFile, "3cw.png");
        File cw4 = new File(skinFile, "4cw.png");
        File cw5 = new File(skinFile, "5cw.png");
        File w1 = new File(skinFile, "1w.png");
        File w2 = new File(skinFile, "2w.png");
        File w3 = new File(skinFile, "3w.png");
        File w4 = new File(skinFile, "4w.png");
        File w5 = new File(skinFile, "5w.png");
        File w0 = new File(skinFile, "0w.png");
        File logo = new File(skinFile, "logo.png");
        File topBg = new File(skinFile, "topBg.png");
        File icon1 = new File(skinFile, "1icon.png");
        File icon2 = new File(skinFile, "2icon.png");
        File icon3 = new File(skinFile, "3icon.png");
        if (cw1.exists() && cw1.isFile() && cw2.exists() && cw2.isFile() && cw3.exists() && cw3.isFile()
        		&& cw4.exists() && cw4.isFile() && cw5.exists() && cw5.isFile() && w1.exists() && w1.isFile()
        		&& w2.exists() && w2.isFile() && w3.exists() && w3.isFile()
        		&& w4.exists() && w4.isFile() && w5.exists() && w5.isFile()
        		&& logo.exists() && logo.isFile() && topBg.exists() && topBg.isFile()
        		&& icon1.exists() && icon1.isFile() && icon2.exists() && icon2.isFile() && w0.isFile()
        		&& icon3.exists() && icon3.isFile()) {
        	getFlag = true;
        } else {
        	getFlag = false;
        }
		return getFlag;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null allows only started use, never binding.
		return null;
	}
}
