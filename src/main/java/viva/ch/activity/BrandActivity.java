/*
 * Hosts a BrandFragment for one subscription. The invoke overloads pack a subscription id, type,
 * user id and an optional origin code into Intent extras. onCreate reads them back, builds a
 * Subscription through the current user, and adds showtop and that subscription to the same bundle
 * before passing it to the fragment as its arguments. The static isFromHotMedia is written only by
 * the two overloads that take it, so the other overloads leave the last value in place.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.home.BrandFragment;
import viva.ch.meta.guidance.Subscription;

public class BrandActivity extends BaseFragmentActivity {

	private BrandFragment mBrandFragment;

	Subscription sub;
	public static boolean isFromHotMedia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);

		// getInt returns 0 for any missing key, so an Intent carrying only brandid yields a subid,
		// subtype and userid of 0.
		Bundle b = getIntent().getExtras();
		int subid = 0;
		int subtype = 0;
		int userid = 0;
		int fromWhere = 0;
		if (b != null) {
			subid = b.getInt("subid");
			subtype = b.getInt("subtype");
			userid = b.getInt("userid");
			fromWhere = b.getInt("fromWhere");
		}
		
		b.putBoolean("showtop", true);
		b.putInt("fromWhere", fromWhere);
		// A new Subscription is built from the three ids through the current user's object.
		sub = VivaApplication.getUser(BrandActivity.this).newSubscription(subid, subtype,
				userid);
		
		
		// This overwrites any subscription_key put in by the seven-argument invoke with the one
		// rebuilt from the ids.
		b.putSerializable("subscription_key", sub);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mBrandFragment = new BrandFragment();

		mBrandFragment.setArguments(b);
		// replace leaves a single BrandFragment in the frame.
		transaction.replace(R.id.activity_brand_frame, mBrandFragment);
		transaction.commit();
		
		
	}
	
	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Delegates with isFromHotMedia set to false and an origin code of 0.
	 */
	public static void invoke(Context context, Subscription sub, boolean fromMagRemit) {
		invoke(context, sub, false, fromMagRemit, 0);
	}
	
	public static void invoke(Context context, Subscription sub, boolean isFromHotMedia,int fromWhere) {
		BrandActivity.isFromHotMedia = isFromHotMedia;
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", sub.getId());
		b.putInt("subtype", sub.getType());
		b.putInt("userid", sub.getUser_id());
		// This overload has no magazine-remit parameter, so it writes false.
		b.putBoolean("frommagremit", false);
		b.putInt("fromWhere", fromWhere);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	public static void invoke(Context context, Subscription sub, boolean isFromHotMedia, boolean fromMagRemit, int fromWhere) {
		BrandActivity.isFromHotMedia = isFromHotMedia;
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", sub.getId());
		b.putInt("subtype", sub.getType());
		b.putInt("userid", sub.getUser_id());
		b.putBoolean("frommagremit", fromMagRemit);
		b.putInt("fromWhere", fromWhere);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * Does not touch isFromHotMedia, which keeps whatever an earlier call set.
	 */
	public static void invoke(Context context, Subscription sub, int fromWhere) {
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", sub.getId());
		b.putInt("subtype", sub.getType());
		b.putInt("userid", sub.getUser_id());
		b.putInt("fromWhere", fromWhere);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * No fromWhere extra is put, so onCreate reads 0.
	 */
	public static void invoke(Context context, int subid, int subtype,
			int userid) {
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", subid);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	public static void invoke(Context context, int subid, int subtype,
			int userid , int fromWhere) {
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", subid);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		b.putInt("fromWhere", fromWhere);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * Also passes the Subscription and a tagId, but onCreate replaces subscription_key with one
	 * rebuilt from the ids.
	 */
	public static void invoke(Context context, Subscription sub, int subid, int subtype,
			int userid,int fromWhere, int tagId) {
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("subid", subid);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		b.putInt("fromWhere", fromWhere);
		b.putInt("tagId", tagId);
		b.putSerializable("subscription_key", sub);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	/**
	 * Puts only brandid, so onCreate builds the subscription from zero ids.
	 */
	public static void invoke(Context context, int brandId) {
		Intent intent = new Intent();
		intent.setClass(context, BrandActivity.class);
		Bundle b = new Bundle();
		b.putInt("brandid", brandId);
		intent.putExtras(b);
		context.startActivity(intent);
	}

}
