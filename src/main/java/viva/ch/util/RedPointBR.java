/*
 * Shows or hides a red dot, and for one flag an unread-count badge, whenever it gets the header
 * broadcast action. The dot compares the award id and latest activity title in
 * VivaApplication.config with the copies saved through SharedPreferencesUtil; a changed value is
 * stored and its clicked flag is cleared. resetRedPoint runs the same logic with an intent built
 * on the spot, without waiting for a broadcast.
 */
package viva.ch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import viva.ch.app.VivaApplication;

public class RedPointBR extends BroadcastReceiver {
	private static final String TAG = "RedPointBR";
	
	private TextView countView;
	
	private View dotView;

	private int msgFlag;

	public RedPointBR(TextView countView, View dotView, int msgFlag) {
		this.countView = countView;
		this.dotView = dotView;
		this.msgFlag = msgFlag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		VivaLog.d(TAG, "onReceive()");
		if (intent != null) {
			if ("viva.ch.three_view_header_broadcast_final".equals(intent.getAction())) {
				VivaLog.d(TAG, "flag: " + msgFlag + " sys: " + VivaApplication.config.getSysMsgCount() + " dynamicMessageCount: " + VivaApplication.config.getDynamicMessageCount());
				// A new award id always shows the dot, whatever the title comparison finds.
				if(VivaApplication.config.getAwardId() != SharedPreferencesUtil.getAwardId()){//比较ID是否一致
					SharedPreferencesUtil.setAwardIdClicked(false);
					SharedPreferencesUtil.setAwardId(VivaApplication.config.getAwardId());//获取最新的ID
					if(!SharedPreferencesUtil.getLatestActivityTitle().equals(VivaApplication.config.getLatestActivityTitle())){//比较活动TAG是否一致
						SharedPreferencesUtil.setLatestActivityTitleClicked(false);
						SharedPreferencesUtil.setLatestActivityTitle(VivaApplication.config.getLatestActivityTitle());
					}
					dotView.setVisibility(View.VISIBLE);
				}else{//ID一致
				if(SharedPreferencesUtil.getLatestActivityTitle().equals(VivaApplication.config.getLatestActivityTitle())){//比较活动是否一致
					if(SharedPreferencesUtil.getLatestActivityTitleClicked() && SharedPreferencesUtil.getAwardIdClicked()){//新活动没点,显示;新活动点了消息没点,显示;新活动点了消息点了,不显示
						dotView.setVisibility(View.GONE);
					}else{
						dotView.setVisibility(View.VISIBLE);
					}
				}else{
					// A changed title alone shows the dot, after its clicked flag is cleared and
					// the new title is saved.
					SharedPreferencesUtil.setLatestActivityTitleClicked(false);
					SharedPreferencesUtil.setLatestActivityTitle(VivaApplication.config.getLatestActivityTitle());//修改活动TAG
					dotView.setVisibility(View.VISIBLE);
				}
				}
				
				// Only flag 5 updates the counter view; any other flag leaves countView untouched.
				switch (msgFlag) {
				case 5:
					// Badge text: 1 to 9 padded with spaces, as in " 7 "; 10 to 99 as is; above 99
					// "99+", so 3 system plus 120 dynamic gives "99+". Zero or less hides the
					// badge.
					int unReadMsg = VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount(); //消息数量
					if (unReadMsg > 0) {
						countView.setVisibility(View.VISIBLE);
						if (unReadMsg <= 9) {
							countView.setText(" " + unReadMsg + " ");
						} else if (unReadMsg <= 99) {
							countView.setText("" + unReadMsg);
						} else {
							countView.setText("99+");
						}
					} else {
						countView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	public void resetRedPoint(Context context) {
		onReceive(context, new Intent(
				"viva.ch.three_view_header_broadcast_final"));
	}
}
