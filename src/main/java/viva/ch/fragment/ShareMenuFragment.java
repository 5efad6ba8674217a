/*
 * Slides in a share panel over the host activity, reads the share model and the screen it came
 * from out of its arguments, and turns each button tap into an analytics pingback followed by a
 * channel share (QQ zone, QQ friend, WeChat, email, clipboard link or report). For the day-label
 * origin, it instead saves a clipped screenshot with a QR image appended below it. The newInstance
 * factories cache one instance in a static field, which onDestroyView clears, and the share model
 * is also static so the static handler can report a finished share. Callers get the instance and
 * then call show, which adds it to android.R.id.content on the back stack; exitShareWindow pops it
 * and resumes the video player. Saving runs in this order: screenshot clip, QR append, JPEG
 * compression, then a background write and gallery insert.
 */
package viva.ch.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.DayLabelActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.TabHome;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.ad.AdShareActivity;
import viva.ch.app.VivaApplication;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.ChannelFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.ShareModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.share.QqFriendShare;
import viva.ch.share.QqZoneShare;
import viva.ch.share.TencentShare;
import viva.ch.share.WxShare;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.MD5;
import viva.ch.widget.ToastUtils;
import viva.ch.wxapi.WXUtil;

/**
 * Every button in the inflated layout routes to onClick. The slide-in animation's end callback is
 * used to fade in the backdrop behind the panel.
 */
