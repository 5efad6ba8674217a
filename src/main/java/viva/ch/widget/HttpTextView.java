package viva.ch.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * 文本中的网址可点击: setUrlText 把网址做成可点的片段, 点击交给 OnUrlClickListener.
 * With setOpenRegionUrl(true) only the url regions take touches; a touch elsewhere goes on to the
 * parent (the row). CustomLinkMovementMethod sets linkHit when a touch lands on a link.
 */
public class HttpTextView extends TextView {

	public interface OnUrlClickListener {
		public void OnUrlClick(View view, String url);
	}

	/** 本次触摸是否落在链接上, 由 CustomLinkMovementMethod 设置 */
	public boolean linkHit;

	private boolean mOpenRegionUrl;

	private OnUrlClickListener mUrlClickListener;

	public HttpTextView(Context context) {
		super(context);
	}

	public HttpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenRegionUrl(boolean openRegionUrl) {
		mOpenRegionUrl = openRegionUrl;
	}

	public void setUrlClickListener(OnUrlClickListener listener) {
		mUrlClickListener = listener;
	}

	/** 显示文本, 其中的网址 (如 www.a.com/x, http://b.cn) 变为可点击 */
	public void setUrlText(String text) {
		SpannableString sp = new SpannableString(text);
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			final String url = m.group();
			sp.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mUrlClickListener != null) {
						mUrlClickListener.OnUrlClick(widget, url);
					}
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(sp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		if (mOpenRegionUrl) {
			return linkHit;
		}
		return res;
	}
}
