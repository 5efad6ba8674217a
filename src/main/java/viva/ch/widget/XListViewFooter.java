/*
 * Footer built in code. A vertical wrapper holds a centered horizontal row with 12dp top and
 * bottom padding, a 20dp CircularProgress and a 14sp hint. Each of the three state methods first
 * calls show, then sets the spinner's visibility and the hint text. XExpandableListView changes
 * the row's LayoutParams: the bottom margin gives the space when pulling up, and a height of 0
 * hides the footer.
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
 * 列表底部的加载更多: 转圈 (R.id.xlistview_footer_progress) 与提示文字
 * (R.id.xlistview_footer_text). hide 把内容收为 0 高, show 恢复.
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * All sizing goes through this row's LinearLayout.LayoutParams. The casts in the getters and
	 * setters rely on it being added with those params in initView.
	 */
	private LinearLayout mContentView;
	private CircularProgress mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(HORIZONTAL);
		mContentView.setGravity(Gravity.CENTER);
		int pad = ChWidgetUtil.dip2px(context, 12);
		mContentView.setPadding(0, pad, 0, pad);
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		int size = ChWidgetUtil.dip2px(context, 20);
		mProgressBar = new CircularProgress(context);
		mProgressBar.setId(R.id.xlistview_footer_progress);
		LayoutParams pl = new LayoutParams(size, size);
		pl.rightMargin = ChWidgetUtil.dip2px(context, 8);
		// The spinner sits left of the hint with an 8dp gap.
		mContentView.addView(mProgressBar, pl);

		mHintView = new TextView(context);
		mHintView.setId(R.id.xlistview_footer_text);
		mHintView.setTextColor(Color.parseColor("#666666"));
		mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mContentView.addView(mHintView);
		// Starts in the idle state, so a new footer shows the normal hint without a spinner.
		setLoadMoreInit();
	}

	/** 初始状态: 提示 "查看更多", 不转圈 */
	public void setLoadMoreInit() {
		show();
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 正在加载: 转圈并提示数据加载中 */
	public void setLoadingMore() {
		// show comes first, so a footer hidden by hide becomes visible again when loading starts.
		show();
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.startSpinning();
		mHintView.setText(R.string.dataloading);
	}

	/** 没有更多了: 提示已加载全部 */
	public void setNoLoadMore() {
		show();
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText(R.string.load_all_calendar);
	}

	public int getBottomMargin() {
		// Read from the layout params, so it reflects setBottomMargin at once, without waiting for
		// layout.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/** 上拉时尾巴下的空白, 不小于 0 */
	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Negative values clamp to 0. For example, a drag that would take the margin to -5 leaves
		// it at 0.
		lp.bottomMargin = Math.max(0, height);
		mContentView.setLayoutParams(lp);
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Zero height collapses the content while the footer stays in the list, so item positions
		// do not change.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Restores the natural height. The bottom margin is left as it was.
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
