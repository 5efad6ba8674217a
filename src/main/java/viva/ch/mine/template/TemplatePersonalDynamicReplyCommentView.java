/*
 * Shows one reply from a personal dynamic: the user's avatar and nickname, then the reply text
 * with clickable coloured ranges, taken from the comment list entry at childPosition.
 * onFinishInflate looks up the four child views, so getData can only bind after inflation. getData
 * fills those views and sets their click listeners, and onDetachedFromWindow clears the listeners
 * again. The ranges come from a "start:end:uid" meta string, shifted right when grade is 3 because
 * the text is then prefixed with "@name ". A tap on the text or its layout goes through
 * onclickComment to PersonalHomePageActivity.copyUserComment.
 */
package viva.ch.mine.template;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.indexLib.SpannableTextView;
import viva.ch.interface_viva.DynamicInterface;
import viva.ch.meta.CommentModel;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommunityUser;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.bean.CommentBean;
import viva.ch.mine.bean.CommentObjectBean;
import viva.ch.mine.bean.PersonalDynamicCommentBean;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CommentClickableSpan;
import viva.ch.widget.CustomCircleImageView;

/**
 * 个人动态回复评论模板view
 */
public class TemplatePersonalDynamicReplyCommentView extends LinearLayout implements DynamicInterface {

	private CustomCircleImageView  replyUserIcon;      //   头像
	private TextView               replyUserName;             // 用户名  
	private SpannableTextView      replyCommentContent;      // 评论内容
	private RelativeLayout         commentLayout;         //评论内容布局
	/**
	 * Kept from whichever constructor ran; getData does nothing while it is null.
	 */
	private Context mContext;

	public TemplatePersonalDynamicReplyCommentView(Context context) {
		super(context);
		mContext = context;
	}

	public TemplatePersonalDynamicReplyCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TemplatePersonalDynamicReplyCommentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the ids are not looked up, so the view fields stay null there.
		if (isInEditMode()) {
			return;
		}
		loadTemplateDynamicCommentViewId();
	}

	/**
	 * All four views must exist in the inflated layout, because getData and onDetachedFromWindow
	 * call them without null checks.
	 */
	private void loadTemplateDynamicCommentViewId() {
		replyUserIcon = (CustomCircleImageView)findViewById(R.id.reply_user_icon);
		replyUserName = (TextView)findViewById(R.id.reply_user_name);
		replyCommentContent = (SpannableTextView)findViewById(R.id.reply_comment_content);
		commentLayout = (RelativeLayout)findViewById(R.id.community_square_tacomment_layout);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes every listener that getData installed, since those anonymous listeners hold the
		// bound beans.
		setOnClickListener(null);
		replyUserIcon.setOnClickListener(null);
		replyUserName.setOnClickListener(null);
		replyCommentContent.setOnClickListener(null);
		commentLayout.setOnClickListener(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object entity, final int type, final int childPosition) {
		if (mContext == null) {
			return;
		}

		if (entity == null || !(entity instanceof PersonalDynamicCommentBean)) {
			return;
		}
		final PersonalDynamicCommentBean bean = (PersonalDynamicCommentBean) entity;
		// childPosition must be a valid index into the comment list, or get throws
		// IndexOutOfBoundsException.
		final CommentBean commentBean = bean.getCommunityCommentInfo().getCommentList().get(childPosition);
		final int userId = commentBean.getUid();
		// The login state picks the last argument to the image loader (2 logged in, 1 not) and
		// which default drawable is shown when there is no head icon.
		if (!StringUtil.isEmpty(commentBean.getHeadicon())) {
			if (LoginUtil.isLogin(mContext)) {
				GlideUtil.loadCustomUserImg(mContext, commentBean.getHeadicon(), 1.0f, replyUserIcon, 2);
			} else {
				GlideUtil.loadCustomUserImg(mContext, commentBean.getHeadicon(), 1.0f, replyUserIcon, 1);
			}
		} else {
			if (LoginUtil.isLogin(mContext)) {
				replyUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_login));
			} else {
				replyUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_unlogin));
			}
		}
		replyUserIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(mContext, userId, 20);
			}
		});
		// When the nickname is empty the text is cleared, so a reused view does not keep the
		// previous row's name.
		if (!StringUtil.isEmpty(commentBean.getNickName())) {
			replyUserName.setText(commentBean.getNickName());
		} else {
			replyUserName.setText("");
		}
		replyUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(mContext, userId, 20);
			}
		});

		// commentString is still empty here, so content is just the comment text; a null comment
		// text would become the four characters "null" through string concatenation.
		String commentString = "";
		int spanColor = Color.parseColor("#2C7CC6");
		String username = "";
		String content = commentString + commentBean.getCommentContent();
		int isRelay = commentBean.getGrade();
		// When grade is 3 this name must be non-null, because its length is read below.
		username = commentBean.getReplyName();
		int replyRelayUid = commentBean.getReplyUid();

		// 格式: "开始:结束:uid,开始:结束:uid"
		String content_meta = commentBean.getContentMeta();
		List<CommentListNewModel.ContentMeta> mContentMetaList = new ArrayList<CommentListNewModel.ContentMeta>(3);
		if (!TextUtils.isEmpty(content_meta)) {
			try {
				// Entries that do not split into exactly three colon-separated parts are skipped
				// silently.
				String[] contentMetas = content_meta.split(",");
				for (String string : contentMetas) {
					String[] arr = string.split(":");
					if (arr.length == 3) {
						int startIndex;
						int endIndex;
						long uid;
						if (isRelay == 3) {
							// 内容前会加上 "@用户名 ",下标需要后移
							startIndex = Integer.parseInt(arr[0]) + username.length() + 2;
							endIndex = Integer.parseInt(arr[1]) + username.length() + 2;
							uid = Long.parseLong(arr[2]);
						} else {
							startIndex = Integer.parseInt(arr[0]);
							endIndex = Integer.parseInt(arr[1]);
							uid = Long.parseLong(arr[2]);
						}
						CommentListNewModel.ContentMeta font = new CommentListNewModel.ContentMeta(startIndex, endIndex, uid);
						mContentMetaList.add(font);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (isRelay == 3) {
			commentString = "@" + username + " ";
			// The range starts at 0 and ends at the name length; with the +1 applied below, "Ann"
			// gives 0..4, which covers "@Ann".
			CommentListNewModel.ContentMeta font = new CommentListNewModel.ContentMeta(0, username.length(), replyRelayUid);
			mContentMetaList.add(font);
		}
		final SpannableString spannableString = new SpannableString(commentString + content);

		CommentListNewModel.ContentMeta font = null;
		int start, end;
		if (mContentMetaList.size() > 0) {
			int max = spannableString.length();
			for (int j = 0, count = mContentMetaList.size(); j < count; j++) {
				font = mContentMetaList.get(j);
				Log.d("SpannableString-child", content + ", " + font.getUid() + ", " + (font.getEndIndex() - font.getStartIndex()));
				start = 0 + font.getStartIndex();
				// End indexes are treated as inclusive, so 1 is added to make the exclusive end
				// setSpan expects; meta "5:7" therefore marks characters 5, 6 and 7.
				end = 0 + font.getEndIndex() + 1;
				// A range reaching past the final text length is dropped rather than passed to
				// setSpan, which would throw.
				if (start <= max && end <= max) {
					spannableString.setSpan(new CommentClickableSpan(font, spanColor, mContext), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// Makes the selection highlight invisible when a span is tapped.
			replyCommentContent.setHighlightColor(Color.TRANSPARENT);
			replyCommentContent.setText(spannableString);
		} else {
			replyCommentContent.setText(spannableString);
		}
		replyCommentContent.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
		// The text and the surrounding layout run the same handler, so a tap anywhere on the reply
		// acts the same.
		replyCommentContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickComment(bean, commentBean, childPosition, type);
			}
		});
		commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onclickComment(bean, commentBean, childPosition, type);
			}
		});
	}

	/**
	 * 点击评论
	 * @param bean
	 * @param commentBean
	 */
	public void onclickComment(PersonalDynamicCommentBean bean, CommentBean commentBean, final int childPosition, final int type) {
		// Acts only when hosted by PersonalHomePageActivity; in any other context a tap does
		// nothing.
		if (mContext instanceof PersonalHomePageActivity) {
			CommentObjectBean commentObject = bean.getCommentObject();
			CommunityUser communityUser = bean.getCommunityUser();
			// Both the comment object and the user must be present, though only the object's
			// fields go into the model.
			if (commentObject == null || communityUser == null) {
				return;
			}

			String objectId = commentObject.getObjectId();
			int objectType = commentObject.getObjectType();
			String content = commentObject.getContent();
			CommentModel commentModel = new CommentModel();
			commentModel.setAction(1);
			// fsid and id both take the community message id; the model's content is the commented
			// object's text, and the reply's own text is passed separately.
			commentModel.setFsid(commentObject.getCommunityMessageId());
			commentModel.setId(commentObject.getCommunityMessageId());
			commentModel.setLvl(commentBean.getGrade());
			commentModel.setUid(commentBean.getUid());
			commentModel.setName(commentBean.getNickName());
			commentModel.setContent(content);
			((PersonalHomePageActivity) mContext).copyUserComment(type, commentModel, objectType,commentBean.getCommentContent(), commentObject.getCommunityMessageId(), objectId);
		}
	}
}
