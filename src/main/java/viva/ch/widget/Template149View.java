/*
 * Binds a topic item into a row that shows its title, with a read state and an optional hot count,
 * up to three equally sized cover images, and an optional strip of recommending users that opens a
 * user list when tapped. The child views are looked up once in onFinishInflate and kept in fields,
 * so the binding getData(Object, Bundle, LayoutInflater, String) may only run after inflation.
 * Each bind recomputes the column size from resources and screen width and stores it in the size
 * fields before laying out the covers. The other two getData overloads do nothing.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.UserListActivity;
import viva.ch.bean.LikeUserImg;
import viva.ch.bean.UserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

/**
 * 热点文章列表热点文章的展示
 */
public class Template149View extends LinearLayout implements
		TopicFragmentData {
	/**
	 * Context captured by every constructor; getData returns early without binding anything when
	 * it is null.
	 */
	Context mContext;
	ImageView coverone, covertwo, coverthree;
	TextView hot, tv, tvNum;
	RelativeLayout relaCover;
	TopicTitleTextView title;
	TextView makeTop;
	ImageView hotString;
	ViewGroup sub_Hot, relaUser;
	CircularImage img1, img2, img3, img4;

	/**
	 * Recomputed on every bind: total horizontal margin, then the width and height of one cover
	 * column.
	 */
	int mLayoutMargin, mCloWidth, mCloHeight;

	public Template149View(Context context) {
		super(context);
		mContext = context;
	}

	public Template149View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Template149View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * Caches every child view used by getData; a layout missing one of these ids leaves its field
	 * null and makes the later bind throw.
	 */
	void loadTemplate149ViewId() {
		relaCover = (RelativeLayout) findViewById(R.id.template149_linearlayout);
		title = (TopicTitleTextView) findViewById(R.id.template149_textview);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		makeTop = (TextView) findViewById(R.id.template_make_top);
		sub_Hot = (ViewGroup) findViewById(R.id.template149_subcom);
		coverone = (ImageView) findViewById(R.id.template149_imageone);
		covertwo = (ImageView) findViewById(R.id.template149_imagetwo);
		coverthree = (ImageView) findViewById(R.id.template149_imagethree);
		// 加入喜欢的图
		relaUser = (ViewGroup) findViewById(R.id.template149_user_rela);
		img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
		img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
		img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
		img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
		tvNum = (TextView) findViewById(R.id.tem146_user_num);
		tv = (TextView) findViewById(R.id.tem146_user_text);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skips the lookup in the layout editor preview, where the ids are not needed.
		if (isInEditMode())
			return;
		loadTemplate149ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the root view's listeners on detach so they do not keep running after the row
		// leaves the window.
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();

	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String deviceID) {
		// Any data that is not a TopicItem is ignored silently, leaving the row as it was last
		// bound.
		if (mContext == null || data == null || !(data instanceof TopicItem))
			return;
		Resources resources = mContext.getResources();
		int rowMargin = (int) resources
				.getDimension(R.dimen.magazine_row_left_margin);
		int listMargin = (int) resources
				.getDimension(R.dimen.magazine_list_margin);
		// Three row margins plus one list margin make up the horizontal space that the three
		// covers cannot use.
		mLayoutMargin = rowMargin * 3 + listMargin;

		int screenWidth = resources.getDisplayMetrics().widthPixels;
		mCloWidth = (screenWidth - mLayoutMargin) / 3;
		// With a 1080-pixel screen, rowMargin 10 and listMargin 20, mLayoutMargin is 50, the width
		// is (1080 - 50) / 3 = 343 and the height is 343 * 67 / 106 = 216 after integer division,
		// giving a 106:67 aspect.
		mCloHeight = mCloWidth * 67 / 106;

		final TopicItem topicItem = (TopicItem) data;
		title.setText(topicItem.getTitle());
		// The hot count appears only when both the hot value and the time are positive; otherwise
		// the whole hot group is hidden.
		if(topicItem.getHot()>0&&topicItem.getTime()>0) {
			sub_Hot.setVisibility(VISIBLE);
			DataTools.getHotNum(hot, hotString, topicItem.getHot(), resources);
		} else
			sub_Hot.setVisibility(GONE);
		if (topicItem.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}
		// The cover block is hidden only when all three image strings are empty, and these getters
		// must not return null; if any one is present, all three slots are sized and loaded.
		if (topicItem.getImg().isEmpty()
				&& topicItem.getImage02().isEmpty()
				&& topicItem.getImage03().isEmpty())
			relaCover.setVisibility(GONE);
		else {
			relaCover.setVisibility(VISIBLE);
			RelativeLayout.LayoutParams cover = (RelativeLayout.LayoutParams) coverone
					.getLayoutParams();
			cover.width = mCloWidth;
			cover.height = mCloHeight;
			coverone.setLayoutParams(cover);
			// The size is passed to GlideUtil through the caller's bundle, so bundle must be
			// non-null here; it is cleared after the third load so these keys do not leak into the
			// caller's later use.
			bundle.putInt("width", mCloWidth);
			bundle.putInt("height", mCloHeight);
			GlideUtil.loadImage(mContext,
					topicItem.getImg(), 0.1f,
					0,coverone, bundle);

			RelativeLayout.LayoutParams covertwoParam = (RelativeLayout.LayoutParams) covertwo
					.getLayoutParams();
			covertwoParam.width = mCloWidth;
			covertwoParam.height = mCloHeight;
			covertwo.setLayoutParams(covertwoParam);

			GlideUtil.loadImage(mContext,
					topicItem.getImage02(), 0.1f, 0,
					covertwo, bundle);

			RelativeLayout.LayoutParams covet3Param = (RelativeLayout.LayoutParams) coverthree
					.getLayoutParams();
			covet3Param.width = mCloWidth;
			covet3Param.height = mCloHeight;
			coverthree.setLayoutParams(covet3Param);
			GlideUtil.loadImage(mContext,
					topicItem.getImage03(), 0.1f, 0,
					coverthree, bundle);
			bundle.clear();

		}

		UserInfo likeCount = topicItem.getUserInfo();
		// No user info or a like count of zero or less hides the whole recommender strip.
		if (likeCount == null || likeCount.getLikeCount() <= 0) {
			relaUser.setVisibility(View.GONE);
		} else {
			relaUser.setVisibility(View.VISIBLE);

			ArrayList<LikeUserImg> likeUserImgs = likeCount.getLikeUserList();
			if (likeUserImgs != null && likeUserImgs.size() > 0) {
				int count = likeUserImgs.size();
				// All three avatars are hidden first, so any slot that the loop does not reach
				// stays hidden.
				if (count > 0) {
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.GONE);
				}

				// Only the first three users get an avatar; later entries in the list are ignored.
				for (int i = 0; i < count; i++) {

					if (i == 0) {
						img1.setVisibility(View.VISIBLE);
						GlideUtil.loadUserImg(
								mContext,
								likeUserImgs.get(i).getHeadIcon(),
								1.0f, img1,
								likeUserImgs.get(i).getStatus());
					} else if (i == 1) {
						img2.setVisibility(View.VISIBLE);
						GlideUtil.loadUserImg(
								mContext,
								likeUserImgs.get(i).getHeadIcon(),
								1.0f, img2,
								likeUserImgs.get(i).getStatus());
					} else if (i == 2) {
						img3.setVisibility(View.VISIBLE);
						GlideUtil.loadUserImg(
								mContext,
								likeUserImgs.get(i).getHeadIcon(),
								1.0f, img3,
								likeUserImgs.get(i).getStatus());
					}
				}
			} else {
				img1.setVisibility(View.GONE);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
			}
			int likeCountNum = likeCount.getLikeCount();
			// A like count of 150 shows "99+", and 42 shows "42".
			if (likeCountNum > 99) {
				tvNum.setText("99+");
			} else {
				tvNum.setText(String.valueOf(likeCountNum));
			}
			// The fourth avatar depends only on the like count exceeding 3, not on how many users
			// the list holds.
			if (likeCountNum >3)
				img4.setVisibility(View.VISIBLE);
			else
				img4.setVisibility(View.GONE);
			int type;
			// User info of type 1 opens the user list as type 3; any other type opens it as type
			// 4, each with its own label.
			if (likeCount.getType() == 1) {
				tv.setText("\u4f4d\u597d\u53cb\u5411\u60a8\u63a8\u8350\u8fd9\u7bc7\u6587\u7ae0");
				type = 3;
			} else {
				type = 4;
				tv.setText("\u4f4d\u540c\u5174\u8da3\u7528\u6237\u5411\u60a8\u63a8\u8350\u8fd9\u7bc7\u6587\u7ae0");
			}
			// Copied into a final local so the anonymous listener below can capture it.
			final int userlistType =type;
			relaUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UserListActivity.invoke(mContext, userlistType,
							topicItem.getUrl() + "");
				}
			});
		}

	}

	@Override
	public void getData(Object data, int params1, int params2) {
	}

	@Override
	public void getData(Object data, ArticleCommentBar barLayout,
			XListView listView, int width, int height, boolean isSpecial,
			int listHeaderViewCount, int secondlistCount) {

	}

}
