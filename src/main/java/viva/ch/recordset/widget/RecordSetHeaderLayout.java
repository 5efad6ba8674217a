/*
 * Builds two clickable rows, each with a label on the left and a count on the right, and routes
 * taps to onOpenCreate or onOpenCollect. addRow creates a row and returns its count text view,
 * which setData or setMyData later fill in two different formats. The listener is looked up at tap
 * time, so it may be set after construction.
 */
package viva.ch.recordset.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import viva.ch.R;

/**
 * 文集列表页头部的两行："我创建的文章"和"我收藏的文章"，带文章数；点击打开对应的文章列表
 */
public class RecordSetHeaderLayout extends LinearLayout {

	public interface OnOpenListener {
		/** 打开我创建的文章 */
		void onOpenCreate();

		/** 打开我收藏的文章 */
		void onOpenCollect();
	}

	private TextView mCreateCountTv;
	private TextView mCollectCountTv;
	private OnOpenListener mListener;

	public RecordSetHeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public RecordSetHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// The create row is added first, so it sits above the collect row.
		mCreateCountTv = addRow(context, R.string.record_set_my_create_article, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onOpenCreate();
				}
			}
		});
		mCollectCountTv = addRow(context, R.string.record_set_my_collect_article, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onOpenCollect();
				}
			}
		});
	}

	/**
	 * Returns only the count view; the label is fixed from labelRes and never changes afterwards.
	 */
	private TextView addRow(Context context, int labelRes, OnClickListener listener) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		int padding = Utils.dip2px(context, 15);
		row.setPadding(padding, 0, padding, 0);
		TextView label = new TextView(context);
		label.setText(labelRes);
		label.setTextColor(Color.parseColor("#333333"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The label takes the remaining width, so the count sits at the right edge.
		row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView count = new TextView(context);
		count.setTextColor(Color.parseColor("#999999"));
		count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		row.addView(count, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.setOnClickListener(listener);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50));
		// A 1-pixel bottom margin leaves a thin gap between rows, and whatever lies behind the
		// rows shows through it as a divider.
		lp.bottomMargin = 1;
		addView(row, lp);
		return count;
	}

	/**
	 * 显示两类文章的数目
	 */
	public void setData(int createCount, int collectCount) {
		// Both counts go through the same format string, so 0 is shown like any other number,
		// unlike in setMyData.
		mCreateCountTv.setText(getResources().getString(R.string.record_set_count, createCount));
		mCollectCountTv.setText(getResources().getString(R.string.record_set_count, collectCount));
	}

	/**
	 * 添加文章页：只显示两个入口，不显示数目（数目为 0 时不显示）
	 */
	public void setMyData(int createCount, int collectCount) {
		// A count of 0 or below clears the text instead of showing a number; for example, (3, 0)
		// shows 3 on the create row and nothing on the collect row.
		mCreateCountTv.setText(createCount > 0 ? String.valueOf(createCount) : "");
		mCollectCountTv.setText(collectCount > 0 ? String.valueOf(collectCount) : "");
	}

	public void setListener(OnOpenListener listener) {
		mListener = listener;
	}
}
