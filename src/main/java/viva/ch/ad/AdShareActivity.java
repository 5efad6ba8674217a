/*
 * Shows a share sheet or a live-reminder dialog over a translucent activity, then goes away. Each
 * of the three static instance factories puts an AdData, a ShareModel or a LiveInfoModel into the
 * intent. onCreate reads the extras and picks one path, turning ad data into a ShareModel through
 * GetAd first. The static instance field holds the running activity from onCreate until finish, so
 * GetAd.closeAdWindow can close it from outside. Every lifecycle callback here, and finish, calls
 * VivaPlayerInstance.onViewPause.
 */
package viva.ch.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.liveroom.bean.LiveInfoModel;
import viva.ch.meta.ShareModel;

public class AdShareActivity extends BaseFragmentActivity{

	/**
	 * Set in onCreate and cleared in finish; only one activity is tracked, so a second launch
	 * overwrites the reference to the first.
	 */
	public static AdShareActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		VivaApplication.config.isAdShare=true;
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		instance=this;
		// getExtras() must be non-null, which holds when the activity is launched through one of
		// the instance factories below. The checks run in order: ad data wins over a share model,
		// which wins over live info. With none of them nothing is shown and the activity stays
		// open.
		AdData adData =(AdData) getIntent().getExtras().get("shareAdData");
		ShareModel sm = (ShareModel) getIntent().getExtras().get("shareModel");
		LiveInfoModel lm = (LiveInfoModel) getIntent().getExtras().get("liveInfoModel");
		if(adData!=null){
			ShareMenuFragment.newInstance(GetAd.instance().adDataToShareModel(adData),null).show(getSupportFragmentManager());
		}else if(sm != null){
			ShareMenuFragment.newInstance(sm,null).show(getSupportFragmentManager());
		}else if(lm != null){
			showLiveRemindDialog(lm);
		}
		VivaPlayerInstance.onViewPause();
	}
	
	 @Override
	protected void onRestart() {
		super.onRestart();
		VivaPlayerInstance.onViewPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewPause();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause();
	}

	public static void instance(Context context,AdData ad){
		Intent adShare=new Intent();
		adShare.setClass(context, AdShareActivity.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable("shareAdData", ad);
		adShare.putExtras(bundle);
		context.startActivity(adShare);
	}
	
	public static void instance(Context context,ShareModel sm){
		Intent adShare=new Intent();
		adShare.setClass(context, AdShareActivity.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable("shareModel", sm);
		adShare.putExtras(bundle);
		context.startActivity(adShare);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, pops one entry from the framework fragment manager's
		// back stack if it has any, and otherwise finishes.
		if(getFragmentManager().getBackStackEntryCount()>0){
			getFragmentManager().popBackStack();
			VivaPlayerInstance.onViewPause();
		}else{
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(instance != null)instance = null;
		VivaPlayerInstance.onViewPause();
	}
	
	public static void instance(Context context, LiveInfoModel infoModel) {
        Intent intent = new Intent();
        intent.setClass(context, AdShareActivity.class);
        // Only this factory adds FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it.
        // It puts the model straight on the intent, which still creates the extras bundle that
        // onCreate reads.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("liveInfoModel", infoModel);
        context.startActivity(intent);
    }
	
	private void showLiveRemindDialog( final LiveInfoModel liveInfoModel){
		Dialog dialog;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(this);
		} else {
			dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		TextView tvdialog = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
		TextView agree_button = (TextView) view.findViewById(R.id.agree_button);
		TextView no_button = (TextView) view.findViewById(R.id.no_button);
		agree_button.setText(getString(R.string.live_remind_dialog_ok));
		String content =getString(R.string.live_remind_notice_str);
		tvdialog.setText(String.format(content, liveInfoModel.liveTitle));
		// The reminder reuses this layout, so its two photo options are hidden and only the text
		// and the two buttons remain.
		view.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
		view.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
		final Dialog giveUpDialog = dialog;
		agree_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdShareActivity.this, LiveDetailActivity.class);
				intent.putExtra("liveInfoModel", liveInfoModel);
				startActivity(intent);
				giveUpDialog.dismiss();
			}
		});
		no_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				giveUpDialog.dismiss();
			}
		});
		// Any dismissal, by either button, back or a touch outside, finishes the activity. The
		// agree button starts LiveDetailActivity before dismissing, so the detail screen opens as
		// this one closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

}
