/*
 * Shows one centred hint line for an empty list and reports taps on any part of the layout to an
 * optional listener. Callers fill the text with setTip and attach the listener with setListener;
 * both can change at any time, because the click handler reads mListener only when a tap arrives.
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

/**
 * 列表为空时显示的提示 (如 "您还没有收藏过文章"); 点击空白处通知 OnEmptyLayoutClickListener.
 */
public class EmptyLayout extends LinearLayout {

	public interface OnEmptyLayoutClickListener {
		public void onEmptyClick();

		public void onBtnClick();
	}

	private TextView mTip;

	private OnEmptyLayoutClickListener mListener;

	public EmptyLayout(Context context) {
		super(context);
		init(context);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mTip = new TextView(context);
		mTip.setTextColor(Color.parseColor("#999999"));
		mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTip.setGravity(Gravity.CENTER);
		addView(mTip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Clicks are taken on the whole layout, so a tap beside the text still counts; without a
		// listener the tap does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onEmptyClick();
				}
			}
		});
	}

	public void setTip(String tip) {
		mTip.setText(tip);
	}

	public void setListener(OnEmptyLayoutClickListener listener) {
		mListener = listener;
	}
}
