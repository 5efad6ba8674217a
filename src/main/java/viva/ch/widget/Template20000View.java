/*
 * Binds a click handler to the download image once the XML children are inflated. A click opens
 * DownloadActivity through its invoke helper, then passes a PingBackBean built from fixed codes to
 * PingBackUtil.JsonToString.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import viva.ch.R;
import viva.ch.activity.DownloadActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

/**
 * 下载入口模板，点击打开下载页
 */
public class Template20000View extends RelativeLayout {
	
	Context mContext;
	ImageView download;
	
	public Template20000View(Context context) {
		super(context);
		this.mContext =context;
	}

	public Template20000View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext =context;
	}

	public Template20000View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext =context;
	}
	
	/**
	 * Must run only after inflation, because findViewById returns null before the child exists and
	 * the setOnClickListener call would then fail.
	 */
	void loadTemplate20000ViewId(){
		download = (ImageView) findViewById(R.id.template20000_download_layout);
		download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadActivity.invoke(mContext);
				PingBackUtil.JsonToString(new PingBackBean("011530001", "", "01153", "01117"), mContext);
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Layout previews in edit mode skip the lookup, so the activity and pingback classes are
		// never touched there.
		if (isInEditMode())
			return;
		
		loadTemplate20000ViewId();
	}
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
