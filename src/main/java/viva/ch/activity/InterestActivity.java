/*
 * Shows the page for one subscription. onCreate reads the launch extras written by the getIntent
 * overloads and builds a Subscription for the current user. It then decides whether the order or
 * share button is shown and hosts a ChannelFragment that receives the same extras plus that
 * subscription. The order button switches between subscribing and unsubscribing through
 * mOrderType. Each switch updates the user's state, the local subscriber count, a background
 * server submit and a pingback event. onResume rebuilds the subscription so the button matches
 * changes made elsewhere. Video, position and orientation calls are forwarded to the fragment and
 * the shared player.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.home.ChannelFragment;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionType;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.StringUtil;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VideoHelper;

/**
 * 订阅管理 Activity
 */
public class InterestActivity extends BaseFragmentActivity implements  View.OnClickListener {
	
	public static final String TAG = "InterestActivity";
	
	private static SubscriptionType mediaItem;
	
	private TextView mOrder;
	private Button mBack;
	//分享
	private TextView mShare;
	
	private TextView mSubNameTitle;
	
	
	private ShareMenuFragment shareMenuFragment;
	/**
	 * 1 while the subscription is held, so the order button unsubscribes; 0 otherwise. Set in
	 * onCreate, onResume and onClick.
	 */
	private int mOrderType = 0;
	private ChannelFragment channelFragment;
	/**
	 * Built from the extras in onCreate and replaced in onResume; the background submit tasks
	 * started in onClick read it too.
	 */
	private Subscription sub;
	/**
	 * Starts as the "name" extra; may be replaced by the subscription's own name or by
	 * setShareData.
	 */
	String name;
	/**
	 * Read from "isFromChannelBtn"; when true both buttons are hidden and the extra's name is kept
	 * as the title.
	 */
	private boolean isFromChannel;
	
	
	/**
	 * These three are filled only by setShareData; until mShareUrl is set, intentToShare returns
	 * without sharing.
	 */
	private String mShareSubLogo;
	private String mShareSubDesc;
	private String mShareUrl;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_interest);
		
		mBack = (Button) findViewById(R.id.activity_interest_back_textView);
		mShare = (TextView) findViewById(R.id.activity_interest_share_textView);
		mOrder = (TextView) findViewById(R.id.activity_interest_order_textView);
		mSubNameTitle = (TextView) findViewById(R.id.activity_interest_name_textView);
		// Selected is the not-subscribed look; it is cleared below when the subscription is
		// already in the user's list.
		mOrder.setSelected(true);
		
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		channelFragment = new ChannelFragment();
		// The extras bundle itself becomes the fragment's arguments, so every launch key also
		// reaches ChannelFragment; with no extras the fragment gets no arguments and sub stays
		// null.
		Bundle bun = this.getIntent().getExtras();
		if(bun != null){
			int id = bun.getInt("subid");
			int type = bun.getInt("subtype");
			int userid = bun.getInt("userid");
			int action = bun.getInt("action");
			String url = bun.getString("url");
			name = bun.getString("name");
			isFromChannel = bun.getBoolean("isFromChannelBtn");
			// Bundle.getInt yields 0 for a missing key, so a launch without "subid" builds a
			// subscription with id 0.
			sub = VivaApplication.getUser((Context) this).newSubscription(id, type, userid);
			//获取已订阅的数据
			ArrayList<Subscription> list = VivaApplication.getUser((Context) this).getmSubScription();
			// For actions 107 and 108 a numeric "url" overrides the id, e.g. url "25" sets id 25;
			// a non-numeric url is logged and the subid is kept.
			if((action == 107 || action == 108) && !TextUtils.isEmpty(url))
			{
				try{
					sub.setId(Integer.parseInt(url));
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			//从频道btn点进来的不显示“已订阅”和“分享按钮”
			if(isFromChannel){
				mOrder.setVisibility(View.GONE);
				mShare.setVisibility(View.GONE);
			}
			else if(action == 10 || action == 107)
			{
				mOrder.setVisibility(View.GONE);
				mShare.setVisibility(View.VISIBLE);
			}
			else
			{
				mShare.setVisibility(View.GONE);
				mOrder.setVisibility(View.VISIBLE);
			}
			
			if(sub.getId() == 143){
				mOrder.setVisibility(View.GONE);
			}
			if(sub != null)
			{
				
				// The subscription's own name wins; the extra's name is used, and stored into the
				// subscription, only when the subscription has none.
				if(!isFromChannel){
					if(StringUtil.isEmpty(sub.getName()) && !StringUtil.isEmpty(name)){
						sub.setName(name);
					}else{
						name = sub.getName();
					}
				}
				mSubNameTitle.setText(name);
				
				if(action == 10)
				{
					mBack.setText("");
				}
				
				// A match needs both id and type equal; it switches the button to the unsubscribe
				// state.
				for(Subscription sb : list){
					if(sb.getId() == sub.getId() && sb.getType() == sub.getType()){
						mOrderType = 1;
						onUnSub();
						mOrder.setSelected(false);
					}
				}
			}	
			bun.putSerializable("subscription", sub);
			bun.putInt("action", action);
			bun.putInt("initLoadStatus", 1);
			channelFragment.setArguments(bun);
		}
		
		// replace swaps out whatever fragment is already in the container.
		transaction.replace(R.id.activity_interest_container, channelFragment, ChannelFragment.TAG);
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		// Rebuilt with the logged-in id instead of the "userid" extra, so a subscribe or
		// unsubscribe done on another screen shows here; the name is re-applied because the fresh
		// instance may lack it.
		if(sub != null){
			sub = VivaApplication.getUser((Context) this).newSubscription(sub.getId(), sub.getType(),Login.getLoginId(this));
			if(StringUtil.isEmpty(sub.getName()) && !StringUtil.isEmpty(name)){
				sub.setName(name);
			}
			if(sub.isIssubscribed()){
				mOrderType = 1;
				onUnSub();
				mOrder.setSelected(false);
			}
			else{
				onSub();
				mOrder.setSelected(true);
				mOrderType = 0;
			}
		}
		VivaPlayerInstance.onViewResume();
		super.onResume();
	}

	/**
	 * 启动当前页面
	 * @param context
	 * @param subId 订阅ID
	 * @param subtype 订阅类型
	 * @param userId 订阅用户ID
	 * @param pingbackFrom 用于记录Activity页面跳转来源
	 * @param shortCutSub  快捷方式的订阅id
	 */
	public static void invoke(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub) {
		Intent intent = getIntent(context, subId, subtype, userId, pingbackFrom,shortCutSub);
		// Clearing the shared discover item means a later order click on this page will not flip
		// the subscribed flag of an item from an earlier screen.
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
	
	public static void invoke(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub,String name) {
		Intent intent = getIntent(context, subId, subtype, userId, pingbackFrom,shortCutSub,name);
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
	
	public static void invoke(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub,String name, boolean isFromChannel) {
		Intent intent = getIntent(context, subId, subtype, userId, pingbackFrom,shortCutSub,name, isFromChannel);
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}

	/**
	 * 获取启动当前页的intent
	 * @param context
	 * @param subId 订阅ID
	 * @param subtype 订阅类型
	 * @param userId 订阅用户ID
	 * @param pingbackFrom 用于记录Activity页面跳转来源
	 */
	protected static Intent getIntent(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub) {
		// Keys must match those read in onCreate; this overload omits "name" and
		// "isFromChannelBtn", which read back as null and false.
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", subId);
		bundle.putInt("subtype", subtype);
		bundle.putInt("userid", userId);
		bundle.putInt("action", pingbackFrom);
		bundle.putString("url", shortCutSub);
		intent.putExtras(bundle);
		return intent;
	}
	protected static Intent getIntent(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub, String name, boolean isFromChannel) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", subId);
		bundle.putString("name", name);
		bundle.putInt("subtype", subtype);
		bundle.putInt("userid", userId);
		bundle.putInt("action", pingbackFrom);
		bundle.putString("url", shortCutSub);
		bundle.putBoolean("isFromChannelBtn", isFromChannel);
		intent.putExtras(bundle);
		return intent;
	}
	protected static Intent getIntent(Context context, int subId, int subtype, int userId, int pingbackFrom,String shortCutSub, String name) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", subId);
		bundle.putString("name", name);
		bundle.putInt("subtype", subtype);
		bundle.putInt("userid", userId);
		bundle.putInt("action", pingbackFrom);
		bundle.putString("url", shortCutSub);
		intent.putExtras(bundle);
		return intent;
	}
	

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Full-screen video takes the back press first and only zooms back in. When AppUtil.back
		// returns false, the platform fragment back stack is popped and nothing else runs.
		// Otherwise an open share menu is popped or the activity finishes, and super.onBackPressed
		// still runs after either.
		if(VideoHelper.isFeedFullScreen && channelFragment != null){
			channelFragment.zoomIn();
			return;
		}else if(!AppUtil.back(getSupportFragmentManager())){
			getFragmentManager().popBackStack();
			return;
		}else{
			if(shareMenuFragment != null && shareMenuFragment.isShow){
				shareMenuFragment.getFragmentManager().popBackStack();
			}else{
				finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_interest_back_textView:
	
				finish();
				break;
			case R.id.activity_interest_order_textView:
				// Needs sub, which exists only when the activity was started with extras.
				final int suntype = sub.getType();
				if(mOrderType == 1){
					//unSub
					if(CommonUtils.getCommonInstance().mediaDiscoverItem != null)
					{
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
					}
					// Only a result of 1 changes the button, the count, the server copy and the
					// pingback; any other value leaves everything as it was.
					int r = VivaApplication.getUser(this).unSubscribe(sub, InterestActivity.this);
					if(r == 1){
						onSub();
						mOrderType = 0;
						mOrder.setSelected(true);
						// The server submit runs in a task given to AppUtil.startUnImportTask;
						// when its response data is true, the cached subscription for the
						// logged-in user is removed.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								if(new HttpHelper().submitSub(sub).getData()){
									DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
								}
						}});
						// The count is changed locally at once, without waiting for the server.
						sub.setSubcount(sub.getSubcount()-1);
						
						//pingback--取消订阅
						PingBackBean back = new PingBackBean("00021008", "", "", "");
						PingBackExtra extra = new PingBackExtra();
						if(sub.getType() == 1)
						{
							extra.setMap("e44", sub.getName());
							extra.setMap("e61", "3");
							extra.setMap("e51", "0");
							extra.setMap("e48", sub.getId()+"");
						}
						else if(sub.getType() == 10)
						{
							back = new PingBackBean("00021017", "", "", "");
							extra.setMap("e48", sub.getId()+"");
							extra.setMap("e44", sub.getName());
							extra.setMap("e51", "0");
							extra.setMap("e83", "2");
						}
						back.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(back, InterestActivity.this);
					}
				}else{
					//sub
					if(CommonUtils.getCommonInstance().mediaDiscoverItem != null)
					{
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
					}
					// Unlike unSubscribe, subscribe is also given the fragment manager.
					int r = VivaApplication.getUser(this).subscribe(sub, InterestActivity.this, getSupportFragmentManager());
					if(r == 1){
						sub.setSubcount(sub.getSubcount()+1);
						if(isMedia(suntype)){
							mOrder.setText(R.string.cancel_order);
						}else{
							mOrder.setText(R.string.cancel_order);
						}						
						mOrderType = 1;
						mOrder.setSelected(false);
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								if(new HttpHelper().submitSub(sub).getData()){
									DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
								}
						}});
						//pingback--订阅
						PingBackBean back = new PingBackBean("00021008", "", "", "");
						PingBackExtra extra = new PingBackExtra();
						if(sub.getType() == 1)
						{
							extra.setMap("e44", sub.getName());
							extra.setMap("e61", "3");
							extra.setMap("e51", "1");	
							extra.setMap("e48", sub.getId()+"");
							
							// Only type 1 subscriptions count toward the follow task.
							CommonUtils.getCommonInstance().countTask(InterestActivity.this, CommonUtils.TaskType.task_follow);
						}
						else if(sub.getType() == 10)
						{
							back = new PingBackBean("00021017", "", "", "");
							extra.setMap("e48", sub.getId()+"");
							extra.setMap("e44", sub.getName());
							extra.setMap("e51", "1");	
							extra.setMap("e83", "2");
						}
						back.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(back, InterestActivity.this);
					}						
				}
				break;
			
			case R.id.activity_interest_share_textView:
				intentToShare();
				break;
			default:
				break;
		}
	}
	

	/**
	 * Both branches set the same label, so the type makes no difference to the text.
	 */
	private void onUnSub(){
		if(isMedia(sub.getType())){
			mOrder.setText(R.string.cancel_order);
		}else{
			mOrder.setText(R.string.cancel_order);
		}
	}
	
	private void onSub(){
		if(isMedia(sub.getType())){
			mOrder.setText(R.string.order);
		}else{
			mOrder.setText(R.string.order);
		}	
	}
	
	
	
	/**
	 * Title, id and type come from sub. The description falls back to the app config's default
	 * share text, and the image and link come from setShareData.
	 */
	private void intentToShare(){
		ShareModel shareModel = new ShareModel(1);
		shareModel.setId(sub.getId()+"");
		shareModel.setType(sub.getType()+"");
		shareModel.title = sub.getName();
		if(!TextUtils.isEmpty(mShareSubDesc)){
			shareModel.content = mShareSubDesc;
		}else{
			shareModel.content = VivaApplication.config.adShareDefaultContent;
		}
		shareModel.imageUrl = mShareSubLogo;
		shareModel.link = mShareUrl;
		
		if(shareModel.link == null){
			return;
		}
		//增加tp_cy
		String tp_cy = shareModel.link.replace("/tp4/", "/tp_cy/");
		ChShareModel chShareModel = new ChShareModel(tp_cy, shareModel.imageUrl, shareModel.title, shareModel.content, shareModel.getId(), shareModel.getType(), shareModel.getTagId());
		new ChShareUtil().doShare(this, chShareModel);
	}
	
	/**
	 * The share URL is always taken. Description, logo and name come only from the first item of
	 * the first header, and only when both lists are non-empty; a non-empty type name renames both
	 * the given category and the title.
	 */
	public void setShareData(TopicInfo data, Subscription category) {
		mShareUrl=data.getShareUrl();
		if(data.getHeaderList() != null
				&& data.getHeaderList().size()>0
				&& data.getHeaderList().get(0).getTopicItems()!=null
				&& data.getHeaderList().get(0).getTopicItems().size()>0){
			TopicItem item = data.getHeaderList().get(0).getTopicItems().get(0);
			mShareSubDesc = item.getDesc();
			mShareSubLogo = item.getImg();
			name = item.getStypename();
			if(!StringUtil.isEmpty(name)){
				category.setName(name);
				mSubNameTitle.setText(name);
			}
		}
	}
	private boolean isMedia(int type){
		return type == 10;
	}
	/**
	 * Forwards with videoX increased by one and the rest unchanged; does nothing before the
	 * fragment exists.
	 */
	public void play(VivaPlayerFeedView vivaPlayerFeedView, int videoX, int videoY,
			int fullX, int fullY, int screenWidth, VivaVideo video){
		if(channelFragment != null){
			channelFragment.play(vivaPlayerFeedView, videoX + 1,
					videoY,
					fullX, fullY, screenWidth, video);
		}
	}
	public void forwardDetail(int index, TopicItem item) {
		if(channelFragment != null){
			channelFragment.forwardDetail(index, item);
		}
	};
	
	/**
	 * play stores the row plus one, so row 0 reports 1 and no playing row reports -1. Without a
	 * fragment it returns -2.
	 */
	public int getmCurrentPosition(){
		if(channelFragment != null){
			return channelFragment.getmCurrentPosition();
		}
		return -2;
	}
	public void setmCurrentPosition(int position){
		if(channelFragment != null){
			channelFragment.setmCurrentPosition(position);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 // Landscape hides the system UI and the top bar. Portrait clears the full-screen flag
		 // that onBackPressed checks and shows the bar again; hideView and showView do the same on
		 // demand.
		 if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){  
			 //横屏  
			 VideoHelper.hideSystemUi(this, null);
			 findViewById(R.id.fragment_brand_top).setVisibility(View.GONE);
		 }else 
			 if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			 //竖屏  
			 VideoHelper.isFeedFullScreen = false;
			 findViewById(R.id.fragment_brand_top).setVisibility(View.VISIBLE);
		 }  
	}
	public void hideView(){
		VideoHelper.hideSystemUi(this, null);
		findViewById(R.id.fragment_brand_top).setVisibility(View.GONE);
	}
	public void showView(){
		VideoHelper.isFeedFullScreen = false;
		findViewById(R.id.fragment_brand_top).setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onPause() {
		// The shared player is paused and the fragment's video stopped before the activity pauses.
		VivaPlayerInstance.onViewPause();
		if(channelFragment != null){
			channelFragment.stopVideo();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		VivaPlayerInstance.onViewDestroy();
		super.onDestroy();
	}

	/**
	 * 设置沉浸的开与关
	 */
	public void switchBarTint(boolean mySwitch){
		// true turns the status bar tint and translucency off and false turns them on; nothing
		// happens when the base class has no tintManager.
		if(tintManager != null){
			tintManager.setStatusBarTintEnabled(!mySwitch);
			SystemBarTintManager.setTranslucentStatus(this, !mySwitch);
		}
	}
	
}
