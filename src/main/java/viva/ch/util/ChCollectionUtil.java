/*
 * Sends favourite or unfavourite requests for campaigns and venues, and updates a supplied icon
 * and label when the server accepts them. Both public methods first block guest users with a
 * toast, then post status, collectionType and articleId to the collect URL through xUtils. The
 * views change only in onSuccess when the response JSON has code "0"; errors, cancellation and
 * other codes leave them as they were. The two methods differ only in collectionType and in which
 * model object supplies the id.
 */
package viva.ch.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.model.ChModelVenueDetail;

public class ChCollectionUtil {
	/**
	 * 请求接口,收藏活动接口
	 * 
	 * @param collectStatus
	 * @param modelCampaignDetail
	 */
	public static void doCampaignCollection(final Context context, final boolean collectStatus,
			ChModelCampaignDetail modelCampaignDetail, final ImageView collectImg,final TextView collectTxt) {
		if (isTourist()) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams(ChUrlHelper.getDoCollectUrl());
		// collectStatus is the current state: true (already collected) sends "2" and on success
		// shows the uncollected look, while false sends "1" and shows the collected look.
		String status = collectStatus ? "2" : "1";
		// Campaign requests use type "2"; doVenueCollection sends "1" to the same endpoint.
		String collectionType = "2";
		// Requires a detail model whose data and rally objects are populated.
		String articleId = String.valueOf(modelCampaignDetail.getData()
				.getRally().getId());
		params.addBodyParameter("status", status);
		params.addBodyParameter("collectionType", collectionType);
		params.addBodyParameter("articleId", articleId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException pCancelledException) {

			}

			@Override
			public void onError(Throwable pThrowable, boolean pB) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String pS) {
				Log.e("collect",pS);
				try {
					JSONObject result = new JSONObject(pS);
					// getString throws JSONException when "code" is missing; that is caught below
					// and leaves the views unchanged.
					if (result.getString("code").equals("0")) {
						if (collectStatus) {
							collectImg
									.setImageResource(R.drawable.ch_collect_no);
							collectTxt.setText("收藏");
							collectTxt.setTextColor(context.getResources().getColor(R.color.uncollect_color));
						} else {
							collectImg
									.setImageResource(R.drawable.ch_collect_have);
							collectTxt.setText("已收藏");
							collectTxt.setTextColor(context.getResources().getColor(R.color.collect_color));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 请求接口，场馆收藏接口
	 * @param context
	 * @param collectStatus
	 * @param detail
	 * @param collectImg
	 * @param collectTxt
	 */
	public static void doVenueCollection(final Context context, final boolean collectStatus,
			ChModelVenueDetail detail, final ImageView collectImg,final TextView collectTxt) {
		if (isTourist()) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams params = new RequestParams(ChUrlHelper.getDoCollectUrl());
		String status = collectStatus ? "2" : "1";
		// Venue collections use type "1", and the id comes from the hall object instead of the
		// rally.
		String collectionType = "1";
		String articleId = String.valueOf(detail.getData()
				.getHall().getId());
		params.addBodyParameter("status", status);
		params.addBodyParameter("collectionType", collectionType);
		params.addBodyParameter("articleId", articleId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException pCancelledException) {

			}

			@Override
			public void onError(Throwable pThrowable, boolean pB) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String pS) {
				Log.e("collect",pS);
				try {
					JSONObject result = new JSONObject(pS);
					if (result.getString("code").equals("0")) {
						if (collectStatus) {
							collectImg
									.setImageResource(R.drawable.ch_collect_no);
							collectTxt.setText("收藏");
							collectTxt.setTextColor(context.getResources().getColor(R.color.uncollect_color));
						} else {
							collectImg
									.setImageResource(R.drawable.ch_collect_have);
							collectTxt.setText("已收藏");
							collectTxt.setTextColor(context.getResources().getColor(R.color.collect_color));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private static boolean isTourist() {
		// Reads the global user singleton, whose data must be present; only registerType 1 is
		// treated as a guest.
		int registTag = ChUserInfor.instance().getData().getRegisterType();
		if(registTag==1){
			return true;
		}
		return false;
	}
}
