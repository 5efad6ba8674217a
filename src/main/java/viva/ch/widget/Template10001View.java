/*
 * A feed slot that shows an AdFeedView found in its inflated layout. Only the getData overload
 * with a tab id does any work. It takes the AdData from a TopicItem, wires share, app-jump and
 * zoom listeners into the view, calls create, and sets the data's feedAd_refersh field to 1. When
 * the second part of the tab id is 4, it paints the row white. The stored tab id is passed along
 * with app-jump clicks, and a zoom-out sets a static flag in VideoHelper.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VideoHelper;

public class Template10001View extends RelativeLayout implements
		TopicFragmentData {

	private Context mContext;
	private RelativeLayout layout;
	private AdFeedView view;
	private String mTopicInfoId;

	public Template10001View(Context context) {
		super(context);
		mContext = context;
	}

	public Template10001View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Template10001View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private void loadTemplate10001ViewId() {
		layout = (RelativeLayout) findViewById(R.id.template10001_relativelayout);
		view = (AdFeedView) findViewById(R.id.template10001_adview);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate10001ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object object, int pos, int count) {
	}

	@Override
	public void getData(Object object, Bundle bundle,
			LayoutInflater layoutInflater, String tabId) {
		// mContext falls back to getContext(); only when both are null does the bind return
		// without doing anything.
		if (mContext == null) {
			if (getContext() == null) {

				return;
			} else {
				mContext = getContext();
			}
		}
		if (object != null && object instanceof TopicItem) {
			// Stored before the ad check, so onJumpApp always reports the tab of the latest bind
			// with a TopicItem.
			mTopicInfoId = tabId;
			TopicItem item = (TopicItem) object;
			AdData data = item.getAdData();

			if (data != null && view != null) {
				view.setAdData(data);
				view.setShareListener(shareListener);
				view.setBizZoomListener(zoomListener);
				// create runs after the data and both listeners are set, and it runs on every bind
				// that has ad data.
				view.create();

				// This writes to the same AdData object that the view was given, after create has
				// run.
				data.feedAd_refersh = 1;
				try {
					// the second part of the tab id is the channel type; type 4 gets a white background
					String[] channelIds = tabId.split("_");
					if (channelIds.length > 1
							&& channelIds[1].equals(String.valueOf(4))) {
						setBackgroundColor(Color.parseColor("#ffffff"));
						view.setBackgroundColor(Color.parseColor("#ffffff"));
						layout.setBackgroundColor(Color.parseColor("#ffffff"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void getData(Object object, ArticleCommentBar barView,
			XListView lv, int pos, int type, boolean isSupport, int circleId,
			int position) {
	}

	/**
	 * Returns the view found in onFinishInflate, or null before inflation has finished or in edit
	 * mode.
	 */
	public AdFeedView getAdFeedView() {
		if (view != null) {
			return view;
		} else {
			return null;
		}
	}

	private OnShareListener shareListener = new OnShareListener() {

		@Override
		public void onShare(AdData adData) {
			GetAd.instance().adShare(mContext, adData);
		}

		@Override
		public void onJumpApp(Context activity, AdData data) {
			// Uses mContext and the stored tab id rather than the activity argument.
			TopicItemClickUtil.adOnClick(mContext, data, mTopicInfoId);

		}

	};

	private AdFeedView.OnBizPlayerViewZoomListener zoomListener = new AdFeedView.OnBizPlayerViewZoomListener() {

		@Override
		public void onZoomOut() {

			// Nothing in this class sets the flag back.
			VideoHelper.isADFullScreen = true;

		}

	};

}
