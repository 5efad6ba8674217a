/*
 * Builds a content-list page for one section: onCreate reads the type, id and title from the
 * launch intent, turns them into a Subscription and places a ChannelFragment built from it in the
 * container. After that the activity mostly relays calls. play, forwardDetail and the
 * current-position accessors pass straight through to that fragment, and do nothing (or return -2)
 * while the field is null. Fullscreen feed playback is coordinated through the shared
 * VideoHelper.isFeedFullScreen flag, orientation changes that hide or show the title bar, and
 * player lifecycle calls made in onResume, onPause and onDestroy.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.home.ChannelFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.SystemBarTintManager;
import viva.ch.util.VideoHelper;

/**
 * 专题（104）与精彩活动（105）的内容列表页：按专题 id 加载内容块（ChannelFragment，
 * 订阅的 type 即 104/105），列表里的视频在本页的浮动播放器里播放。
 */
public class ReflashListActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = "ReflashListActivity";

	/** 专题 */
	public static final int TYPE_TOPIC = 104;
	/** 精彩活动 */
	public static final int TYPE_EXCITING_ACTIVITY = 105;

	/**
	 * Extra keys of the launch intent; the static builders and onCreate must use the same strings
	 * or the values silently fall back to defaults.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_ID = "id";
	private static final String KEY_FROM_PUSH = "isFromPush";
	private static final String KEY_TITLE = "title";
	private static final String KEY_FROM = "from";

	/**
	 * Assigned in onCreate; every relay method null-checks it, so calls arriving before then are
	 * ignored.
	 */
	private ChannelFragment channelFragment;
	private View titleBar;
	private int type;
	/**
	 * Raw id string from the intent, returned as-is by getSectionId; onCreate parses a separate
	 * int copy for the subscription.
	 */
	private String sectionId;

	/**
	 * @param type 104 专题，105 精彩活动
	 * @param id 专题 id
	 * @param isFromPush 是否从推送打开
	 * @param title 标题栏文字
	 */
	public static void invoke(Context context, int type, String id, boolean isFromPush, String title) {
		context.startActivity(getIntent(context, type, id, isFromPush, title));
	}

	/**
	 * @param from 打开来源（0 为广告）
	 * @param type 104 专题，105 精彩活动
	 */
	public static void invoke(Context context, int from, String id, boolean isFromPush, String title, int type) {
		// Same extras as the other overload plus "from"; note that type moves to the last
		// parameter here.
		Intent intent = getIntent(context, type, id, isFromPush, title);
		intent.putExtra(KEY_FROM, from);
		context.startActivity(intent);
	}

	/** 推送通知点开时用的 intent（由通知栏启动，带 NEW_TASK） */
	public static Intent getIntentFromPush(Context context, int type, String id, boolean isFromPush) {
		// An empty title makes onCreate keep the subscription's own name instead of overriding it.
		Intent intent = getIntent(context, type, id, isFromPush, "");
		// Starting an activity from a non-activity context such as a notification requires
		// NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static Intent getIntent(Context context, int type, String id, boolean isFromPush, String title) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_FROM_PUSH, isFromPush);
		intent.putExtra(KEY_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		titleBar = findViewById(R.id.fragment_brand_top);
		findViewById(R.id.activity_interest_back_textView).setOnClickListener(this);
		findViewById(R.id.activity_interest_share_textView).setVisibility(View.GONE);
		findViewById(R.id.activity_interest_order_textView).setVisibility(View.GONE);

		Intent intent = getIntent();
		// Falls back to TYPE_TOPIC (104) when the extra is absent.
		type = intent.getIntExtra(KEY_TYPE, TYPE_TOPIC);
		sectionId = intent.getStringExtra(KEY_ID);
		String title = intent.getStringExtra(KEY_TITLE);
		((TextView) findViewById(R.id.activity_interest_name_textView)).setText(title);

		// Stays 0 when the id is null, empty or not a number; for example " 12 " trims and parses
		// to 12, while "abc" is logged and leaves 0.
		int id = 0;
		if (!TextUtils.isEmpty(sectionId)) {
			try {
				id = Integer.parseInt(sectionId.trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The subscription carries the parsed id, the page type and the logged-in user id; this
		// object is all the fragment receives about what to load.
		Subscription sub = VivaApplication.getUser((Context) this).newSubscription(id, type, Login.getLoginId(this));
		// Only a non-empty title replaces the subscription's name, so push intents, which pass "",
		// keep the default.
		if (!TextUtils.isEmpty(title)) {
			sub.setName(title);
		}
		Bundle args = new Bundle();
		args.putSerializable(ChannelFragment.KEY_TAGMODEL, sub);
		args.putInt("initLoadStatus", 1);
		channelFragment = new ChannelFragment();
		channelFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Runs on every onCreate, including after recreation, so a freshly built fragment always
		// replaces whatever the manager restored; the tag lets it be found later by
		// ChannelFragment.TAG.
		transaction.replace(R.id.activity_interest_container, channelFragment, ChannelFragment.TAG);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_interest_back_textView) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// While a feed video is fullscreen, back leaves fullscreen through zoomIn instead of
		// closing the page.
		if (VideoHelper.isFeedFullScreen && channelFragment != null) {
			channelFragment.zoomIn();
			return;
		}
		super.onBackPressed();
	}

	/** 是否为精彩活动页 */
	public boolean getisExcitingActivitY() {
		return type == TYPE_EXCITING_ACTIVITY;
	}

	/** 当前专题（版块）的 id */
	public String getSectionId() {
		return sectionId;
	}

	/**
	 * The row position is shifted up by one before forwarding; row 0 here arrives as 1 in the
	 * fragment.
	 */
	public void play(VivaPlayerFeedView vivaPlayerFeedView, int position, int x, int y, int width, int height,
			VivaVideo video) {
		if (channelFragment != null) {
			channelFragment.play(vivaPlayerFeedView, position + 1, x, y, width, height, video);
		}
	}

	public void forwardDetail(int index, TopicItem item) {
		if (channelFragment != null) {
			channelFragment.forwardDetail(index, item);
		}
	}

	/** 正在播放的行（无列表时为 -2） */
	public int getmCurrentPosition() {
		if (channelFragment != null) {
			return channelFragment.getmCurrentPosition();
		}
		return -2;
	}

	public void setmCurrentPosition(int position) {
		if (channelFragment != null) {
			channelFragment.setmCurrentPosition(position);
		}
	}

	/**
	 * titleBar is only assigned in onCreate, so both title bar methods must not run before it.
	 */
	public void showTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	/** 全屏播放时关闭沉浸状态栏，退出全屏时恢复 */
	public void switchBarTint(boolean isFullscreen) {
		// tintManager comes from the base activity; nothing changes when it is null. Entering
		// fullscreen (true) turns both the tint and the translucent status off, and leaving turns
		// them back on.
		if (tintManager != null) {
			tintManager.setStatusBarTintEnabled(!isFullscreen);
			SystemBarTintManager.setTranslucentStatus(this, !isFullscreen);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI and the title bar; portrait clears the shared fullscreen
		// flag so the next back press closes the page normally.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.hideSystemUi(this, null);
			hideTitleBar();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			showTitleBar();
		}
	}

	@Override
	protected void onResume() {
		// The shared player is resumed before the activity's own resume work.
		VivaPlayerInstance.onViewResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Both the shared player and the fragment's video are stopped before super.onPause, so
		// nothing keeps playing once the page is covered.
		VivaPlayerInstance.onViewPause();
		if (channelFragment != null) {
			channelFragment.stopVideo();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The shared player is told before the activity is torn down.
		VivaPlayerInstance.onViewDestroy();
		super.onDestroy();
	}
}