public class ShareMenuFragment extends BaseFragment implements View.OnClickListener,
		Animation.AnimationListener {

	public final static int SINA = 0x01;
	public final static int QQZONE = 0x02;
	public final static int TENCENT = 0x03;
	public final static int WEIXIN = 0x04;
	public final static int QFRIEND = 0x05;

	private Activity mActivity;
	private ViewGroup mLayout;
	private ViewGroup mContentPanel;
	private View mEmptyPanel;
	/**
	 * Static, so it is shared with the static handler and reportShare, and each onCreate that has
	 * arguments overwrites it.
	 */
	private static ShareModel mShareModel;
	/**
	 * Stays non-null from the first newInstance call until onDestroyView, so newInstance calls in
	 * between return this same object and drop the arguments they were given.
	 */
	private static ShareMenuFragment fragment;
	private String comeFrom = "";
	/**
	 * Stops show from adding the fragment twice. It is set by show and cleared by exitShareWindow
	 * and onDestroyView.
	 */
	public boolean isShow = false;
	private boolean isFromVideo = false;
	private boolean isFromLive = false;
	/**
	 * The origin flags are set from comeFrom or the model type in onCreate. onClick tests them in
	 * a fixed order, so the first true flag picks the pingback helper.
	 */
	private boolean isFromMyPersonality = false;// 我的兴趣里面过来的
	private boolean isFromTopic = false;//是否从专题页面过来的
	private boolean isFromSelfMedia = false;
	private boolean isFromSelfMediaPin = false;
	private boolean isFromBrand = false;
	private boolean	isFromDailySignture	= false;
	private boolean isFromRecordSet = false;
	private boolean isShareFromMag = false;
	private String tagid;
	private String mArticleId;
	private LinearLayout reportLayout;
	/**
	 * Clip rectangle in decor-view pixels, with x growing right and y growing down. It is read
	 * from arguments for the day-label origin only.
	 */
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Screenshot taken in onCreate for the day-label origin and recycled in onDetach.
	 */
	private Bitmap clippedBitmap;
	private String dayLabelUrl = "";
	/**
	 * Time of the previous save-button tap, used to debounce saving.
	 */
	private long lastRecentTime = 0;
	/**
	 * Set to true by the wx button and false by wx_friend. shareToWX(Context, ShareModel) passes
	 * the negated value to WxShare.
	 */
	private boolean isClickedWx = false;

	// 收到消息 1 时上报分享
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				reportShare();
			}
		}
	};

	/**
	 * 打开分享窗口，需要知道分享来自哪里
	 */
	public static ShareMenuFragment newInstance(ShareModel model,
			String comeFrom, boolean isFromSelfMedia, String tagid,
			String mArticleId) {
		// Arguments are built only when no instance is cached. A second call before onDestroyView
		// returns the earlier fragment with its earlier model and origin.
		if (fragment == null) {
			fragment = new ShareMenuFragment();

			Bundle args = new Bundle();
			args.putSerializable("shareModel", model);
			args.putString("comeFrom", comeFrom);
			args.putBoolean("fromSelfMedia", isFromSelfMedia);
			args.putString("tagid", tagid);
			args.putString("mArticleId", mArticleId);
			fragment.setArguments(args);
		}

		return fragment;
	}

	/**
	 * This variant sets no self-media flag, tagid or article id, so onCreate defaults them to
	 * false and empty strings.
	 */
	public static ShareMenuFragment newInstance(ShareModel model,
			String comeFrom) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();

			Bundle args = new Bundle();
			args.putSerializable("shareModel", model);
			args.putString("comeFrom", comeFrom);
			fragment.setArguments(args);
		}

		return fragment;
	}

	/**
	 * 打开分享窗口，x、y、width、height 为截屏剪切区域
	 */
	public static ShareMenuFragment newInstance(ShareModel model,
			String comeFrom, int x, int y, int width, int height) {
		// Day-label variant: the four ints are the screen area to capture. onCreate captures it
		// only when width and height are both above zero.
		if (fragment == null) {
			fragment = new ShareMenuFragment();

			Bundle args = new Bundle();
			args.putSerializable("shareModel", model);
			args.putString("comeFrom", comeFrom);
			args.putInt("x", x);
			args.putInt("y", y);
			args.putInt("width", width);
			args.putInt("height", height);
			fragment.setArguments(args);
		}

		return fragment;
	}

	public ShareMenuFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Releases the screenshot's pixel memory once the fragment leaves its activity.
		if (clippedBitmap != null) {
			clippedBitmap.recycle();
			clippedBitmap = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the activity transition animation while the menu appears; onResume does the
		// same.
		mActivity.overridePendingTransition(0, 0);
		final Bundle args;
		if ((args = getArguments()) != null) {
			mShareModel = (ShareModel) args.getSerializable("shareModel");
			comeFrom = args.getString("comeFrom", "");
			isFromSelfMedia = args.getBoolean("fromSelfMedia", false);
			// Bundle.getString with a default value exists from API 12, so older systems use
			// containsKey to get the same empty-string default.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) { 
				tagid = args.getString("tagid", "");
				mArticleId = args.getString("mArticleId", ""); // tagid、mArticleId
															// 是 自媒体的记录
			} else {// 兼容旧的系统.
				if (args.containsKey("tagid")) {
					tagid = args.getString("tagid");
				} else {
					tagid = "";
				}
				if (args.containsKey("mArticleId")) {
					mArticleId = args.getString("mArticleId");
				} else {
					mArticleId = "";
				}
			}
			// The model must be in the arguments at this point. The tag id is copied into it so
			// reportShare can send it later.
			mShareModel.setTagId(tagid);
			if (comeFrom != null) {
				// Maps the origin tag to a page id and origin flags. Several branches match an
				// origin but set nothing, which leaves article reporting as the fallback in
				// onClick.
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01122";
				} else if (comeFrom.equals(PictureActivity.TAG)) {
				} else if (comeFrom.equals(VPlayerActivity.TAG)) {
					pageID = "01131";
					isShareFromMag = true;
				} else if (comeFrom.equals(VPlayerGalleryActivity.TAG)) {
				} else if (comeFrom.equals("BrandFragment")) {
					isFromBrand = true;
				} else if (comeFrom.equals(ReflashListActivity.TAG)) {

				} else if (comeFrom.equals("TopicContentActivity")) {
					isFromTopic = true;
				} else if (comeFrom.equals(ChannelFragment.TAG)) {
					isFromMyPersonality = true;
				} else if (comeFrom.equals("InterestActivity")) {
					isFromSelfMediaPin = true;
				} else if (DayLabelActivity.TAG.equals(comeFrom)) {
					isFromDailySignture = true;
				
					// 获得位置信息
					// 坐标轴：右下为正
					x = args.getInt("x");
					y = args.getInt("y");
					width = args.getInt("width");
					height = args.getInt("height");
					dayLabelUrl = mShareModel.getDayLabelUrl();

					// 截屏 剪切
					if (width > 0 && height > 0) {
						clippedBitmap = takeScreenShotClip(mActivity, x, y,
								width, height);
					}
				} else if (RecordSetActivity.TAG.equals(comeFrom)) {
					isFromRecordSet = true;
				}
			}

			// Type "4" marks a short video and type "18" marks live. Either flag changes which
			// pingback helper onClick picks.
			if (mShareModel != null && !TextUtils.isEmpty(mShareModel.getType())) {
				if (mShareModel.getType().equals(
						String.valueOf(4))) {//短视频
					isFromVideo = true;
				}
			}
			if(mShareModel != null && !TextUtils.isEmpty(mShareModel.getType())){
				if(mShareModel.getType().equals(
				String.valueOf(18))){
					isFromLive= true;
				}
			}
		}

	}
	
	/**
	 * Called on cancel, after email and copy link, and on the network-failure paths of most
	 * channels. It finishes AdShareActivity only when the config marks an ad share and that
	 * activity is still alive.
	 */
	public void destoryAdShare() {
		// 销毁AdShareActivity(分享银弹）
		if (VivaApplication.config.isAdShare) {// 如果是广告分享
			if (AdShareActivity.instance != null) {// 并且AdShareActivity还没有关闭
				AdShareActivity.instance.finish();// 则关闭
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The day-label layout adds the download button but sets no listeners for QQ zone, email,
		// copy link or report. Those onClick cases can only come from the other layout.
		if(comeFrom != null&&DayLabelActivity.TAG.equals(comeFrom)){
			mLayout = (ViewGroup) inflater.inflate(
					R.layout.fragment_share_menu_new_5, container, false);
			//保存图片分享
			mLayout.findViewById(R.id.day_label_download).setOnClickListener(
					this);
		}else{
			mLayout = (ViewGroup) inflater.inflate(
					R.layout.fragment_share_menu_new, container, false);
			reportLayout = (LinearLayout) mLayout
					.findViewById(R.id.ll_share_menu_report);
			// The report row appears only for share type 4. INVISIBLE keeps its space, so the rest
			// of the layout does not shift.
			if (mShareModel.getShareType() == 4) {
				reportLayout.setVisibility(View.VISIBLE);
				reportLayout.setOnClickListener(this);
			} else {
				reportLayout.setVisibility(View.INVISIBLE);
			}
			mLayout.findViewById(R.id.qq_zone).setOnClickListener(this);
			mLayout.findViewById(R.id.email).setOnClickListener(this);
			mLayout.findViewById(R.id.copy_line).setOnClickListener(this);
		}
		mLayout.findViewById(R.id.wx).setOnClickListener(this);
		mLayout.findViewById(R.id.wx_friend).setOnClickListener(this);
		mLayout.findViewById(R.id.sina_weibo).setOnClickListener(this);
		mLayout.findViewById(R.id.qq_friend).setOnClickListener(this);

		// Slides the panel in from the bottom. onAnimationEnd then fades in the backdrop.
		mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.bottom_in);
		animation.setAnimationListener(this);
		mContentPanel.startAnimation(animation);

		mLayout.findViewById(R.id.share_text_cancle).setOnClickListener(this);

		mEmptyPanel = mLayout.findViewById(R.id.empty_panel);
		mEmptyPanel.setOnClickListener(this);

		// Hides the tab bar when the menu is opened from the channel screen; exitShareWindow shows
		// it again.
		if (isFromMyPersonality) {
			TabHome.hide();
		}
		return mLayout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The visibility check makes the fade run once, even if the end callback fires again.
		if (mEmptyPanel != null && mEmptyPanel.getVisibility() != View.VISIBLE) {
			mEmptyPanel.setVisibility(View.VISIBLE);
			Animation fadein = AnimationUtils.loadAnimation(mActivity,
					R.anim.bg_fade_in_share);
			mEmptyPanel.startAnimation(fadein);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// A tap on the backdrop dismisses like cancel and also clears the magazine-video flag. If
		// the player reports share control, it is curled down.
		case R.id.empty_panel:
			exitShareWindow();
			isShareFromMag = false;
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			if (VivaPlayerInstance.isShareControl) {
				VivaPlayerInstance.curlDown(true);
			}
			return;
		case R.id.share_text_cancle:
			exitShareWindow();
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			if (VivaPlayerInstance.isShareControl) {
				VivaPlayerInstance.curlDown(true);
			}
			return;
		//保存图片到本地
		case R.id.day_label_download:
			// The save runs only if more than 1000 ms have passed since the previous tap, and
			// every tap updates the stamp. With taps at 0, 800 and 1600 ms, only the first saves,
			// because each later tap is 800 ms after the one before.
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastRecentTime > 1000){
				saveDayLabel(clippedBitmap);
				reportPingbackDownLoad();
			}	
			lastRecentTime = currentTime;
			return;
		// Each channel passes its own code to the pingback: 0 for Weibo, 1 for QQ zone, 5 for QQ
		// friend, 4 for wx, 3 for wx_friend, 6 for copy link and 7 for email. exitShareWindow
		// resumes the video and onPauseVideo pauses it again, so the player ends up paused.
		case R.id.sina_weibo:
			if (isShareFromMag) {
				reportPingBack(0);
			} else if (isFromTopic) {
				reportPingbackTopic(0);
			} else if (isFromVideo) {
				reportPingbackVideo(0);
			} else if (isFromLive) {
				reportPingbackLive(0);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(0);
			} else if (isFromBrand) {
				reportPingbackBrand(0);
			} else if (isFromDailySignture) {
				reportPingbackDailySignature(0);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(0);
			} else {
				reportPingbackArticle(0);
			}
			shareToSinaWB();
			exitShareWindow();
			onPauseVideo();
			break;
		// The QQ share classes receive the model through the global config, marked with QQ share
		// type 2 here. This chain has no daily-signature branch.
		case R.id.qq_zone:
			if (isShareFromMag) {
				reportPingBack(1);
			} else if (isFromTopic) {
				reportPingbackTopic(1);
			} else if (isFromVideo) {
				reportPingbackVideo(1);
			} else if (isFromLive) {
				reportPingbackLive(1);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(1);
			} else if (isFromBrand) {
				reportPingbackBrand(1);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(1);
			} else {
				reportPingbackArticle(1);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel
					.setQqShareType(2);
			shareToQQZone();
			exitShareWindow();
			onPauseVideo();
			break;

		// Same route as QQ zone, but with QQ share type 5 and QqFriendShare.
		case R.id.qq_friend:
			if (isShareFromMag) {
				reportPingBack(5);
			} else if (isFromTopic) {
				reportPingbackTopic(5);
			} else if (isFromVideo) {
				reportPingbackVideo(5);
			} else if (isFromLive) {
				reportPingbackLive(5);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(5);
			} else if (isFromBrand) {
				reportPingbackBrand(5);
			} else if (isFromDailySignture) {
				reportPingbackDailySignature(5);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(5);
			} else {
				reportPingbackArticle(5);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel
					.setQqShareType(5);
			shareToQQFriend();
			exitShareWindow();
			onPauseVideo();
			break;

		// Both WeChat buttons go through shareToWX. They differ only in isClickedWx, which is set
		// before the share reads it.
		case R.id.wx:
			isClickedWx = true;
			if (isShareFromMag) {
				reportPingBack(4);
			} else if (isFromTopic) {
				reportPingbackTopic(4);
			} else if (isFromVideo) {
				reportPingbackVideo(4);
			} else if (isFromLive) {
				reportPingbackLive(4);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(4);
			} else if (isFromBrand) {
				reportPingbackBrand(4);
			} else if (isFromDailySignture) {
				reportPingbackDailySignature(4);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(4);
			} else {
				reportPingbackArticle(4);
			}

			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.wx_friend:
			isClickedWx = false;
			if (isShareFromMag) {
				reportPingBack(3);
			} else if (isFromTopic) {
				reportPingbackTopic(3);
			} else if (isFromVideo) {
				reportPingbackVideo(3);
			} else if (isFromLive) {
				reportPingbackLive(3);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(3);
			} else if (isFromBrand) {
				reportPingbackBrand(3);
			} else if (isFromDailySignture) {
				reportPingbackDailySignature(3);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(3);
			} else {
				reportPingbackArticle(3);
			}

			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		// Copies the model's link with the clipboard API that fits the system level, shows a
		// toast, and posts message 1 so reportShare runs through the handler. No pause call
		// follows, so the video stays resumed after exitShareWindow.
		case R.id.copy_line:
			if (isShareFromMag) {
				reportPingBack(6);
			} else if (isFromTopic) {
				reportPingbackTopic(6);
			} else if (isFromVideo) {
				reportPingbackVideo(6);
			} else if (isFromLive) {
				reportPingbackLive(6);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(6);
			} else if (isFromBrand) {
				reportPingbackBrand(6);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(6);
			} else {
				reportPingbackArticle(6);
			}
			if (mShareModel != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) mActivity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData
							.newPlainText("simple text", mShareModel.link);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mShareModel.link);
				}
				ToastUtils.instance().showTextToast(mActivity,
						R.string.copy_line);
			}
			exitShareWindow();
			mHandler.sendEmptyMessage(1);
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			if (VivaPlayerInstance.isShareControl) {
				VivaPlayerInstance.curlDown(true);
			}
			break;
		// Dismisses the menu, then opens the report screen for the model's id.
		case R.id.ll_share_menu_report:
			exitShareWindow();
			onPauseVideo();
			if (mShareModel != null) {
				ReportActivity.invoke(mActivity, mShareModel.getId());
				Log.w("TAG", "uid:" + mShareModel.getId());
			}
			break;
		// Calls reportShare directly right after trying to open a mail app, whether or not one was
		// found.
		case R.id.email:
			if (isShareFromMag) {
				reportPingBack(7);
			} else if (isFromTopic) {
				reportPingbackTopic(7);
			} else if (isFromVideo) {
				reportPingbackVideo(7);
			} else if (isFromLive) {
				reportPingbackLive(7);
			} else if (isFromSelfMediaPin) {
				reportPingbackPin(7);
			} else if (isFromBrand) {
				reportPingbackBrand(7);
			} else if (isFromRecordSet) {
				reporPingbackRecordMag(7);
			} else {
				reportPingbackArticle(7);
			}
			shareToEmail();
			reportShare();
			exitShareWindow();
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			onPauseVideo();
			break;

		default:
			mShareModel.toString();
			break;
		}
	}

	/**
	 * The bitmap is null when onCreate took no capture, that is when width or height was zero or
	 * less, so the user sees the save-failed toast.
	 */
	private void saveDayLabel(Bitmap bitmap) {
		if(bitmap != null){
			integrateImage(bitmap);
		}else{
			ToastUtils.instance().showTextToast(getResources().getString(R.string.day_label_save_fail));
		}
	}

	
	/**
	 * Copies the rectangle out of the decor view's drawing cache. The rectangle must lie inside
	 * the cache bounds, or Bitmap.createBitmap throws IllegalArgumentException. The cache is
	 * destroyed once the copy exists.
	 */
	private Bitmap takeScreenShotClip(Activity context, int x, int y, int width,
			int height) {
		Bitmap curBitmap = null;
		// 拿到图
		View cv = context.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		// 拿到Bitmap
		Bitmap bitmap = cv.getDrawingCache();
		// 从Bitmap中剪切
		curBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

		cv.destroyDrawingCache();
		return curBitmap;
	}

	/**
	 * Scales the QR image so its width matches the screenshot, then stacks it below. For a
	 * 720-pixel-wide capture and a 360-pixel QR, the scale is 2.0 and the QR grows to 720 wide. If
	 * any step throws, the exception is caught and the save ends with no toast and no dismissal.
	 */
	private void integrateImage(Bitmap bitmap) {
		try {
			Matrix matrix = new Matrix();
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_qr_code, null);
			float cropscale = (float) bitmap.getWidth() / bitmap2.getWidth();
			matrix.postScale(cropscale, cropscale);

			bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(),
					bitmap2.getHeight(), matrix, false);
			bitmap2 = addBitmap(bitmap, bitmap2);

			// 压缩
			compressImage(bitmap2);
			// Only the merged bitmap is released here. compressImage has already handed a decoded
			// copy to the save task.
			bitmap2.recycle();
		} catch (Exception e) {
		}
	}

	/**
	 * Compresses at quality 100, then while the bytes exceed 500 KB, compresses again at the
	 * current quality and lowers it by 4. The first loop pass therefore repeats quality 100, and
	 * the next ones use 96, 92 and so on. The result is decoded and encoded again at quality 100
	 * into the same stream, and those bytes are what gets written.
	 */
	private void compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > 500) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 4;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options fOptions = new BitmapFactory.Options();
		fOptions.inSampleSize = 1;
		fOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap decoded = BitmapFactory.decodeStream(isBm, null, fOptions);
		baos.reset();
		decoded.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		saveImage(baos, decoded);
	}

	/**
	 * The file name is the MD5 of the day-label URL followed by the current milliseconds, or just
	 * the milliseconds when the URL is empty. The timestamp gives each save its own file.
	 */
	private void saveImage(ByteArrayOutputStream baos, Bitmap bitmap) {
		String saveDir = "";

		String md5Str = "";
		if (!"".equals(dayLabelUrl)) {
			md5Str = MD5.md5(dayLabelUrl)
					+ System.currentTimeMillis();
		} else {
			md5Str = Long.toString(System.currentTimeMillis());
		}
		saveDir = FileUtil.instance().getDayLabelPicturePath(
				md5Str);
		new SaveImgTask(baos, bitmap).execute(saveDir);
	}

	/**
	 * Inserts a JPEG row pointing at the file into external images and broadcasts a media scan for
	 * it. Returns the new row's Uri, or null if anything throws. It is called from the save task's
	 * background thread.
	 */
	private Uri exportToGallery(String filePath) {
		try {
			// 把文件插入到系统图库
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put("_data", filePath);
			ContentResolver cr = mActivity.getContentResolver();
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// 通知相册更新
			mActivity
					.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + filePath)));
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stacks second under first, with the width taken from first and the height equal to both
	 * heights added. For example, 720x1000 plus 720x300 gives 720x1300, with second drawn from y =
	 * 1000.
	 */
	private Bitmap addBitmap(Bitmap first, Bitmap second) {
		int width = first.getWidth();
		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		return result;
	}

	// 停止视频播放
	private void onPauseVideo() {
		VivaPlayerInstance.onViewPause();
	}

	/**
	 * 恢复播放
	 */
	private void onResumeVideo() {
		VivaPlayerInstance.onViewResume();
	}

	/**
	 * The pingback helpers each build a bean with fixed ids, put the content id and the channel
	 * code (key e23) into the extras, and hand it to PingBackUtil.
	 */
	private void reportPingbackDailySignature(int type) {
		PingBackBean bean = new PingBackBean("100000002", "", "10000", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e1000", mShareModel.getId());
		extra.setMap("e23", type + "");
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, mActivity);
	}

	private void reportPingbackTopic(int type) {
		PingBackBean bean = new PingBackBean("00060001", "01193", "01193", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e86", mShareModel.getId());
		extra.setMap("e23", type + "");
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, mActivity);
	}
	
	private void reportPingbackVideo(int type) {
		//视频短视频点击分享渠道按钮
		PingBackBean bean = new PingBackBean("00070002", "01197", "01197", "");
		PingBackExtra jsonBeanExtra = new PingBackExtra();
		jsonBeanExtra.setMap("e43", mShareModel.getId());
		jsonBeanExtra.setMap("e23", type + "");
		bean.setJsonBeanExtra(jsonBeanExtra);
		PingBackUtil.JsonToString(bean, mActivity);
	}


	private void reportPingbackLive(int type) {
		//直播点击分享渠道按钮
		PingBackBean bean = new PingBackBean("00080002", "01198", "01198", "");
		PingBackExtra jsonBeanExtra = new PingBackExtra();
		jsonBeanExtra.setMap("e43", mShareModel.getId());
		jsonBeanExtra.setMap("e23", type + "");
		bean.setJsonBeanExtra(jsonBeanExtra);
		PingBackUtil.JsonToString(bean, mActivity);
	}

	private void reportPingbackPin(int type) {
		// 自媒体号详情页点击分享渠道
		String fromID = "";
		String toID = "";
		String sessionID = "";
		PingBackBean bean = new PingBackBean("00021018", fromID, toID,
				sessionID);
		PingBackExtra jsonBeanExtra = new PingBackExtra();
		jsonBeanExtra.setMap("e42", mShareModel.getId());
		jsonBeanExtra.setMap("e23", type + "");
		bean.setJsonBeanExtra(jsonBeanExtra);
		PingBackUtil.JsonToString(bean, mActivity);
	}

	private void reportPingbackBrand(int type) {
		// 品牌
		String fromID = "";
		String toID = "";
		String sessionID = "";
		PingBackBean bean = new PingBackBean("00021019", fromID, toID,
				sessionID);
		PingBackExtra jsonBeanExtra = new PingBackExtra();
		jsonBeanExtra.setMap("e67", mShareModel.getId());
		jsonBeanExtra.setMap("e23", type + "");
		bean.setJsonBeanExtra(jsonBeanExtra);
		PingBackUtil.JsonToString(bean, mActivity);
	}

	/**
	 * Used for the magazine-video origin. It sends nothing unless the menu was opened from a
	 * self-media article, in which case the payload matches the self-media branch of
	 * reportPingbackArticle.
	 */
	private void reportPingBack(int type) {
		if (isFromSelfMedia) {
			// 自媒体号文章
			String fromID = "";
			String toID = "";
			String sessionID = "";
			PingBackBean bean = new PingBackBean("00021014", fromID, toID,
					sessionID);
			PingBackExtra jsonBeanExtra = new PingBackExtra();
			jsonBeanExtra.setMap("e42", tagid);
			jsonBeanExtra.setMap("e43", mArticleId);
			jsonBeanExtra.setMap("e23", type + "");
			bean.setJsonBeanExtra(jsonBeanExtra);
			PingBackUtil.JsonToString(bean, mActivity);
		}
	}

	/**
	 * Self-media articles report the tag id and article id. Other articles report the model's id
	 * and title with fixed from and to page ids.
	 */
	private void reportPingbackArticle(int type) {
		if (isFromSelfMedia) {
			// 自媒体号文章
			String fromID = "";
			String toID = "";
			String sessionID = "";
			PingBackBean bean = new PingBackBean("00021014", fromID, toID,
					sessionID);
			PingBackExtra jsonBeanExtra = new PingBackExtra();
			jsonBeanExtra.setMap("e42", tagid);
			jsonBeanExtra.setMap("e43", mArticleId);
			jsonBeanExtra.setMap("e23", type + "");
			bean.setJsonBeanExtra(jsonBeanExtra);
			PingBackUtil.JsonToString(bean, mActivity);
		} else {
			// 普通文章
			String fromID = "01121";
			String toID = "01122";
			String sessionID = "";
			PingBackBean bean = new PingBackBean("00021013", fromID, toID,
					sessionID);
			PingBackExtra jsonBeanExtra = new PingBackExtra();
			jsonBeanExtra.setMap("e52", mShareModel.getId());
			jsonBeanExtra.setMap("e53", mShareModel.title);
			jsonBeanExtra.setMap("e23", type + "");
			bean.setJsonBeanExtra(jsonBeanExtra);
			PingBackUtil.JsonToString(bean, mActivity);
		}
	}
	
	/**
	 * 下载图片
	 */
	private void reportPingbackDownLoad() {
		PingBackBean bean = new PingBackBean("100000004", "10000",
				"01122", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e1000", mShareModel.getId());
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, mActivity);
	}
	
	/**
	 * Skipped when the model type is "20". Otherwise the target page and entry position come from
	 * the record-set type: 101 gives 10018 and 2, 102 gives 10025 and 3, and any other value gives
	 * 10013 and 4.
	 */
	private void reporPingbackRecordMag(int type) {
		if(!mShareModel.getType().equals(String.valueOf(20))) {
			// 合集文章分享（分享的是文章）
			// 收藏位置
			int articleRecordSetMagType = mShareModel.getArticleRecordSetMagType();
			String toID = "10013";
			int position = 4;
			if(articleRecordSetMagType == 101) { // 用户收藏合集
				toID = "10018";
				position = 2;
			} else if(articleRecordSetMagType == 102) { // 编辑收藏合集
				toID = "10025";
				position = 3;
			}
			
			PingBackBean bean = new PingBackBean("00090003", "",
					toID, "");
			PingBackExtra jsonBeanExtra = new PingBackExtra();
			
			// 收藏内容id
			jsonBeanExtra.setMap("e1002", mShareModel.getArticleRecordSetMagId());
			// 文章id
			jsonBeanExtra.setMap("e1003", mShareModel.getArticleRecordSetMagArticleId());
			
			//收藏入口类型 	1=合集首页，2=我的收藏，3=编辑收藏，4=专题下文章
			jsonBeanExtra.setMap("e1005", String.valueOf(position));
			
			jsonBeanExtra.setMap("e23", String.valueOf(type));
			bean.setJsonBeanExtra(jsonBeanExtra);
			PingBackUtil.JsonToString(bean, mActivity);
		}
	}

	/**
	 * Static, so it can run from the handler after the fragment is gone, using the last model
	 * stored. It sends nothing when the id or the type is empty, but the tag id may be empty.
	 */
	private static void reportShare() {
		if (mShareModel == null) {
			return;
		}
		String shareId = mShareModel.getId();
		String shareType = mShareModel.getType();
		String tagId = mShareModel.getTagId();
		if (TextUtils.isEmpty(shareId) || TextUtils.isEmpty(shareType)) {
			return;
		}

		HttpHelper httpHelper = new HttpHelper();
		httpHelper.reportShare(shareId, shareType, tagId);
	}

	/**
	 * When the network check returns false, the ad share activity is closed and nothing is shared.
	 * The Weibo and email helpers return without closing it.
	 */
	private void shareToQQZone() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			return;
		}
		shareQqZoneOrLoginQQ(mActivity);// QQ空间
	}

	private void shareToQQFriend() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			return;
		}
		shareQqFriendOrLoginQQ(mActivity);// QQ好友
	}

	private void shareToWX() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			return;
		}
		shareWXOrLoginWX();
	}

	private void shareToSinaWB() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			return;
		}

		shareOrLoginSina();
	}

	/**
	 * Same network gate as the QQ helpers, but it shares through TencentShare.
	 */
	private void shareToTencentWB() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
			return;
		}
		shareOrLoginQQ(mActivity);
	}

	/**
	 * Sends the subject from the title and a body made of the content, a newline and the link. If
	 * no app handles mailto, a long toast replaces the crash.
	 */
	private void shareToEmail() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			return;
		}
		if (mShareModel != null) {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setType("text/plain");
			Uri uri = Uri.parse("mailto:");
			sendIntent.setData(uri);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title);
			String content = mShareModel.content + '\n' + mShareModel.link;
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			try {
				startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				String tip = mActivity.getResources().getString(
						R.string.fail_no_email_client);
				ToastUtils.instance().showTextToast(tip,
						Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Pops this fragment off the back stack. The tab bar comes back when the menu was opened from
	 * the channel screen or the host is AudiovisualActivity, because && binds tighter than ||.
	 * Then the video resumes.
	 */
	private void exitShareWindow() {
		if (mActivity != null&& getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
		if (isFromMyPersonality || mActivity != null && mActivity instanceof AudiovisualActivity) {
			TabHome.show();
		}
		isShow = false;
		onResumeVideo();
	}

	/**
	 * Adds the menu over the whole content area on the back stack, so the back key also removes
	 * it. commitAllowingStateLoss lets this run after the activity has saved its state.
	 */
	public void show(FragmentManager fm) {
		if (isShow) {
			return;
		}
		isShow = true;
		fm.beginTransaction().add(android.R.id.content, this)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Also runs when back dismisses the menu without exitShareWindow. In that case isShow is still
	 * true, so the video is resumed here. Clearing the static fragment makes the next newInstance
	 * build a fresh one with new arguments.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mActivity != null && mActivity instanceof AudiovisualActivity
				|| mActivity != null && mActivity instanceof InterestPageFragmentActivity) {
			TabHome.show();
		}
		VivaApplication.config.isAdShare = false;
		if (isShow) {
			onResumeVideo();
		}
		isShow = false;
		fragment = null;
	}

	private void shareOrLoginQQ(final Context context) {
		new TencentShare(mShareModel, mActivity).share();
	}

	private void shareOrLoginSina() {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Pauses the player whenever the menu resumes, which exitShareWindow and onDestroyView undo.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mActivity.overridePendingTransition(0, 0);
		VivaPlayerInstance.onViewPause();
	}

	/**
	 * 微信不可用时打开微信下载页，否则分享到微信
	 */
	private void shareWXOrLoginWX() {
		// Takes the WeChat API from the application context, so this works without this fragment's
		// activity.
		IWXAPI api = WXUtil
				.getWechatAPI(VivaApplication.getInstance().getApplicationContext());
		// The WeChat download page opens when WeChat is not installed or does not report API
		// support. Otherwise the share goes ahead.
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The download page is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("http://weixin.qq.com/m"));
			VivaApplication.getAppContext().startActivity(intent);
			destoryAdShare();// 销毁AdShareActivity(分享银弹）
		} else {
			shareToWX(VivaApplication.getAppContext(), mShareModel);
		}
	}

	public void shareToWX(Context context, ShareModel message) {
		// WxShare receives the negated wx-button flag, so the wx and wx_friend buttons reach it
		// with opposite values.
		new WxShare(context,!isClickedWx, message).share();
	}

	private void shareQqZoneOrLoginQQ(final Context context) {
		new QqZoneShare(context, mShareModel).share();
	}

	private void shareQqFriendOrLoginQQ(final Context context) {
		new QqFriendShare(context, mShareModel).share();
	}
	
	/**
	 * Writes the already-encoded bytes on a background thread, adds the file to the gallery and
	 * releases the decoded bitmap. Its only parameter is the target file path. onPostExecute shows
	 * the result toast and dismisses the menu.
	 */
	private class SaveImgTask extends AsyncTask<String, Void, Boolean> {
		private ByteArrayOutputStream baos;
		private Bitmap bitmap;
		
		public SaveImgTask(ByteArrayOutputStream baos,Bitmap bitmap){
			this.baos = baos;
			this.bitmap = bitmap;
		}
		
		@Override
		protected Boolean doInBackground(String... whatParams) {
			String filePath = whatParams[0];
			File file = null;
			FileOutputStream fos = null;
			try {
				// On FileNotFoundException the catch only logs, and the existence check below
				// decides the result.
				file = new File(filePath);
				fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				// 把文件加入图库
				exportToGallery(file.getAbsolutePath());
				// The task owns this bitmap from saveImage onward, so it releases it once the file
				// is written.
				bitmap.recycle();
				bitmap = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				// Deletes a partly written file so the existence check cannot count it as success.
				file.delete();
				return false;
			}

			// A failed write returns false above. Otherwise success is judged by the file existing
			// on disk.
			if (file.exists()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Uses the fragment's resources, so it expects the fragment to still be attached when
			// the task finishes. As in onClick, exitShareWindow resumes the video and the next
			// call pauses it.
			if (result) {
				ToastUtils.instance().showTextToast(
						getResources().getString(
								R.string.day_label_save_success));
			} else {
				ToastUtils.instance().showTextToast(
						getResources().getString(R.string.day_label_save_fail));
			}

			exitShareWindow();
			onPauseVideo();
		}
	}
	
	/**
	 * Recycled in onDestroy when it has been set.
	 */
	Bitmap mergeMap;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mergeMap != null) {
			mergeMap.recycle();
			mergeMap = null;
		}
	}
}
