/*
 * Offers two buttons that each open ComicListActivity with an integer "group" extra: 1 for the
 * left button and 2 for any other. Each click then passes a PingBackBean with a code specific to
 * that button to PingBackUtil.JsonToString. Buttons are looked up and wired once in
 * onFinishInflate. The three getData overloads from TopicFragmentData are empty, so the view shows
 * no bound data.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.activity.ComicListActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

public class Template20002View extends LinearLayout implements
		TopicFragmentData {

	private Context mContext;
	private Button btnGirl, btnBoy;

	public Template20002View(Context context) {
		super(context);
		this.mContext = context;
	}

	public Template20002View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public Template20002View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	/**
	 * Both buttons share one listener, which tells them apart by view id. This must follow
	 * inflation because findViewById needs the children.
	 */
	void loadTemplate20002ViewId(){
		btnGirl = (Button) findViewById(R.id.template101_btn_right);
		btnBoy = (Button) findViewById(R.id.template101_btn_left);
		btnBoy.setOnClickListener(clickListener);
		btnGirl.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate20002ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * Any id other than the left button falls to the else branch, so the right button gets group 2
	 * and a different first pingback code.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.template101_btn_left){
				//boy
				Intent intent=new Intent(mContext,ComicListActivity.class);
				intent.putExtra("group", 1);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740001", "", "01163", "01174"), mContext);
			}else{
				Intent intent=new Intent(mContext,ComicListActivity.class);
				intent.putExtra("group", 2);
				mContext.startActivity(intent);
				PingBackUtil.JsonToString(new PingBackBean("011740002", "", "01163", "01174"), mContext);
			}
			
		}
	};

	/**
	 * Empty, because nothing this view shows depends on the data handed in by the topic list.
	 */
	@Override
	public void getData(Object data, ArticleCommentBar mArticleCommentBar,
			XListView mListView, int templateID, int status, boolean isShowAD, int userType, int position) {
	}
	
	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String title) {
	}

	@Override
	public void getData(Object data, int swidth, int sheigh) {
	}
}
