/*
 * Shows one list row either for a topic item, with a circular icon, an unread-update badge and a
 * relative time, or for a subscription, with its name and description highlighted by the current
 * search keyword, a subscribe checkbox and a click that opens the matching page. onFinishInflate
 * caches the child views and sets the initial visibility according to the hosting activity.
 * getData(Object, int, int) then routes the data to the topic or the subscription binder and
 * remembers it in mData or mSub. The checkbox listener subscribes or unsubscribes through the
 * current user, pushes the change to the server from a task, records a pingback event and asks the
 * hosting activity to refresh.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.R;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.SharedPreferencesUtil;

public class Template151 extends RelativeLayout implements TopicFragmentData {

	private Subscription mSub;
	private TopicItem mData;

	public Template151(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template151(Context c) {
		super(c);
	}

	private ImageView media_default_bg;// 左侧默认背景图
	private ImageView media_dis_icon_iv;// 本地图标
	private TextView media_dis_name_tv;// 标题
	private TextView media_dis_desc_tv;// 详情描述
	private TextView media_dis_time_tv;// 天数蓝字
	private CheckBox media_dis_book_cb;// 订阅按钮
	private TextView media_dis_update_count;// 文章更新数量

	public void autoLoad_fragment_media_discover_item() {
		media_default_bg = (ImageView) findViewById(R.id.media_default_bg);
		media_dis_icon_iv = (ImageView) findViewById(R.id.media_dis_icon_iv);
		media_dis_name_tv = (TextView) findViewById(R.id.media_dis_name_tv);
		media_dis_desc_tv = (TextView) findViewById(R.id.media_dis_desc_tv);
		media_dis_time_tv = (TextView) findViewById(R.id.media_dis_time_tv);

		media_dis_book_cb = (CheckBox) findViewById(R.id.media_dis_book_cb);
		media_dis_update_count = (TextView) findViewById(R.id.media_dis_update_count);
		
		// In the interest screens the row acts as a feed item: the checkbox is hidden, time and
		// badge are shown, and the description is anchored left of the badge so they do not
		// overlap. In the category and self-media screens the checkbox is shown instead; any other
		// host keeps the inflated visibility.
		if (getContext() != null && (getContext() instanceof InterestPageFragmentActivity || getContext() instanceof InterestActivity)) {
			media_dis_book_cb.setVisibility(View.GONE);
			media_dis_time_tv.setVisibility(View.VISIBLE);
			media_dis_update_count.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams updateCountL = (RelativeLayout.LayoutParams)media_dis_desc_tv.getLayoutParams();
			updateCountL.addRule(RelativeLayout.LEFT_OF, R.id.media_dis_update_count);
			media_dis_desc_tv.setLayoutParams(updateCountL);
		}else if (getContext() != null && (getContext() instanceof CategoryActivity || getContext() instanceof SelfMediaActivity)) {
			media_dis_book_cb.setVisibility(View.VISIBLE);
			media_dis_time_tv.setVisibility(View.GONE);
			media_dis_update_count.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		autoLoad_fragment_media_discover_item();
	}

	@Override
	public void getData(Object data, int params1, int params2) {
		// Data of any other type is ignored without changing the row.
		if (data == null || getContext() == null)
			return;

		if (data instanceof TopicItem) {
			 mData=(TopicItem) data;

			setTopicItemData(mData);
		} else if (data instanceof Subscription) {
			 mSub = (Subscription) data;

			setSubscriptionData(mSub, params2);
		}
	}

	private void setTopicItemData(TopicItem item) {
		String loginId = String.valueOf(Login.getLoginId(getContext()));
		// Unread count stored in shared preferences under the logged-in id and the item's block
		// id.
		int t = SharedPreferencesUtil.getChangDuHaoNotReadCount(getContext(),loginId, item.getBlockid() + "");
		media_dis_name_tv.setText(item.getTitle());
		if (TextUtils.isEmpty(item.getSubtitle())) {
			media_dis_desc_tv.setText(item.getDesc());
		}else{
			media_dis_desc_tv.setText(item.getSubtitle());
		}
		// 150 shows "99+", 0 or below hides the badge, 5 shows " 5 " padded with spaces, and 42
		// shows "42".
		if (t > 99) {
			media_dis_update_count.setText("99+");
			media_dis_update_count.setVisibility(View.VISIBLE);
		} else if (t<=0) {
			media_dis_update_count.setVisibility(View.GONE);
		} else if (t < 10) {
			media_dis_update_count.setText(" "+String.valueOf(t)+" ");
			media_dis_update_count.setVisibility(View.VISIBLE);
		} else {
			media_dis_update_count.setText(String.valueOf(t));
			media_dis_update_count.setVisibility(View.VISIBLE);
		}
		media_dis_time_tv.setText(DateUtil.getDistanceTime(item.getTime()));
		// The checkbox stays visible only if it already carries text, from the layout or from an
		// earlier subscription bind of this same view; this method never sets that text.
		if (TextUtils.isEmpty(media_dis_book_cb.getText().toString())) {
			media_dis_book_cb.setVisibility(View.GONE);
		} else {
			media_dis_book_cb.setVisibility(View.VISIBLE);
		}
		
		setBackgroundColor(Color.parseColor("#F8F8F8"));
		
		String localImg = item.getImg();
		int loadingResId = R.color.color_04000000;
		// Fixed size and placeholder color handed to GlideUtil for the circular icon.
		int loadingWidth = 600;
		int loadingHeight = 600;
		GlideUtil.loadCircleTransformationImage(getContext(), localImg, loadingResId, loadingWidth, loadingHeight, media_dis_icon_iv);

	}

	private void setSubscriptionData(final Subscription subscription, int params2) {
		// The keyword comes from the global config, so highlighting follows whatever search is
		// current.
		media_dis_name_tv.setText(setKeyRed(subscription.getName(), VivaApplication.config.mSearchKeyWord));
		media_dis_desc_tv.setText(setKeyRed(subscription.getDesc(),VivaApplication.config.mSearchKeyWord));
		media_dis_book_cb.setVisibility(View.VISIBLE);
		// The checkbox text, color and checked state mirror the subscription flag; the click
		// listener below reads that flag again on each tap.
		if (subscription.isIssubscribed()) {
			media_dis_book_cb.setText(R.string.has_order);
			media_dis_book_cb.setTextColor(Color.parseColor("#cccccc"));
			media_dis_book_cb.setChecked(true);
		} else {
			media_dis_book_cb.setText(R.string.order);
			media_dis_book_cb.setTextColor(Color.parseColor("#ff6c6c"));
			media_dis_book_cb.setChecked(false);
		}
		// Tapping the row opens the subscription's page, while the checkbox gets its own listener
		// so a tap on it toggles the subscription instead.
		setOnClickListener(getOnClickListener(subscription));
		media_dis_book_cb.setOnClickListener(getOnSubClickListener(subscription, media_dis_book_cb, params2));
		
		// Only type 10 shows icon, description, background and time and loads the logo; every
		// other type leaves just the name and checkbox. The badge is hidden in both cases.
		if (subscription.getType()!=10) {
			media_dis_icon_iv.setVisibility(View.GONE);
			media_dis_desc_tv.setVisibility(View.GONE);
			media_default_bg.setVisibility(View.GONE);
			media_dis_time_tv.setVisibility(View.GONE);
			media_dis_update_count.setVisibility(View.GONE);
		}else {
			media_dis_icon_iv.setVisibility(View.VISIBLE);
			media_dis_desc_tv.setVisibility(View.VISIBLE);
			media_default_bg.setVisibility(View.VISIBLE);
			media_dis_time_tv.setVisibility(View.VISIBLE);
			media_dis_update_count.setVisibility(View.GONE);
			
			GlideUtil.loadCircleTransformationImage(getContext(), subscription.getLogo(), R.color.color_04000000, 600, 600, media_dis_icon_iv);
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();

	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater, String deviceID) {
	}

	private View.OnClickListener getOnSubClickListener(final Subscription subscription, final CheckBox checkBox,int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					// Before the chosen subscription, a fixed subscription (id 144, type 1) is
					// built for the current user and subscribed locally; its result decides
					// whether the background task also submits it to the server.
					final Subscription sb = new Subscription();
					sb.setId(144);
					sb.setType(1);
					sb.setName("\u7545\u8bfb\u53f7");
					sb.setUid(VivaApplication.getUser(getContext()).getUid());
					sb.setUser_id(VivaApplication.getUser(getContext()).getUid());
					sb.setIssubscribed(true);
					
					// getContext() must be an Activity here, or the cast throws.
					final int sbType=VivaApplication.getUser(getContext()).subscribe(sb, (Activity) getContext(), null);
					// A result of 1 from subscribe counts as success: the box is checked and the
					// local count goes up; any other result unchecks the box.
					if (VivaApplication.getUser(getContext()).subscribe(subscription, (Activity) getContext(), null) == 1) {
						checkBox.setChecked(true);
						subscription.setSubcount(subscription.getSubcount() + 1);

						// The server submission runs in a task given to AppUtil.startUnImportTask,
						// not inside onClick itself.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								HttpHelper httpMethods = new HttpHelper();
								if (sbType == 1) {
									//先订阅“畅读号”
									httpMethods.submitSub(sb);
								}
								if(httpMethods.submitSub(subscription).getData()) {
									// 在缓存数据库中删除此条数据避免订阅不一致
									DAOFactory.getSubscriptionDAO().delSubInCache(subscription,Login.getLoginId(getContext()));
								}
							}

						});
					} else {
						checkBox.setChecked(false);
					}
					// Pingback for the toggle; e51 is "1" on subscribe and "0" on unsubscribe,
					// with e48 and e44 carrying the subscription id and name.
					PingBackBean back = new PingBackBean("00021017", "", "01165", "");
					PingBackExtra extra = new PingBackExtra();
					extra.setMap("e48", "" + subscription.getId());
					extra.setMap("e44", subscription.getName());
					extra.setMap("e51", "1");
					extra.setMap("e83", "0");
					back.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(back, getContext());
				} else {

					// A result of 1 from unSubscribe unchecks the box and lowers the local count;
					// any other result re-checks it.
					if (VivaApplication.getUser(getContext()).unSubscribe(
							subscription, getContext()) == 1) {
						checkBox.setChecked(false);
						subscription.setSubcount(subscription.getSubcount() - 1);

						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								if(new HttpHelper().submitSub(subscription).getData()) {
									// 在缓存数据库中删除此条数据避免订阅不一致
									DAOFactory.getSubscriptionDAO().delSubInCache(subscription,Login.getLoginId(getContext()));
								}
							}

						});

						subscription.getSubcount();
					} else {
						checkBox.setChecked(true);
					}
					PingBackBean back = new PingBackBean("00021017", "", "01165", "");
					PingBackExtra extra = new PingBackExtra();
					extra.setMap("e48", "" + subscription.getId());
					extra.setMap("e44", subscription.getName());
					extra.setMap("e51", "0");
					extra.setMap("e83", "0");
					back.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(back, getContext());
				}
				// After either path the hosting activity refreshes its list; other hosts are not
				// notified.
				if (getContext() instanceof SelfMediaActivity) {
					((SelfMediaActivity)getContext()).reloadData(false);
				} else if (getContext() instanceof CategoryActivity) {
					((CategoryActivity)getContext()).notifyData();
				} else if (getContext() instanceof MediaSearchActivity) {
					((MediaSearchActivity)getContext()).notifyData();
				}
			}
		};
	}

	private View.OnClickListener getOnClickListener(final Subscription subscription) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subscription is stored on the user before the page opens.
				VivaApplication.getUser(getContext()).putSubscription(subscription);
				
				// Type 1 opens InterestActivity, type 10 opens the personal home page with fixed
				// arguments and stores the subscription in CommonUtils, and every other type opens
				// the personal home page with its own type and user id.
				if (subscription.getType()==1) {
					InterestActivity.invoke(getContext(), subscription.getId(),subscription.getType(), subscription.getUser_id(),1, "");
				}else if (subscription.getType()==10) {
					PersonalHomePageActivity.invoke(getContext(), subscription.getId(), 20, true);
					CommonUtils.getCommonInstance().mediaDiscoverItem = subscription;
				}else {
					PersonalHomePageActivity.invoke(getContext(), subscription.getId(),subscription.getType(), subscription.getUser_id(),2);
				}
			}
		};
	}

	/**
	 * Returns the text with each literal, case-sensitive occurrence of key colored red; a null key
	 * becomes empty, whose matches are zero-length, so no characters turn red.
	 */
	private SpannableString setKeyRed(String chinese, String key) {
		// 标题上的关键字变色
		String replace = key;
		if (key == null) {
			replace = "";
		}
		SpannableString spannableString = new SpannableString(chinese);
		// the keyword is matched literally, not as a regular expression
		Pattern pattern = Pattern.compile(Pattern.quote(replace));
		Matcher matcher = pattern.matcher(spannableString);
		// For "Tech news tech" and key "tech", the only match is at 10 to 14, so only the
		// lowercase word is colored.
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	@Override
	public void getData(Object data, ArticleCommentBar barLayout, XListView listView, int width, int height, boolean isSpecial, int listHeaderViewCount, int secondlistCount) {
	}
}
