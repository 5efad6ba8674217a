/*
 * Shows a subscription entry row of four buttons plus a "more" area. getData, given a TopicBlock,
 * paints both containers white, shows or hides the outer layout by the block's more flag and
 * attaches click listeners. Each click first checks the hosting activity: SelfMediaActivity or
 * InterestPageFragmentActivity supply their tag list wrapped in an OrderInfo, and only the latter
 * marks the click as coming from the interest page. Hot, newest and recommend then open
 * MediaSearchActivity with a category number. More and classify open CategoryActivity from
 * interest hosts, or call setDiscoverItem on a SelfMediaActivity.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.bean.OrderInfo;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

/**
 * 订阅入口模板：热门、最新、分类、推荐
 */
public class Template20003View extends LinearLayout implements TopicFragmentData {
	
	private Context mContext;
	LinearLayout template20003_linearlayout;
	LinearLayout template20003_order_more;
	Button hot;
	Button newest;
	Button classify;
	Button recommend;
	
	public Template20003View(Context context) {
		super(context);
		this.mContext = context;
	}

	public Template20003View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public Template20003View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	/**
	 * Only caches view references. Listeners are attached in getData, not here, so the buttons
	 * stay inert until data is bound.
	 */
	void loadTemplate20003ViewId(){
		template20003_linearlayout = (LinearLayout) findViewById(R.id.template20003_linearlayout);
		template20003_order_more = (LinearLayout) findViewById(R.id.template20003_order_more);
		hot = (Button) findViewById(R.id.template20003_hot);
		newest = (Button) findViewById(R.id.template20003_newest);
		classify = (Button) findViewById(R.id.template20003_classify);
		recommend = (Button) findViewById(R.id.template20003_recommend);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate20003ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Builds a fresh listener on every call, so each view gets its own instance. Host state is
	 * read at click time, not when the listener is bound.
	 */
	private OnClickListener clickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For any other host these defaults hold: is_interest_page stays false and
				// orderinfo stays null, so the bundles below carry a null "orderinfo".
				Boolean is_interest_page = false;
				OrderInfo orderinfo = null;
				
				if (mContext instanceof SelfMediaActivity) {
					is_interest_page = false;
					orderinfo = new OrderInfo();
					orderinfo.setmList(((SelfMediaActivity)mContext).mTagModeList);
				} else if (mContext instanceof InterestPageFragmentActivity) {
					is_interest_page = true;
					orderinfo = new OrderInfo();
					orderinfo.setmList(((InterestPageFragmentActivity)mContext).mTagZiModeList);
				}
				
				switch (v.getId()) {
				
				case R.id.template20003_order_more:
					// InterestActivity is not one of the hosts checked above, so from it orderinfo
					// is null here, yet the pingback is still sent and CategoryActivity still
					// opens.
					if (mContext instanceof InterestPageFragmentActivity || mContext instanceof InterestActivity) {
						PingBackUtil.JsonToString(new PingBackBean("011960005", "", "01196", ""), mContext);
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderinfo", orderinfo);
						CategoryActivity.invoke(bundle, mContext);
					} else if (mContext instanceof SelfMediaActivity){
						((SelfMediaActivity)mContext).setDiscoverItem();
					}
					
					break;
				case R.id.template20003_hot:
					// Only InterestPageFragmentActivity sets is_interest_page, so from any other
					// host the search still opens but no pingback is sent.
					if (is_interest_page) {
						PingBackUtil.JsonToString(new PingBackBean("011960002", "", "01196", ""), mContext);
					}
					
					Bundle bundle = new Bundle();
					// Category numbers passed to MediaSearchActivity are recommend 1, hot 2 and
					// newest 3, each with media_search_content "category".
					bundle.putInt("media_category",2);
					bundle.putString("media_search_content", "category");
					bundle.putSerializable("orderinfo", orderinfo);
					MediaSearchActivity.invoke(mContext, bundle);
					
					break;
				case R.id.template20003_newest:
					if (is_interest_page) {
						PingBackUtil.JsonToString(new PingBackBean("011960003", "", "01196", ""), mContext);
					}
					
					Bundle newestBundle = new Bundle();
					newestBundle.putInt("media_category",3);
					newestBundle.putString("media_search_content", "category");
					newestBundle.putSerializable("orderinfo", orderinfo);
					MediaSearchActivity.invoke(mContext, newestBundle);
					break;
				// Classify mirrors the more area, using the same host checks and the same
				// CategoryActivity route, and differs only in the pingback code.
				case R.id.template20003_classify:
					if (mContext instanceof InterestPageFragmentActivity || mContext instanceof InterestActivity) {
						PingBackUtil.JsonToString(new PingBackBean("011960004", "", "01196", ""), mContext);
						Bundle classifyBundle = new Bundle();
						classifyBundle.putSerializable("orderinfo", orderinfo);
						CategoryActivity.invoke(classifyBundle, mContext);
					} else if (mContext instanceof SelfMediaActivity) {
						((SelfMediaActivity)mContext).setDiscoverItem();
					}
					break;
				case R.id.template20003_recommend:
					
					if (is_interest_page) {
						PingBackUtil.JsonToString(new PingBackBean("011960001", "", "01196", ""), mContext);
					}
					
					Bundle recommendBundle = new Bundle();
					recommendBundle.putInt("media_category",1);
					recommendBundle.putString("media_search_content", "category");
					recommendBundle.putSerializable("orderinfo", orderinfo);
					MediaSearchActivity.invoke(mContext, recommendBundle);
					break;
				default:
					break;
				}
				
			}
		};
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String title) {
		// The cached views are null until onFinishInflate has run, so this must be called after
		// inflation.
		if (null == mContext || null == data) {
			return;
		}
		if (data instanceof TopicBlock) {
			TopicBlock item = (TopicBlock) data;
			template20003_linearlayout.setBackgroundColor(Color.parseColor("#ffffff"));
			template20003_order_more.setBackgroundColor(Color.parseColor("#ffffff"));
			// getMore() is compared as a string. Only exactly "1" shows the outer layout; any
			// other value, including empty, hides it with GONE so it takes no space.
			if (item.getMore().equals("1")) {
				template20003_linearlayout.setVisibility(View.VISIBLE);
			} else {
				template20003_linearlayout.setVisibility(View.GONE);
			}
			
			// Listeners are reattached on every bind, replacing the previous ones.
			hot.setOnClickListener(clickListener());
			newest.setOnClickListener(clickListener());
			classify.setOnClickListener(clickListener());
			recommend.setOnClickListener(clickListener());
			template20003_order_more.setOnClickListener(clickListener());
		}
		
	}

	/**
	 * Only the Bundle overload binds data; these two do nothing.
	 */
	@Override
	public void getData(Object data, ArticleCommentBar mArticleCommentBar,
			XListView mListView, int templateID, int status, boolean isShowAD, int userType, int position) {
	}

	@Override
	public void getData(Object data, int swidth, int sheigh) {
	}
}
