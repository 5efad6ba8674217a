/*
 * Downloads a recommended subscription list in the background and copies it into the list given at
 * construction.
 */
package viva.ch.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import viva.ch.meta.guidance.Subscription;
import viva.ch.network.HttpHelper;

public class RecommendTagTask extends  AsyncTask<String, Integer, ArrayList<Subscription>> {

	private ArrayList<Subscription> allDataList;
	private int manageType;
	private int uid;

	public RecommendTagTask() {

	}

	public RecommendTagTask(ArrayList<Subscription> allDataList,
			int manageType, int uid) {
		this.allDataList = allDataList;
		this.manageType = manageType;
		this.uid = uid;
	}

	@Override
	protected ArrayList<Subscription> doInBackground(String... params) {
		ArrayList<Subscription> resultList = null;
		HttpHelper helper = new HttpHelper();
		// A manageType of 101 selects tag recommendations; any other value, including the 0 left
		// by the no-argument constructor, selects magazine tag recommendations.
		if ( manageType == 101 ) {
			 resultList = helper.getTagRecommendList(uid);
		} else {
			 resultList = helper.getMagRecommendTagList(uid);
		}
		return resultList;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Subscription> tagList) {
		super.onPostExecute(tagList);
		// The caller's list is cleared and refilled in place only for a non-empty result, so a
		// null or empty download leaves its previous contents untouched.
		if (allDataList != null) {
			if (tagList != null && tagList.size() > 0) {
				allDataList.clear();
				allDataList.addAll(tagList);
			}
		} else {
			if (tagList != null && tagList.size() > 0) {
				allDataList = new ArrayList<Subscription>();
				allDataList.addAll(tagList);
			}
		}

	}

}
