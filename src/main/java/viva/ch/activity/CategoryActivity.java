/*
 * Shows a MediaDiscoverFragment for a media category list, with a back button and a search entry.
 * The manage type read from the Intent picks the title and search hint for 101 and 102, and it is
 * passed with the OrderInfo to the fragment. The container stays hidden behind a loading view
 * until goneProgress runs. Each resume asks the fragment to refresh, and finish cancels the
 * fragment's task before closing.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.bean.OrderInfo;
import viva.ch.fragment.MediaDiscoverFragment;
import viva.ch.util.AppUtil;

public class CategoryActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static final String ORDERINFO = "orderinfo";
	public static final String MANAGETYPEKEY = "managetypekey";
	private Button btnBack;
	private TextView btnTitle;
	private FrameLayout category_container_fl;
	private OrderInfo order;
	private RelativeLayout mProgressLoading;
	private int mManageDataType;
	private TextView mSearchHintTV;
	private RelativeLayout rlSearchContainer;
	private MediaDiscoverFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		btnBack = (Button) findViewById(R.id.category_back);
		btnTitle = (TextView)findViewById(R.id.category_title);
		mProgressLoading = (RelativeLayout) findViewById(R.id.progress_container);	
		category_container_fl = (FrameLayout) findViewById(R.id.category_container_fl);
		mSearchHintTV = (TextView) findViewById(R.id.media_search_text);
		
		category_container_fl.setVisibility(View.GONE);
		mProgressLoading.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		// This default title stays for any type other than 101 or 102.
		btnTitle.setText(R.string.order_changdu);
		rlSearchContainer = (RelativeLayout)findViewById(R.id.media_search_tv);
		rlSearchContainer.setOnClickListener(this);
		
		Bundle b = getIntent().getExtras();
		if (b != null){
			order = (OrderInfo) b.getSerializable(ORDERINFO);
			// A missing type reads as 0, which matches no case, so the default title and hint
			// remain.
			mManageDataType = b.getInt(MANAGETYPEKEY);
		}
		
		switch (mManageDataType){
		case 101:
			btnTitle.setText("频道分类");
			mSearchHintTV.setText("搜索频道");
			break;
		case 102:
			btnTitle.setText("杂志分类");
			mSearchHintTV.setText("搜索杂志");
			break;
		}
		mFragment = MediaDiscoverFragment.newInstance(order,mManageDataType);
		// The fragment is added into the container that was hidden above.
		AppUtil.addFrament(R.id.category_container_fl, this.getSupportFragmentManager(), mFragment, true);
	}
	
	public void notifyData(){
		if (mFragment != null){
			mFragment.notifyData();
		}
	}

	public void goneProgress(){
		// Swaps the loading view for the content 200 ms later, on a Handler bound to the calling
		// thread's Looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mProgressLoading != null) mProgressLoading.setVisibility(View.GONE);	
				if (category_container_fl != null) category_container_fl.setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	@Override
	public void finish() {
		if (mFragment != null){
			// The fragment's task is cancelled before the activity closes.
			mFragment.canleTask();
		}
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Returns result code 12306 to the caller, the same as the back button.
			setResult(12306);
			finish();
			break;
		default: 
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is refreshed on each resume, including the first one.
		notifyData();
	}

	public static void invoke(Bundle b,Context context){
		Intent intent = new Intent(context, CategoryActivity.class);
		if (context != null) {
			intent.putExtras(b);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.category_back:
			setResult(12306);
			finish();
			break;
		case R.id.media_search_tv:
			// Type 103 opens the search without a type; every other type passes it on.
			if (mManageDataType == 103){
				MediaSearchActivity.invoke(this, null);
			}else{
				MediaSearchActivity.invoke(this, null,mManageDataType);
			}
			break;
		}
	}
	
}
