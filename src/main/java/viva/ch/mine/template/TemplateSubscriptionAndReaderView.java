/*
 * Shows one row of a follow/follower list, with avatar, nickname, summary and a follow button
 * whose background reflects isSubscribed. onFinishInflate calls initView, which finds the views
 * and registers this object as click listener for both the row and the button. getData binds a
 * Community_friendsList and stores its uid, the position and the follow state for later clicks. A
 * button tap sends a follow or unfollow request through subscribeOther, which runs
 * HttpHelper.follow on an io thread and handles the result code on the main thread. On success it
 * flips the state and the button and reports the new status to
 * SubscriptionAndReaderActivity.changeList.
 */
package viva.ch.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.activity.SubscriptionAndReaderActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.Log;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * 关注和粉丝模板视图类
 */
public class TemplateSubscriptionAndReaderView extends LinearLayout implements TopicFragmentData, View.OnClickListener {
	/**
	 * Tag for the error logs written for codes -9201 and -9202.
	 */
	private static final String TAG = TemplateSubscriptionAndReaderView.class.getName();
	private Context mContext;
	private ImageView ivHeadPortrait;       // 头像
	private TextView tvNickname;                // 昵称
	private TextView tvSummary;             // 个人简介
	private Button btnSubscribe;          // 关注

	private Community_friendsList communityFriendsList;
	/**
	 * Set from the bound entity and flipped only when the server returns code 0.
	 */
	private boolean isSubscribed;   // 表明是否已关注
	private int mCommunityUid;  // 该项用户id
	/**
	 * Row position handed back through changeList after a successful toggle.
	 */
	private int mPosition;

	/**
	 * status follows the values sent to changeList below: 1 when now followed, 0 when not.
	 */
	public interface ChangeListListener {
		public void changeList(int position, int status);
	}

	public TemplateSubscriptionAndReaderView(Context context) {
		super(context);
		mContext = context;
	}

	public TemplateSubscriptionAndReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TemplateSubscriptionAndReaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}


	public void initView() {
		// A row tap reaches onClick, but it only opens the home page when this view's id is
		// view_template_subscription_and_reader.
		this.setOnClickListener(this);
		ivHeadPortrait = (ImageView) findViewById(R.id.iv_template_subscription_and_reader_head_portrait);
		tvNickname = (TextView) findViewById(R.id.tv_template_subscription_and_reader_nickname);
		tvSummary = (TextView) findViewById(R.id.tv_template_subscription_and_reader_summary);
		btnSubscribe = (Button) findViewById(R.id.btn_template_subscription_and_reader_subscribe);
		btnSubscribe.setOnClickListener(this);
	}

	private String getSummary(String summary) {
		// The literal text "null" counts as missing, so both it and an empty summary show the
		// lazy_guy string.
		if (TextUtils.isEmpty(summary) || "null".equals(summary)) {
			return getResources().getString(R.string.lazy_guy);
		}

		return summary;
	}

	/**
	 * 关注发送的请求,并根据返回的结果更新UI
	 */
	private void subscribeOther() {
		// -9201==主题id为空. -9202==类型为空. -9203==关注数量已达到最大值. -9204==关注自己. -9205=关注成功. -9206=关注已取消.
		Observable.just("")
				.map(new Function<String, Result<Boolean>>() {
					@Override
					public Result<Boolean> apply(@NonNull String s) throws Exception {
						// The request asks for the opposite of the current state: 0 when already
						// followed, 1 when not.
						int isfriend = isSubscribed ? 0 : 1;
						return new HttpHelper().follow(isfriend, mCommunityUid);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result<Boolean>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {

					}

					@Override
					public void onNext(@NonNull Result<Boolean> booleanResult) {
						int ret = booleanResult.getCode();
						switch (ret) {
							// Code 0 is the only case that changes state; other listed codes only
							// log or toast, and unlisted codes are ignored.
							case 0:
								// 操作成功后置换按钮图片与配置
								if (isSubscribed) {
									// Follows the new state: the bound "sub" background means
									// followed, so a successful unfollow switches to "unsub".
									btnSubscribe.setBackgroundResource(R.drawable.mag_brand_unsub);
								} else {
									btnSubscribe.setBackgroundResource(R.drawable.mag_brand_sub);
								}
								// Flipped after the background change, so changeList receives the
								// new status.
								isSubscribed = !isSubscribed;
								if (mContext instanceof SubscriptionAndReaderActivity) {
									((SubscriptionAndReaderActivity)mContext).changeList(mPosition, isSubscribed ? 1 : 0);
								}
								break;
							case -9201:
								Log.e(TAG, "错误信息：" + getResources().getString(R.string.vcomm_follow_id_null));
								break;
							case -9202:
								Log.e(TAG, "错误信息：" + getResources().getString(R.string.vcomm_follow_type_null));
								break;
							case -9203:
								ToastUtils.instance().showTextToast(R.string.v_maxnum);
								break;
							case -9204:
								ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
								break;
							case -9205:
								ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
								break;
							case -9206:
								ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
								break;
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		initView();
	}

	@Override
	public void getData(Object entity, Bundle bundle, LayoutInflater inflater, String token) {

	}

	@Override
	public void getData(Object entity, int position, int type) {
		if (entity == null || !(entity instanceof Community_friendsList)) {
			return;
		}
		// mPosition takes the second argument, position, and that value is what changeList later
		// receives.
		mPosition = position;
		communityFriendsList = (Community_friendsList) entity;

		// 设置用户id
		mCommunityUid = communityFriendsList.getUid();
		// 头像
		GlideUtil.loadImage(mContext, communityFriendsList.getHeadIcon(), 1.0f, R.drawable.me_default_img_login, ivHeadPortrait, null);

		// 昵称
		tvNickname.setText(communityFriendsList.getNickName());

		// 个人简介
		String summary = getSummary(communityFriendsList.getSummary());
		tvSummary.setText(summary);

		// 是否已被关注
		isSubscribed = communityFriendsList.getFriends() == 1;

		// 初始化按钮背景
		if (isSubscribed) {
			btnSubscribe.setBackgroundResource(R.drawable.mag_brand_sub);
		} else {
			btnSubscribe.setBackgroundResource(R.drawable.mag_brand_unsub);
		}
	}

	@Override
	public void getData(Object entity, ArticleCommentBar mBottomCommentBarIncludeView, XListView articleListView, int footerPosition, int mAdFlag, boolean isFooter, int realSpecialPos, int footerRequestPosition) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_template_subscription_and_reader_subscribe:  // 关注
				// 若当前有网络则请求,否则弹出相应提示
				if (NetworkUtil.isNetConnected(mContext)) {
					subscribeOther();
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
				break;
			case R.id.view_template_subscription_and_reader:
				PersonalHomePageActivity.invoke(mContext, mCommunityUid, 20);
				break;
		}
	}
}
