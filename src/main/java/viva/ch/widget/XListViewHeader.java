/*
 * Pull-to-refresh header built in code. mContainer starts at height 0, and its height is the
 * header's visible height. Bottom gravity keeps the 60dp content pinned to the container's bottom
 * edge, so growing the container reveals the content from the bottom up. setState swaps the
 * spinner and hint for each state, and mTime holds the last refresh time, which callers format
 * into the time text.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.util.ChWidgetUtil;

/**
 * XListView 的下拉刷新头. 可见高度 (setVisiableHeight) 是外层容器的高度, 随手指下拉变化;
 * 里面 60dp 高的内容 (R.id.xlistview_header_loading_layout) 显示状态提示与上次刷新时间.
 * 状态: 0 下拉刷新, 1 松开刷新, 2 正在刷新 (转圈).
 */
public class XListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private CircularProgress mProgress;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	/**
	 * -1 matches no state, so the first setState(STATE_NORMAL) in initView always sets the hint.
	 */
	private int mState = -1;
	/** 上次刷新的时间 */
	private long mTime = System.currentTimeMillis();

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.BOTTOM);
		// Zero height means the header takes no space until it is dragged open.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		LinearLayout content = new LinearLayout(context);
		content.setId(R.id.xlistview_header_loading_layout);
		content.setOrientation(HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		// The fixed 60dp height of this content is what XExpandableListView measures as its
		// refresh threshold.
		mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
				ChWidgetUtil.dip2px(context, 60)));

		int size = ChWidgetUtil.dip2px(context, 24);
		mProgress = new CircularProgress(context);
		mProgress.setVisibility(View.GONE);
		LayoutParams pl = new LayoutParams(size, size);
		pl.rightMargin = ChWidgetUtil.dip2px(context, 10);
		content.addView(mProgress, pl);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		content.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHintTextView = new TextView(context);
		mHintTextView.setTextColor(Color.parseColor("#666666"));
		mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(mHintTextView);
		mTimeTextView = new TextView(context);
		mTimeTextView.setId(R.id.xlistview_header_time);
		mTimeTextView.setTextColor(Color.parseColor("#999999"));
		mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		texts.addView(mTimeTextView);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// Repeating the current state returns early, so move events that keep the same state do
		// not restart the spinner or reset the text.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.startSpinning();
			mHintTextView.setText("正在刷新...");
		} else {
			// Any state other than refreshing stops the spinner. READY shows the release hint, and
			// every other value, including unknown ones, shows the pull hint.
			mProgress.stopSpinning();
			mProgress.setVisibility(View.GONE);
			mHintTextView.setText(state == STATE_READY ? "松开刷新" : "下拉刷新");
		}
		mState = state;
	}

	/** 刷新结束: 停止转圈, 回到下拉刷新状态 */
	public void stopLoading() {
		setState(STATE_NORMAL);
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, for example when an upward drag overshoots, so the
		// container never gets a negative height.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the layout param rather than the measured height, so the new value is available
		// right after setVisiableHeight.
		return mContainer.getLayoutParams().height;
	}

	/** 显示上次刷新时间的文字 */
	public TextView getReflushTime() {
		return mTimeTextView;
	}

	public long getmTime() {
		return mTime;
	}

	/**
	 * Callers set this when a refresh starts or a pull is released, so the next pull can show the
	 * elapsed time.
	 */
	public void setmTime(long time) {
		mTime = time;
	}
}
