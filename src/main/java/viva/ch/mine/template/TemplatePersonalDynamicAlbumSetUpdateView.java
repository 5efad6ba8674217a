/*
 * Row view for an album-set entry in the personal dynamic feed. After inflation, onFinishInflate
 * looks up the child views by id. The positional getData then fills them from a
 * PersonalDynamicItem: the message or a fixed label, the formatted time, the title, the article
 * count and a 3:4 cover image. When the entry belongs to the logged-in user, a delete control
 * opens a RecordSetDialog with the entry's id and list position. setTypeFace restyles the title.
 * The other two getData overloads are empty, so getData only works after onFinishInflate has
 * filled the fields.
 */
package viva.ch.mine.template;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.ch.mine.bean.PersonalDynamicItem;
import viva.ch.mine.interf.TypeFaceInterface;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.util.AndroidUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.XListView;

/**
 * 我——我的动态——更新了文集
 * 
 */
public class TemplatePersonalDynamicAlbumSetUpdateView extends LinearLayout
		implements TopicFragmentData, TypeFaceInterface {

	/** 更新操作说明 **/
	private TextView tvOptionAndType;
	/** 更新时间 **/
	private TextView tvTime;
	/** 文集标题 **/
	private TextView tvTitle;
	/** 文集中的文章数量 **/
	private TextView tvCount;
	/** 文集封面 **/
	private ImageView iv;
	/** 手指点击删除某一条[动态] **/
	private TextView dynamicDelete;

	/** context **/
	private Context mContext;

	/**
	 * Each constructor keeps the context. The delete handler later casts it to FragmentActivity,
	 * so the view must be created with such an activity.
	 */
	public TemplatePersonalDynamicAlbumSetUpdateView(Context context) {
		super(context);
		mContext = context;
	}

	public TemplatePersonalDynamicAlbumSetUpdateView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TemplatePersonalDynamicAlbumSetUpdateView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview the id lookup is skipped, so every field stays null.
		if (isInEditMode()) {
			return;
		}
		loadTemplateDynamicCommentViewId();
	}

	/**
	 * 渲染ViewID
	 */
	private void loadTemplateDynamicCommentViewId() {
		// Each id must exist in the inflated layout. A missing one leaves its field null, and
		// getData dereferences all of these fields without checking.
		tvOptionAndType = (TextView) findViewById(R.id.tv_community_track_article_collection_item_option_and_type);
		tvTime = (TextView) findViewById(R.id.tv_community_track_article_collection_item_time);
		tvTitle = (TextView) findViewById(R.id.tv_community_track_article_collection_item_title);
		tvCount = (TextView) findViewById(R.id.tv_community_track_article_collection_item_count);
		iv = (ImageView) findViewById(R.id.iv_community_track_article_collection_item_img);
		dynamicDelete = (TextView) findViewById(R.id.dynamic_delete);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object object, int position, final int mPosition) {

		// Wrong or null input returns before any view is touched, so the row keeps whatever it
		// showed from its last successful bind.
		if (mContext == null || object == null
				|| !(object instanceof PersonalDynamicItem)) {
			return;
		}

		PersonalDynamicItem dynamicItem = (PersonalDynamicItem) object;

		final int dynamicId = dynamicItem.getDynamicId();
		dynamicItem.getDynamicType();
		long dynamicTimestamp = dynamicItem.getTimestamp();
		PersonalDynamicArticleUpdateBean dynamicBean = dynamicItem
				.getMyDynamic();

		// A missing payload also leaves the views unchanged.
		if (dynamicBean == null) {
			return;
		}

		/** 如果是自已的动态 就显示删除 如果是关注的新建文集，只显示更新 **/
		if (dynamicBean.getUid() == Login.getLoginId(mContext)) {
			dynamicDelete.setVisibility(View.VISIBLE);
			// Delete happens on release, not click: ACTION_UP opens the dialog only when the finger
			// moved less than 20 px on x and y since ACTION_DOWN.
			dynamicDelete.setOnTouchListener(new View.OnTouchListener() {
				// These coordinates belong to this listener alone. Each bind installs a fresh
				// listener, so a rebound row never keeps an older item's dynamicId or position.
				float deleteX;
				float deleteY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteX = event.getRawX();
						deleteY = event.getRawY();

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Raw coordinates are relative to the screen. For example, a down at
						// (100,200) and an up at (115,210) differ by 15 and 10, so the dialog
						// opens. An up at (125,200) differs by 25 on x, so nothing happens.
						if (Math.abs(event.getRawX() - deleteX) < 20.0F
								&& Math.abs(event.getRawY() - deleteY) < 20.0F) {
							// The cast throws ClassCastException if the context is not a
							// FragmentActivity.
							FragmentManager manager = ((FragmentActivity) mContext)
									.getSupportFragmentManager();
							// The dialog receives mPosition, the third getData argument, not
							// position, along with the id captured at bind time.
							RecordSetDialog.newInstance()
									.showView(
											manager,
											RecordSetDialog.DELETE_DYNAMIC_DIALOG,
											getResources()
													.getString(
															R.string.delete_dynamic_message_str),
											dynamicId, mPosition, null, null);
						}
					}

					// Every event is consumed, including moves and cancels, so the whole gesture
					// stays with this listener.
					return true;
				}
			});
		} else {
			// Rebinding the same view for another user's entry must hide a delete control that an
			// earlier bind showed.
			dynamicDelete.setVisibility(View.GONE);
		}

		String dynamicMessage = dynamicBean.getDynamicMessage();
		// An empty server message falls back to the fixed label.
		if (!StringUtil.isEmpty(dynamicMessage)) {
			tvOptionAndType.setText(dynamicMessage);
		} else {
			tvOptionAndType.setText("更新了文集");
		}

		tvTime.setText(DateUtil.formatDynamicTime(dynamicTimestamp));
		tvTitle.setText(dynamicBean.getTitle());
		// The count is shown as plain decimal text, for example 7 becomes "7".
		tvCount.setText(Integer.toString(dynamicBean.getCount()));

		// The cover is requested at 108 by 144 dp, converted to pixels, which gives a 3:4
		// portrait.
		int actualWidth = AndroidUtil.dip2px(mContext, 108.0F);
		int actualHeight = AndroidUtil.dip2px(mContext, 144.0F);
		GlideUtil.loadImage(mContext, dynamicBean.getImg(), 0, 0, iv,
				actualWidth, actualHeight, null);
	}

	@Override
	public void setTypeFace(Typeface tf) {
		// A call made before inflation, or with a null typeface, is ignored.
		if (tvTitle != null && tf != null) {
			tvTitle.setTypeface(tf);
		}
	}

	/**
	 * This row is bound only through the positional overload, so this one and the next do nothing.
	 */
	@Override
	public void getData(Object object, Bundle argument, LayoutInflater aflater,
			String fragmentID) {

	}

	@Override
	public void getData(Object object, ArticleCommentBar mArticleCommentBar,
			XListView mListView, int commentNum, int dynamicId,
			boolean isComment, int serverDataCount, int type) {

	}
}
