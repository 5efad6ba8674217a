/*
 * Row view for an article publish-or-update entry in the personal dynamic feed. onFinishInflate
 * resolves the child views, and the positional getData fills them from a PersonalDynamicItem. The
 * label is built from the payload's option code, and the time, title and a square cover are also
 * set. For the logged-in user's own entries, a delete control opens a RecordSetDialog carrying the
 * entry's id and list position. The other getData overloads are empty.
 */
package viva.ch.mine.template;

import android.content.Context;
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
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.util.AndroidUtil;
import viva.ch.util.DateUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.XListView;

/**
 * 我——我的动态——更新了文章
 * 
 */
public class TemplatePersonalDynamicArticleUpdateView extends LinearLayout
		implements TopicFragmentData {

	/** 发布 **/
	private static final int OPTION_RELEASE = 2;

	/** 更新了 或 发布了 **/
	private TextView tvOptionAndType;
	/** 创建、更新 时间 **/
	private TextView tvTime;
	/** 文章标题 **/
	private TextView tvTitle;
	/** 文章封面 **/
	private ImageView iv;
	/** 手指点击删除某一条[动态] **/
	private TextView dynamicDelete;
	/** context **/
	private Context mContext;

	/**
	 * Each constructor keeps the context. The delete handler casts it to FragmentActivity, so an
	 * activity context is required.
	 */
	public TemplatePersonalDynamicArticleUpdateView(Context context) {
		super(context);
		mContext = context;
	}

	public TemplatePersonalDynamicArticleUpdateView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TemplatePersonalDynamicArticleUpdateView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The preview editor skips the lookup, so the fields stay null.
		if (isInEditMode()) {
			return;
		}
		loadTemplateDynamicCommentViewId();
	}

	/**
	 * 渲染ViewID
	 */
	private void loadTemplateDynamicCommentViewId() {
		// getData uses all of these fields without null checks, so each id must exist in the
		// layout.
		tvOptionAndType = (TextView) findViewById(R.id.tv_community_track_article_item_option_and_type);
		tvTime = (TextView) findViewById(R.id.tv_community_track_article_item_time);
		tvTitle = (TextView) findViewById(R.id.tv_community_track_article_item_title);
		iv = (ImageView) findViewById(R.id.iv_community_track_article_item_img);
		dynamicDelete = (TextView) findViewById(R.id.dynamic_delete);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object object, int position, final int mPosition) {

		// Rejected input leaves the views exactly as the previous bind set them.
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

		if (dynamicBean == null) {
			return;
		}

		/** 如果是自已的动态 就显示删除 如果是关注的新建文集，只显示更新 **/
		if (dynamicBean.getUid() == Login.getLoginId(mContext)) {
			dynamicDelete.setVisibility(View.VISIBLE);
			// Each bind replaces the listener, so its stored down position and captured id belong
			// only to the current item.
			dynamicDelete.setOnTouchListener(new View.OnTouchListener() {
				float deleteX;
				float deleteY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// ACTION_UP opens the dialog only when the finger moved less than 20 px on x and
					// y since ACTION_DOWN.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Unlike raw coordinates, these are relative to the view. For example, a
						// down at (10,10) and an up at (29,5) pass, while an up at (31,10) does
						// not.
						deleteX = event.getX();
						deleteY = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						if (Math.abs(event.getX() - deleteX) < 20.0F
								&& Math.abs(event.getY() - deleteY) < 20.0F) {
							// A non-FragmentActivity context makes this cast throw
							// ClassCastException.
							FragmentManager manager = ((FragmentActivity) mContext)
									.getSupportFragmentManager();
							// mPosition, not position, tells the dialog which list row the entry
							// occupies.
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

					// Consuming every event keeps the full gesture, moves included, on this
					// listener.
					return true;
				}
			});
		} else {
			// Hiding the control on rebind stops another user's entry from showing a control left
			// visible by an earlier bind.
			dynamicDelete.setVisibility(View.GONE);
		}

		// Option 2 yields "发布了文章", and any other value, such as 0 or 1, yields "更新了文章".
		int option = dynamicBean.getOption();
		String options = "更新";
		switch (option) {
		case OPTION_RELEASE:// 发布文章
			options = "发布";
			break;
		default:
			break;
		}
		// The suffix is appended after the switch so both verbs share it.
		options += "了文章";
		tvOptionAndType.setText(options);
		tvTime.setText(DateUtil.formatDynamicTime(dynamicTimestamp));
		tvTitle.setText(dynamicBean.getTitle());

		// The cover is square, 41 dp on each side converted to pixels, with the height copied from
		// the width.
		int actualWidth = AndroidUtil.dip2px(mContext, 41);
		int actualHeight = actualWidth;
		// The fourth argument here is the ic_article_cover_detault drawable, where the album-set
		// view passes 0.
		GlideUtil.loadImage(mContext, dynamicBean.getImg(), 0,
				R.drawable.ic_article_cover_detault, iv, actualWidth,
				actualHeight, null);
	}

	/**
	 * Only the positional overload binds this row, so this overload and the next are empty.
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
