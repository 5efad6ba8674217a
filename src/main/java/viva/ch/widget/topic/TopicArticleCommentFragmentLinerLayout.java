/*
 * Renders one entry of a comment list: the commenter's avatar, decorations, level ring and title,
 * nickname with an author badge, stamp, relative time, content with clickable mention spans, a
 * like bar, and nested reply rows with an optional "view more" footer. After inflation,
 * onFinishInflate binds the child views, and getData then fills them from a
 * CommentListNewModelItem, keeping that item and the list references for later clicks. onClick
 * either opens user-facing activities or forwards reply and footer taps to an
 * onCommentButtonListener. A like request runs on a worker thread and posts its result code to a
 * Handler. On success, the Handler changes the shared LikeInfo in place and rebuilds the like bar
 * with an animation.
 */
package viva.ch.widget.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.UserListActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.indexLib.SpannableTextView.CustomLinkMovementMethod;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.ch.meta.article.CommentListNewModel.ContentMeta;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.LikeInfo;
import viva.ch.meta.community.LikeUser;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.CircularImage;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * Gets its data through getData and reports reply, footer and like events through
 * onCommentButtonListener; it handles clicks from its own child views.
 */
public class TopicArticleCommentFragmentLinerLayout extends LinearLayout
		implements TopicFragmentData, android.view.View.OnClickListener {

	/**
	 * Top and middle decoration images around the avatar, which GlideUtil.loadUserGoods fills from
	 * the user's goods, and the stamp image.
	 */
	private ImageView fragment_topic_article_comment_upper_miter,
			fragment_topic_article_comment_middle_milter,
			fragment_topic_article_comment_img;

	private TextView fragment_topic_article_comment_title,
			fragment_topic_article_comment_time,
			fragment_topic_article_comment_content;

	private FrameLayout fragment_topic_aticle_comment_zan;

	private LinearLayout fragment_topic_article_comment_radiogroup;

	private RelativeLayout fragment_topic_article_comment_head_layout,
			fragment_topic_article_comment_relativelayout;

	private MasterTextView fragment_topic_article_comment_mastertextview;

	private CircleProgressBar fragment_topic_article_comment_experience;

	private CircularImage headicon;

	/**
	 * Item bound by the latest getData call. A later call whose obj is not a
	 * CommentListNewModelItem keeps this value, and every click handler reads it.
	 */
	private CommentListNewModelItem mData = null;

	/**
	 * Only a non-null argument to getData overwrites this. Reply taps on rows and the reply button
	 * do nothing while it is null.
	 */
	private ArticleCommentBar mBar = null;

	private XListView mScrollview = null;

	/**
	 * Static, so all instances share one value. The reply button sets it to the tapped button's
	 * screen y minus half the configured height, e.g. 1500 - 1920/2 = 540.
	 */
	static int scrollY;

	/**
	 * Stays null in the layout editor, which makes initZan and addComment return early.
	 */
	private LayoutInflater inflayout = null;

	/**
	 * Holds the layout of the most recently added reply row; hideComment treats a non-null value
	 * as "at least one reply row was built".
	 */
	private RelativeLayout community_square_tacomment_layout;

	private ImageView fragment_topic_article_comment_hint;

	private onCommentButtonListener onCommentButton;

	/**
	 * Set to 2 by reply-button and content taps, and passed unchanged with footer taps, so a
	 * footer tapped first sends 0.
	 */
	int grade;
	/**
	 * Copied from mData.getPosition() on each reply or content tap and sent to the listener; the
	 * reply button also scrolls to this position plus one.
	 */
	private int mPosition;



	/**
	 * Only the XML-inflation constructor exists, so instances come from a layout file, and child
	 * views are bound later in onFinishInflate.
	 */
	public TopicArticleCommentFragmentLinerLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before getData, which dereferences every field found here. The head layout's
	 * listener opens the commenter's profile through onClick.
	 */
	public void autoLoad_fragment_topic_article_comment() {
		fragment_topic_article_comment_relativelayout = (RelativeLayout) findViewById(R.id.fragment_topic_article_comment_relativelayout);

		fragment_topic_article_comment_title = (TextView) findViewById(R.id.fragment_topic_article_comment_title);
		fragment_topic_article_comment_hint = (ImageView) findViewById(R.id.fragment_topic_article_comment_hint);
		fragment_topic_article_comment_time = (TextView) findViewById(R.id.fragment_topic_article_comment_time);
		fragment_topic_article_comment_img = (ImageView) findViewById(R.id.fragment_topic_article_comment_img);
		fragment_topic_article_comment_content = (TextView) findViewById(R.id.fragment_topic_article_comment_content);

		fragment_topic_aticle_comment_zan = (FrameLayout) findViewById(R.id.fragment_topic_aticle_comment_zan);

		fragment_topic_article_comment_radiogroup = (LinearLayout) findViewById(R.id.fragment_topic_article_comment_radiogroup);

		fragment_topic_article_comment_head_layout = (RelativeLayout) findViewById(R.id.fragment_topic_article_comment_head_layout);

		fragment_topic_article_comment_upper_miter = (ImageView) findViewById(R.id.fragment_topic_article_comment_upper_miter);

		fragment_topic_article_comment_middle_milter = (ImageView) findViewById(R.id.fragment_topic_article_comment_middle_milter);

		fragment_topic_article_comment_mastertextview = (MasterTextView) findViewById(R.id.fragment_topic_article_comment_mastertextview);

		fragment_topic_article_comment_experience = (CircleProgressBar) findViewById(R.id.fragment_topic_article_comment_experience);

		headicon = (CircularImage) findViewById(R.id.fragment_topic_article_comment_icon);
		
		fragment_topic_article_comment_head_layout.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview, binding is skipped, so all view fields stay null.
		if (isInEditMode()) {
			return;
		}
		inflayout = LayoutInflater.from(getContext());
		autoLoad_fragment_topic_article_comment();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Adds no cleanup, so a like result still reaches the Handler after the view leaves the
		// window.
		super.onDetachedFromWindow();

	}

	// 展示评赞
	private void initZan(LikeInfo likeInfo, boolean zanAnimation) {
		fragment_topic_aticle_comment_zan.removeAllViews();
		if (inflayout == null) {
			return;
		}
		View view = inflayout.inflate(
				R.layout.fragment_topic_article_zan, null,
				false);
		CircularImage fragment_topic_article_zan_imgone = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgone);
		CircularImage fragment_topic_article_zan_imgtwo = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgtwo);
		CircularImage fragment_topic_article_zan_imgthree = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgthree);
		fragment_topic_article_zan_imgone.setOnClickListener(this);
		fragment_topic_article_zan_imgtwo.setOnClickListener(this);
		fragment_topic_article_zan_imgthree.setOnClickListener(this);

		ImageView fragment_topic_article_zan_button = (ImageView) view
				.findViewById(R.id.fragment_topic_article_zan_button);
		TextView fragment_topic_article_zan_text = (TextView) view
				.findViewById(R.id.fragment_topic_article_zan_text);
		ImageView fragment_topic_article_zan_comment_button = (ImageView) view
				.findViewById(R.id.fragment_topic_article_zan_comment_button);

		fragment_topic_article_zan_button.setOnClickListener(this);
		fragment_topic_article_zan_comment_button.setOnClickListener(this);
        fragment_topic_article_zan_text.setOnClickListener(this);
		// getData hides this container for the last item, so a recycled view that was hidden is
		// shown again here.
		if (!fragment_topic_aticle_comment_zan.isShown()) {
			fragment_topic_aticle_comment_zan.setVisibility(View.VISIBLE);
		}
		fragment_topic_aticle_comment_zan.addView(view);

		// With no LikeInfo, the freshly inflated bar keeps its layout defaults.
		if (likeInfo == null)
			return;

		Context context = getContext();
		if (context == null) {
			return;
		}
		// The animated path is taken only after a successful like. It locks the button and tells
		// the listener with zanButton(1); otherwise an already-liked item just gets the locked,
		// liked look.
		if (zanAnimation) {
			fragment_topic_article_zan_button.setEnabled(false);
			fragment_topic_article_zan_button
					.setBackgroundResource(R.drawable.comment_zan_button);

			Animation comment_zan_button = AnimationUtils.loadAnimation(
					context, R.anim.comment_zan_button);
			comment_zan_button.setFillBefore(true);
			fragment_topic_article_zan_button
					.setAnimation(comment_zan_button);
			comment_zan_button.start();
			if (onCommentButton != null) {
				onCommentButton.zanButton(1);
			}
		} else if (likeInfo.getLiked()) {
			fragment_topic_article_zan_button.setEnabled(false);
			fragment_topic_article_zan_button
					.setBackgroundResource(R.drawable.comment_zan_button);
		}

		// A zero count hides the text entirely rather than showing "0人赞过".
		if (likeInfo.getLikeCount() == 0) {
			fragment_topic_article_zan_text.setVisibility(View.GONE);

		} else {

			int count = likeInfo.getLikeCount();
			String desc = "";
			// Shows counts of 10000 and up in units of 万 with one decimal, rounding the tenths
			// digit up and capping it at 9. For example, 12345 has remainder 2345, which rounds up
			// to 3, so "1.3万". 19500 has remainder 9500 ≥ 9000, so "1.9万". 10000 has remainder 0,
			// so "1.0万".
			if (count >= 10000) {
				int rmd = count % 10000;
				if (rmd >= 9000) {
					desc = count / 10000 + ".9万";
				} else {
					desc = count / 10000 + "." + ((rmd + 999) / 1000) + "万";
				}
			} else if (count < 10000) {
				// Counts below 10000 are shown as the plain number, e.g. 356 becomes "356人赞过".
				desc = count + "";
			}

			fragment_topic_article_zan_text.setText(desc + "人赞过");
		}

		List<LikeUser> zanList = likeInfo.getLikeUser();
		if (zanList == null || zanList.size() <= 0) {
			fragment_topic_article_zan_imgone.setVisibility(View.GONE);
			fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
			fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
			return;
		}
		int size = zanList.size();
		// All three avatars are hidden first, and then one is revealed per liker. Only the first
		// three entries are used, so a list of 5 shows three avatars and a list of 1 shows only
		// the first.
		fragment_topic_article_zan_imgone.setVisibility(View.GONE);
		fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
		fragment_topic_article_zan_imgthree.setVisibility(View.GONE);

		for (int i = 0; i < size; i++) {
			if (i == 0) {
				fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
				GlideUtil.loadUserImg(getContext(),
						zanList.get(i).getHeadIcon(), 1,
						fragment_topic_article_zan_imgone, zanList.get(i)
								.getStatus());
			} else if (i == 1) {
				fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
				GlideUtil.loadUserImg(getContext(),
						zanList.get(i).getHeadIcon(), 1,
						fragment_topic_article_zan_imgtwo, zanList.get(i)
								.getStatus());
			} else if (i == 2) {
				fragment_topic_article_zan_imgthree
						.setVisibility(View.VISIBLE);
				GlideUtil.loadUserImg(getContext(),
						zanList.get(i).getHeadIcon(), 1,
						fragment_topic_article_zan_imgthree, zanList.get(i)
								.getStatus());
			}
		}
	}

	/**
	 * Adds one reply row to the reply container. The row receives the whole reply list and the
	 * parent item, and it is told its index pos.
	 */
	private void addComment(CommentList commentList, int total, final int pos) {
		Context context = getContext();
		if (context == null)
			return;
		if (inflayout == null)
			return;
		CommentLineLayout fragment_topic_article_comment = (CommentLineLayout) inflayout.inflate(R.layout.community_square_listview_three, null);
		fragment_topic_article_comment.setCommentList(mData.getCommunityCommentInfo().getCommentList());
		fragment_topic_article_comment.setCommentListNewModelItem(mData);
		fragment_topic_article_comment.getData(commentList, -1, pos);

		community_square_tacomment_layout = (RelativeLayout) fragment_topic_article_comment.findViewById(R.id.community_square_tacomment_layout);
		// Padding is in raw pixels, not dp.
		community_square_tacomment_layout.setPadding(10, 10, 10, 0);
		// Only the first reply row shows the community_square_tacomment_view child; later rows
		// hide it.
		if (pos == 0) {
		fragment_topic_article_comment.findViewById(R.id.community_square_tacomment_view).setVisibility(View.VISIBLE);
		}else{
			fragment_topic_article_comment.findViewById(R.id.community_square_tacomment_view).setVisibility(View.GONE);
		}
		community_square_tacomment_layout.setOnClickListener(this);
		// This listener replaces the one set on the line before, so taps on a reply row go here
		// rather than to onClick.
		community_square_tacomment_layout.setOnClickListener(new OnClickListener() {

			@Override
					public void onClick(View v) {
							// Forwards grade 3, the row index, and the nickname of the reply at
							// that index, read again from the item's reply list. It also updates
							// mPosition to the parent item's position.
							if (mBar != null) {
								if (onCommentButton != null) {
									String nickName = mData.getCommunityCommentInfo()
											.getCommentList().get(pos).getNickName();
									mPosition = mData.getPosition();


									onCommentButton.CommentButtonListener(v.getId(), mData, 3,
											fragment_topic_article_comment_radiogroup, pos, nickName, mPosition);
								}
							}
			
					}
				});
		fragment_topic_article_comment_radiogroup
				.addView(fragment_topic_article_comment);

	}

	/**
	 * Binds the entire row from obj. uid and commentType decide the author badge, and isLastItem
	 * hides the like bar and replies. what and arg1 are not read here. A null obj with no earlier
	 * item returns before touching any view.
	 */
	@SuppressLint("ResourceType")
	@Override
	public void getData(Object obj, ArticleCommentBar mBars,
			XListView mScrollviews, int what, int arg1, boolean isLastItem,
			int uid, int commentType) {
		if (obj != null && obj instanceof CommentListNewModelItem) {
			mData = (CommentListNewModelItem) obj;
		}
		if (mData == null)
			return;
		if (mBars != null) {
			mBar = mBars;
		}
		if (mScrollviews != null) {
			mScrollview = mScrollviews;
		}

		CommunityUserModel user = mData.getCommunityUser();

		// 评论人头像的获取
		if (getContext() != null) {
			GlideUtil.loadUserImg(getContext(), user.getHeadIcon(), 1, headicon,
					user.getStatus());
			GlideUtil.loadUserGoods(getContext(), user.getGoods(),
					fragment_topic_article_comment_upper_miter,
					fragment_topic_article_comment_middle_milter);
		}

		setCircleProgress(fragment_topic_article_comment_mastertextview,
				fragment_topic_article_comment_experience, user);
		// 评论人昵称的获取
		if (!TextUtils.isEmpty(user.getNickName())) {
			if (!fragment_topic_article_comment_title.isShown()) {
				fragment_topic_article_comment_title
						.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_title.setText(user.getNickName());
			fragment_topic_article_comment_title.setOnClickListener(this);
			// The badge appears only when the commenter's uid equals the passed uid and
			// commentType is 0. A background resource of 0 clears any badge left from an earlier
			// binding.
			if (user.getUid() == uid && commentType == 0) {
				// 楼主
				fragment_topic_article_comment_hint
						.setBackgroundResource(R.drawable.topic_author_day);
			} else {
				fragment_topic_article_comment_hint.setBackgroundResource(0);
			}

		} else {
			fragment_topic_article_comment_title.setVisibility(View.GONE);
		}

		// setCommentStamp maps the stamp to a drawable resource, and 0 means no stamp, which hides
		// the image.
		if (CommonUtils.setCommentStamp(mData.getStamp()) != 0) {
			if (!fragment_topic_article_comment_img.isShown()) {
				fragment_topic_article_comment_img.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_img
					.setBackgroundResource(CommonUtils
							.setCommentStamp(mData.getStamp()));
		} else {
			fragment_topic_article_comment_img.setVisibility(View.GONE);
		}
		// 评论创建时间的获取

		if (!TextUtils.isEmpty(DateUtil.getDistanceTime(mData.getCreatedAt())))
			fragment_topic_article_comment_time.setText(DateUtil
					.getDistanceTime(mData.getCreatedAt()));
		// 设置评论内容
		if (!TextUtils.isEmpty(mData.getContent())) {
			List<ContentMeta> contentMetaList = mData.getContentMeta();

			if (contentMetaList != null && contentMetaList.size() > 0) {
				SpannableString spanText = new SpannableString(
						mData.getContent());
				Log.d("SpannableString", spanText);
				int length = spanText.length();

				// endIndex is inclusive, so one is added for the exclusive span end. For example,
				// start 0 and endIndex 4 color characters 0 to 4. Spans that run past the text are
				// skipped: with a length of 10, endIndex 10 gives end 11 and is dropped.
				for (ContentMeta contentMeta : contentMetaList) {
					int start = contentMeta.getStartIndex();
					int end = contentMeta.getEndIndex() + 1;

					if (start > length || end > length)
						continue;

					spanText.setSpan(
							new CommentClickableSpan(contentMeta, Color.parseColor("#2C7CC6")),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				fragment_topic_article_comment_content
						.setHighlightColor(Color.TRANSPARENT); // 去除点击事件后的高亮背景
				// ClickableSpan only receives taps when the TextView has a link movement method.
				fragment_topic_article_comment_content
						.setMovementMethod(CustomLinkMovementMethod
								.getInstance());
				fragment_topic_article_comment_content.setText(spanText);
			} else {
				fragment_topic_article_comment_content.setText(mData
						.getContent());
			}

			// The listener is attached only when content is present. A tap outside a span is
			// treated like the reply button.
			fragment_topic_article_comment_content.setOnClickListener(this);
		} else {
			fragment_topic_article_comment_content.setText("");

		}

		// The last item shows neither the like bar nor replies.
		if (!isLastItem) {
			initZan(mData.getLikeInfo(), false);
		} else {
			fragment_topic_aticle_comment_zan.setVisibility(View.GONE);
		}
		if (mData.getCommunityCommentInfo() == null
				|| mData.getCommunityCommentInfo().getCommentList() == null
				|| isLastItem) {
			fragment_topic_article_comment_radiogroup.setVisibility(View.GONE);
		} else {
			if (!fragment_topic_article_comment_radiogroup.isShown()) {
				fragment_topic_article_comment_radiogroup
						.setVisibility(View.VISIBLE);
			}
			// The same view is rebound many times, so old reply rows are removed before the
			// current ones are added, or they would pile up.
			fragment_topic_article_comment_radiogroup.removeAllViews();
			List<CommentList> commentList = mData.getCommunityCommentInfo()
					.getCommentList();
			int size = commentList.size();
			int totalComment = mData.getCommunityCommentInfo()
					.getCommentCount();
			for (int i = 0; i < size; i++) {
				addComment(commentList.get(i), totalComment, i);
			}
			// The footer is added only when the total comment count exceeds 10. For example, 11
			// adds "查看11条评论" after the listed replies.
			if (totalComment > 10) {
				// 添加显示查看更多
				if (fragment_topic_article_comment_radiogroup != null) {
					View view = LayoutInflater
							.from(getContext())
							.inflate(
									R.layout.community_square_listview_five,
									null, false);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					view.findViewById(R.id.linearLayout_all).setLayoutParams(
							params);
					view.findViewById(R.id.linearLayout_all)
							.setBackgroundColor(
									Color.parseColor(CommonUtils
											.getArticleMenuThemeBackGroundColor(getContext())));
					TextView textView_all = (TextView) view
							.findViewById(R.id.textView_all);
					textView_all.setText("查看" + totalComment + "条评论");
					// Id 1 is what the footer's listener passes to CommentButtonListener, with
					// childPos -1 and a null nickname.
					view.setId(1);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (onCommentButton != null) {
								onCommentButton.CommentButtonListener(v.getId(), mData, 
										grade, fragment_topic_article_comment_radiogroup, -1, null,mPosition);
							}
						}
					});
					fragment_topic_article_comment_radiogroup.addView(view);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The liker avatars and the count text all open the list of users
		// who liked item mData.getId().
		switch (v.getId()) {
		case R.id.fragment_topic_article_zan_imgone:
		case R.id.fragment_topic_article_zan_imgtwo:
		case R.id.fragment_topic_article_zan_imgthree:
		case R.id.fragment_topic_article_zan_text:
			if(getContext() == null){
				return;
			}
			UserListActivity.invoke(getContext(), UserListActivity.TYPE_LIKE /* 点赞列表 */, mData.getId());
			break;
		case R.id.fragment_topic_article_zan_comment_button:
			// The reply button acts only when the list references and the item are set. It
			// notifies the listener with the commenter's nickname and childPos -1, then records
			// scrollY and selects the list row at mPosition + 1.
			if (mBar != null && mScrollview != null && mData != null) {
				grade = 2;
				mPosition = mData.getPosition();
				if (onCommentButton != null) {
					onCommentButton.CommentButtonListener(v.getId(), mData,
							grade, fragment_topic_article_comment_radiogroup,
							-1,  mData.getCommunityUser().getNickName(),
							mPosition);
				}
				int[] ss = new int[2];
				v.getLocationOnScreen(ss);
				scrollY = ss[1] - VivaApplication.config.getHeight() / 2;
				mScrollview.setSelection(mPosition + 1);
			}
			break;
		case R.id.fragment_topic_article_zan_button:
			// Without a network, only a toast is shown. With one, a request is sent only if the
			// item is not yet liked, and the button does not change until the server answers.
			if (!NetworkUtil.isNetConnected(getContext())) {
				ToastUtils.instance().showTextToast(
						getResources().getString(R.string.network_not_available));
			} else {
				LikeInfo likeInfo = mData.getLikeInfo();
				if (likeInfo != null) {
					if (!likeInfo.getLiked()) {
						 topicLike();
					}
				}
			}
			break;
		// The head area and the nickname both open the commenter's personal page.
		case R.id.fragment_topic_article_comment_head_layout:
		case R.id.fragment_topic_article_comment_title:
			if (getContext() == null) {
				return;
			}
			PersonalHomePageActivity.invoke(
					getContext(), mData.getCommunityUser().getUid(), 20);
			break;
		case R.id.fragment_topic_article_comment_content:
			// Same notification as the reply button, but without its null checks on the list
			// references and without scrolling.
			grade = 2;
			mPosition = mData.getPosition();
			if (onCommentButton != null) {
				onCommentButton.CommentButtonListener(v.getId(), mData,
						grade, fragment_topic_article_comment_radiogroup,
						-1,  mData.getCommunityUser().getNickName(),
						mPosition);
			}
			break;

		}
	}

	/**
	 * Runs the network like off the calling thread. The result code goes into msg.what and the
	 * bundle tags the action "zan", so the Handler can update the UI on its own thread.
	 */
	private void topicLike() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mData != null) {
					Result<Boolean> result = new HttpHelper()
							.subLike(mData.getId());

					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("actionName", "zan");
					msg.setData(bundle);
					msg.what = result.getCode();
					mHanlder.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor during construction, so it runs on the Looper of
	 * the thread that built the view.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only result code 0 counts as success; any other code is dropped without feedback.
			if (msg.what == 0 && mData != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String actionName = bundle.getString("actionName");
					if (!TextUtils.isEmpty(actionName)) {
						if (actionName.equals("zan")) {
							LikeInfo likeInfo = mData.getLikeInfo();
							setLikeImg(likeInfo);
						}
					}
				}
			}

			super.handleMessage(msg);
		}
	};

	// 点赞
	private void setLikeImg(LikeInfo likeInfo) {

		// An already-liked item is left alone, so a duplicate result cannot count the like twice.
		if (likeInfo == null || likeInfo.getLiked()) {
			return;
		}
		Context context = getContext();
		if (context == null) {
			return;
		}
		// The current user comes from the local user table by login id; if no record is found,
		// nothing changes.
		int id = Login.getLoginId(context);
		UserInfoModel currentuser = DAOFactory.getUserDAO().getUser(id);
		if (currentuser == null) {
			return;
		}
		// Both branches change the shared LikeInfo in place: the count goes up by one, liked
		// becomes true, and the current user is put first so their avatar shows first. They differ
		// only in the avatar source. For example, 9999 likes becomes 10000 and shows "1.0万人赞过".
		if (!TextUtils.isEmpty(currentuser.getUser_image())) {
			likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
			likeInfo.setLiked(true);
			LikeUser likeUser = new LikeUser();
			likeUser.setHeadIcon(currentuser.getUser_image());
			likeUser.setUid(id);
			likeUser.setStatus(currentuser.getUser_type());
			likeInfo.getLikeUser().add(0, likeUser);

			initZan(mData.getLikeInfo(), true);
		} else {
			likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
			likeInfo.setLiked(true);
			LikeUser likeUser = new LikeUser();
			likeUser.setHeadIcon("");
			likeUser.setUid(id);
			likeUser.setStatus(currentuser.getUser_type());
			likeInfo.getLikeUser().add(0, likeUser);
			initZan(mData.getLikeInfo(), true);
		}

	}

	/**
	 * Chooses the title text and the ring style from the user's status and level.
	 */
	private void setCircleProgress(MasterTextView masterText,
			CircleProgressBar circleProgress, CommunityUserModel user) {

		if (!TextUtils.isEmpty(user.getTitle())) {
			masterText.setText(user.getTitle());
			masterText.setVisibility(View.VISIBLE);
		} else {
			// With no title, a status of 1 or less gets a fixed label, and higher statuses hide
			// the label.
			if (user.getStatus() <= 1) {
				masterText.setText("畅读达人");
				masterText.setVisibility(View.VISIBLE);
			} else {
				masterText.setVisibility(View.GONE);
			}
		}

		// A status of 1 or less gets a ring at 50 with the value true and a text progress of -1.
		// Higher statuses color both the ring and the text by level through
		// CommonUtils.getCurColor.
		if (user.getStatus() <= 1) {
			circleProgress.setCircleProgress(50, true);
			masterText.setProgressNotUi(-1);
		} else {
			circleProgress.setSignleColor(
					CommonUtils.getCurColor(user.getLvl()), false);
			masterText.setProgressNotUi(CommonUtils.getCurColor(user.getLvl()));
		}
	}

	/**
	 * Colored, non-underlined span for a mention inside comment content. A color of 0 from the
	 * first two constructors becomes black.
	 */
	class CommentClickableSpan extends ClickableSpan {
		private Object obj;
		private int textColor;
		private ContentMeta contentMeta;
		public CommentClickableSpan(Object obj, int textColor) {
			this.obj = obj;
			this.textColor = textColor;
			if(this.textColor == 0){
				this.textColor = Color.BLACK;
			}
		}
		public CommentClickableSpan(ContentMeta contentMeta, int textColor) {
			this.contentMeta = contentMeta;
			this.textColor = textColor;
			if(this.textColor == 0){
				this.textColor = Color.BLACK;
			}
		}

		public CommentClickableSpan(Object obj) {
			this.obj = obj;
			this.textColor = Color.BLUE;
		}

		@Override
		public void onClick(View widget) {

			// Reads the uid only from contentMeta, which only the ContentMeta constructor sets;
			// getData uses that constructor.
			int uid = (int) contentMeta.getUid();
			PersonalHomePageActivity.invoke(getContext(), uid, 20);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(textColor);
			ds.setUnderlineText(false); // 设置下划线
		}
	}

	public void hideComment() {

		// Hides the reply container only if a reply row was built at some point in this view's
		// life.
		if (community_square_tacomment_layout != null) {
			fragment_topic_article_comment_radiogroup.setVisibility(View.GONE);
		}

	}

	/**
	 * Reapplies the theme background to each child of the reply container. Reply rows use their
	 * own setBackGround, and any RelativeLayout child is colored directly.
	 */
	public void setBackGround() {
		if (fragment_topic_article_comment_radiogroup != null
				&& fragment_topic_article_comment_radiogroup.getChildCount() > 0) {
			for (int i = 0; i < fragment_topic_article_comment_radiogroup
					.getChildCount(); i++) {
				final View curView = fragment_topic_article_comment_radiogroup
						.getChildAt(i);
				if (curView != null && curView instanceof CommentLineLayout) {
					((CommentLineLayout) curView).setBackGround(Color
							.parseColor(CommonUtils
									.getArticleMenuThemeBackGroundColor(getContext())));
				} else if (curView != null && curView instanceof RelativeLayout) {
					((RelativeLayout) curView)
							.setBackgroundColor(Color
									.parseColor(CommonUtils
											.getArticleMenuThemeBackGroundColor(getContext())));

				}
			}
		}
	}

	/**
	 * Empty implementations of the other TopicFragmentData overloads; this view only uses the
	 * eight-argument getData.
	 */
	@Override
	public void getData(Object obj, int what, int arg1) {

	}

	@Override
	public void getData(Object obj, Bundle savedInstanceState,
			LayoutInflater inflayout, String articleid) {

	}

	/**
	 * May be null; every call site checks the listener before using it.
	 */
	public void setonCommentButtonListener(onCommentButtonListener onCommentButton) {
		this.onCommentButton = onCommentButton;
	}

	/**
	 * The first callback receives the tapped view's id (1 for the footer), the bound item, the
	 * grade, the reply container, the reply index or -1, the nickname (null for the footer), and
	 * the item position. zanButton gets 1 after a successful like.
	 */
	public interface onCommentButtonListener {
		public void CommentButtonListener(int id, CommentListNewModelItem pos,
				int grade, LinearLayout radiogroup, int childPos,
				String nickName, int mPosition);

		public void zanButton(int zan);
	}

}
