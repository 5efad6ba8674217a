/*
 * Hosts a ResultBrandFragment in a frame and hands it the intent extras, to which onCreate adds
 * showtop and a Subscription built from the subid, subtype and userid ints. Two invoke overloads
 * put those three ints; the third puts only brandid, so onCreate reads 0 for each missing int and
 * still builds a subscription from those zeros.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.home.ResultBrandFragment;
import viva.ch.meta.guidance.Subscription;

public class ResultBrandActivity extends BaseFragmentActivity {
	/**是否是从热媒跳转而来*/
	public static boolean isFromHotMedia;
	Subscription sub;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		Bundle args = getIntent().getExtras();
		if(args!=null){
			// Every launch with extras tells the fragment to show its top bar.
			args.putBoolean("showtop", true);
			int subid=args.getInt("subid");
			int subtype=args.getInt("subtype");
			int userid=args.getInt("userid");			
			// The subscription is built from the three ints and passed to the fragment under
			// subscription_key.
			sub=VivaApplication.getUser(this).newSubscription(subid, subtype, userid);
			args.putSerializable("subscription_key", sub);
		}
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ResultBrandFragment resultBrandFragment = new ResultBrandFragment();
		// When the intent has no extras, args is null and the fragment gets no arguments or
		// subscription.
		resultBrandFragment.setArguments(args);
		ft.replace(R.id.activity_brand_frame, resultBrandFragment);
		ft.commit();
	}

	/**
	 * 有带subscription对象的参数的方法
	 * @param ctx
	 * @param sub
	 */
	public static void invoke(Context ctx,Subscription sub) {
		Intent intent=new Intent();
		intent.setClass(ctx, ResultBrandActivity.class);
		Bundle bundle=new Bundle();
		// Only the id, type and user id are sent, and onCreate builds a new Subscription from
		// them.
		bundle.putInt("subid",sub.getId());
		bundle.putInt("subtype",sub.getType());
		bundle.putInt("userid",sub.getUser_id());
		intent.putExtras(bundle);
		ctx.startActivity(intent);
		
	}
	/**
	 * 没有subscription对象，有3个基本值可以去构造这个对象的方法，发现页subid、subtype、userid
	 * @param ctx
	 * @param subid
	 * @param subtype
	 * @param userId
	 */
	public static void invoke(Context ctx,int subid,int subtype,int userId){
		Intent intent=new Intent();
		intent.setClass(ctx, ResultBrandActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("subid",subid);
		bundle.putInt("subtype",subtype);
		bundle.putInt("userid",userId);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
		
	}
	
	public static void invoke(Context context, int brandID) {
		Intent intent = new Intent();
		intent.setClass(context, ResultBrandActivity.class);
		Bundle bundle = new Bundle();
		// Only brandid is sent, so onCreate builds the subscription from three zero ints.
		bundle.putInt("brandid", brandID);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
}
