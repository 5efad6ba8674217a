/*
 * Builds the channel-management screen. onCreate gathers the user's subscribed channels into
 * mTagModeList and reorders them by each channel's special index. It then adds
 * NewInterestFragment_mag with that list as an argument and starts AllTagTask to fetch the other
 * channels. The task's result, led by a group made from the hot list, reaches the fragment when it
 * arrives. noSwapCount comes from the reordering and must be set before addFragment copies it into
 * the fragment. The back key goes to the fragment first.
 */
package viva.ch.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.NewInterestFragment_mag;
import viva.ch.meta.guidance.AllTagModel;
import viva.ch.meta.guidance.OtherTagModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.network.HttpHelper;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;

/**
 * 频道管理Activity
 */
public class InterestManagerActivity extends BaseFragmentActivity  {
	private LinearLayout mRootLayout ;
	private final  String TAG = "InterestManagerActivity";
	private ArrayList<OtherTagModel> allTagList;
	private NewInterestFragment_mag orderFragment;
	/**
	 * Replaced by the loaders and then passed to the fragment as its argument list.
	 */
	public ArrayList<Subscription> mTagModeList;
	/**
	 * One less than the number of channels that have a valid special index; stays 0 when there are
	 * none.
	 */
	public int noSwapCount = 0;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_manager);
		if(tintManager != null){
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.day_002));
		}
		mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
		mTagModeList = new ArrayList<Subscription>();
		// loadSubscribeInterest must run first because addFragment reads mTagModeList and
		// noSwapCount; allTagList is still null here, so other channels arrive only through the
		// task.
		loadSubscribeInterest();
		addFragment();
	}

	private void addFragment() {
		orderFragment = new NewInterestFragment_mag(101, null);
		orderFragment.interestNoSwap = noSwapCount;
		//其他频道
		if(allTagList != null && allTagList.size() > 0){
			orderFragment.setAllTagList(allTagList);
		}
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.root_layout,orderFragment);
		transaction.commit();
			 //从服务器获取其他频道list
		AppUtil.startTask(new AllTagTask(VivaApplication.getUser(this).getUid()), new String[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A false result from the fragment consumes the key; true drops the fragment reference and
		// falls through to default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && orderFragment != null) {
			if(!orderFragment.onKeyDown(keyCode, event)){
				return true;
			}else{
				orderFragment = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
			orderFragment = null;
			if(allTagList != null){
				allTagList.clear();
				allTagList = null;
			}
			mTagModeList.clear();
			mTagModeList = null;
	}

	/**
	 * 加载已经订阅
	 */
	private synchronized void loadSubscribeInterest() {
		// Unnamed id-143 channels get the saved mine-tag name once the self channel has been
		// edited, otherwise the user's nickname; this changes the user's shared list entries in
		// place.
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> allList = VivaApplication.getUser(this).getmSubScription();
		for(Subscription sub : allList){
			if(sub.getId() == 143 && TextUtils.isEmpty(sub.getName())){
				if(SharedPreferencesUtil.getFirstEditSelfChannel(this)){
					sub.setName(SharedPreferencesUtil.getMineTagName(this, uid));
				}else{
					sub.setName(VivaApplication.getUser(this).getmUserInfo().getNickName());
				}
			}
		}
		// 1.本地有数据和第一次安装打开的时候。数据1去向服务器取
		if(SharedPreferencesUtil.hasInterestInfo(this, uid)
				|| SharedPreferencesUtil.getIsFirstOpenInterest(this)){
			if(allList != null && allList.size() > 0){
				SharedPreferencesUtil.setIsFirstOpenInterest(this, false);
				for(Subscription subscription : allList){
					if(subscription.getType() != 2 && subscription.getType() != 10 && subscription.getType() != 4
							&& subscription.getId() != -6 && subscription.getId() != -2){
						list.add(subscription);
					}
				}
				mTagModeList = list;
				SharedPreferencesUtil.saveInterestListKey(this, uid, mTagModeList);
			}
			Log.i(TAG, "\u4eceserver\u4e2d\u53d6\u6570\u636e...");
		}else{
			// 2.将本地中数据插入数据2
			dataHandle( uid, list, VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getInterestListKeyByUid(this, uid), allList));
			Log.i(TAG, "\u4ece\u672c\u5730\u6587\u4ef6\u4e2d\u53d6\u6570\u636e...");
		}
		reorder(mTagModeList);
	}

	
	
	/**
	 * 数据处理
	 */
	private void dataHandle(final int uid, ArrayList<Subscription> mTagModeList, ArrayList<Subscription> subscriptionList){

		// Appends to the given list, applying the same filter as the first branch: types 2, 4 and
		// 10 and ids -6 and -2 are dropped, and the field is then pointed at that list.
		Log.d("pingback--saveInterest", "dataHandle");
		for(Subscription subs : subscriptionList){
			if(subs.getType() != 2 && subs.getType() != 10 && subs.getId() != -6
					&& subs.getType() != 4 && subs.getId() != -2){
				mTagModeList.add(subs);
			}
		}
		this.mTagModeList = mTagModeList;
	}


	
	/**
	 * 根据特殊字段以此加入核心集合
	 * @param list
	 */
	private void reorder(ArrayList<Subscription> list){
		// Channels whose special index lies in 1..size are pulled out and sorted by the config,
		// then each is inserted at index minus one. E.g. for [A,B,C,D,E] with C at index 1, C is
		// removed, giving [A,B,D,E], then inserted at 0, giving [C,A,B,D,E].
		ArrayList<Subscription> specialList = new ArrayList<Subscription>();
		int specialIndex;
		if(list != null && list.size() > 0){
			for(int i = 0 ; i < list.size(); i++){
				Subscription temp = list.get(i);
				specialIndex = temp.getSpecialIndex();//获取当前频道的特殊index
				if(specialIndex <= 0 || specialIndex > list.size()){
					continue;
				}
				specialList.add(temp);//若果含有特殊index，加入初步集合
			}

			if(specialList.size() > 0){ //如果有特殊频道
				list.removeAll(specialList);
				// E.g. two special channels give noSwapCount 1.
				noSwapCount = specialList.size() - 1;
			}

			//将特殊集合内部排序
			if(specialList.size() > 1){
				VivaApplication.config.sort(specialList);
			}


			//将特殊集合中每一个插入核心list中相应位置，
			for (int i = 0; i < specialList.size(); i++) {
				Subscription selectTag = specialList.get(i);
				specialIndex = selectTag.getSpecialIndex();
				if (specialIndex > 0) {
					specialIndex--;
				}

				list.add(specialIndex, selectTag);
			}

			specialList.clear();
		}



	}
	
	
	protected class AllTagTask extends AsyncTask<String, Integer, ArrayList<OtherTagModel>>{

		private int uid;
		public AllTagTask(int uid){
			this.uid = uid;
		}
		
		/**
		 * Never returns null: a missing model or missing lists are replaced by empty ones. A group
		 * with id -1 holding the hot list is then put at the front.
		 */
		@Override
		protected ArrayList<OtherTagModel> doInBackground(String... params) {
			AllTagModel model = new HttpHelper().getAllTag(uid);
			if(model == null || model.getOther() == null){
				if(model == null){
					model = new AllTagModel();
				}
				model.setOther(new ArrayList<OtherTagModel>(1));
			}
			if(model.getHot() == null){
				model.setHot(new ArrayList<Subscription>(1));
			}
			OtherTagModel tagModel = new OtherTagModel();
			tagModel.setId(-1);
			tagModel.setName("推荐");
			tagModel.setSubscriptionList(model.getHot());
			
			model.getOther().add(0, tagModel);
			return model.getOther();
		}

		/**
		 * The list is stored even if the fragment is gone; it is handed over only while the
		 * fragment reference is still set, since the back key and onDestroy clear it.
		 */
		@Override
		protected void onPostExecute(ArrayList<OtherTagModel> result) {
			super.onPostExecute(result);
			allTagList = result;
			if(allTagList != null && orderFragment != null){
				orderFragment.setAllTagModel(allTagList);
			}
		}
		
	}
	
}
