/*
 * Builds in code a white group header: a spacer strip above a row that holds the title and an
 * expand-state arrow. setData fills the title, greys it out when permission is missing and decides
 * whether the arrow shows. setTopViewVisibility lets a caller drop the spacer, and
 * setGroupHeaderLabelIv forces the arrow to the expanded image.
 */
package viva.ch.recordset.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import viva.ch.R;

/**
 * 文集列表的分组头（"我创建的文集（n）"、"我收藏的文集（n）"）：顶部间隔、标题和展开状态的箭头。
 * 既作为分组行，也作为列表顶部固定的头部。
 */
public class RecordSetGroupHeaderLayout extends LinearLayout {

	/**
	 * Spacer above the title row; shown or hidden only through setTopViewVisibility.
	 */
	private View mTopView;
	private TextView mLabelTv;
	private ImageView mLabelIv;

	public RecordSetGroupHeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public RecordSetGroupHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		mTopView = new View(context);
		mTopView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		addView(mTopView, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 10)));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Utils.dip2px(context, 15);
		row.setPadding(padding, 0, padding, 0);
		mLabelTv = new TextView(context);
		mLabelTv.setTextColor(Color.parseColor("#333333"));
		mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Zero width with weight 1 lets the title take all the space left of the arrow, which
		// pushes the arrow to the right edge.
		row.addView(mLabelTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mLabelIv = new ImageView(context);
		row.addView(mLabelIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 45)));
	}

	/**
	 * @param count        分组中的行数，没有内容时不显示箭头
	 * @param label        分组标题
	 * @param isPermission 没有权限时标题变灰、不显示箭头
	 * @param isExpanded   箭头显示展开或收起
	 */
	public void setData(int count, String label, boolean isPermission, boolean isExpanded) {
		mLabelTv.setText(label);
		mLabelTv.setTextColor(Color.parseColor(isPermission ? "#333333" : "#bbbbbb"));
		// The arrow hides when permission is missing or the count is 0 or less; in those cases the
		// isExpanded flag has no effect.
		if (!isPermission || count <= 0) {
			mLabelIv.setVisibility(GONE);
		} else {
			mLabelIv.setVisibility(VISIBLE);
			mLabelIv.setImageResource(isExpanded ? R.drawable.discover_expand_yes : R.drawable.discover_expand_no);
		}
	}

	public void setTopViewVisibility(int visibility) {
		mTopView.setVisibility(visibility);
	}

	/**
	 * 固定在列表顶部的头部总属于展开的分组：箭头显示为展开
	 */
	public void setGroupHeaderLabelIv() {
		// Only the image changes; the visibility set by setData stays, so a hidden arrow stays
		// hidden.
		mLabelIv.setImageResource(R.drawable.discover_expand_yes);
	}
}
