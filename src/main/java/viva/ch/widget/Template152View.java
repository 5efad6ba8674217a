/*
 * Shows one video item from a TopicItem as a list row, with a title, an inline feed player, a hot
 * or live indicator, and share and collect buttons. After inflation, onFinishInflate looks up the
 * child views and sets their click listeners. getData(Object, int, int) then fills them from the
 * item, or hides the whole row when the item has no channels value. Playing, opening the detail
 * page, sharing and collecting are passed to the hosting Activity, found by testing getContext()
 * against five activity types in a fixed order. The bound item, the tag id taken from mTopicInfoId
 * and the collect menu's state are shared by the binding code and the click handlers.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.me.MyCollectionFragment;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.BitmapUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;
import viva.ch.util.LoginUtil;
import viva.ch.util.VideoHelper;
import viva.ch.util.VivaLog;

/***
 * 模板152：视频
 */
public class Template152View extends LinearLayout implements
		TopicFragmentData, View.OnClickListener {
	/**
	 * Set only through setmTopicInfoId; onClick keeps the part before the first underscore as
	 * tagId, so "12_3" gives "12".
	 */
	private String mTopicInfoId;
	/**
	 * Starts empty and keeps the last tag id that was derived, because a failed split leaves it
	 * unchanged; it is passed to the share menu and to handleCollect.
	 */
	private String tagId = "";
	private TextView template152_title;
	private VivaPlayerFeedView template152_playerfeedview;
	/**
	 * The item from the latest getData call; the click handlers read it, so they rely on getData
	 * having bound a TopicItem first.
	 */
	private TopicItem mData;
	private LinearLayout template_share_button;
	private LinearLayout template_collect_button;
	/**
	 * collect() uses its collected flag to decide which way to toggle.
	 */
	private CollectMenu template_collect;
	/**
	 * Taken from the constructor; getData sets it again from getContext() if it is null.
	 */
	private Context mContext;

	private TextView template_live_state_or_hot_text;
	private ImageView template_live_state_or_hot_img;
	private RelativeLayout template_152_bottom_relativeLayout;

	public Template152View(Context context) {
		super(context);
		this.mContext = context;
	}

	public Template152View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Must run before getData, which uses these children without null checks, so the inflated
	 * layout has to contain every one of these ids. The bottom bar starts GONE and stays hidden
	 * until getData binds an item that has channels.
	 */
	public void autoLoad_template152() {
		template152_title = (TextView) findViewById(R.id.template152_title);
		template152_playerfeedview = (VivaPlayerFeedView) findViewById(R.id.template152_playerfeedview);
		template_share_button = (LinearLayout) findViewById(R.id.template_share_button);
		template_collect_button = (LinearLayout) findViewById(R.id.template_collect_button);
		template_collect = (CollectMenu) findViewById(R.id.template_collect);

		template_live_state_or_hot_text = (TextView) findViewById(R.id.live_state_or_hot_text);
		template_live_state_or_hot_img = (ImageView) findViewById(R.id.live_state_or_hot_img);
		
		template_152_bottom_relativeLayout = (RelativeLayout) findViewById(R.id.template_152_bottom_relativeLayout);
		template_152_bottom_relativeLayout.setVisibility(View.GONE);

		template152_playerfeedview.setOnClickListener(this);
		template_share_button.setOnClickListener(this);
		template_collect_button.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor preview the children are not looked up, so no listeners are
		// attached there.
		if (isInEditMode()) {
			return;
		}

		autoLoad_template152();
	}

	/**
	 * This overload and the next one are empty; only getData(Object, int, int) binds this view.
	 */
	@Override
	public void getData(Object data, ArticleCommentBar commentBar,
			XListView listView, int itemId, int mActionId, boolean refresh,
			int position, int listSize) {
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,
			String mTopicInfoId) {
	}

	@Override
	public void getData(Object data, int itemId, final int position) {
		// Returns early for null or non-TopicItem data, so the row keeps whatever it showed
		// before.
		if (data == null || !(data instanceof TopicItem) || getContext() == null) {
			return;
		}

		if (mContext == null) {
			mContext = getContext();
		}

		mData = (TopicItem) data;
		
		// An empty or null channels value means there is no video source, so the row and each of
		// its parts are hidden. Listeners from an earlier binding stay attached. A reused row that
		// later gets a valid item is made visible again by the steps below.
		if(TextUtils.isEmpty(mData.getChannels())) {
			this.setVisibility(View.GONE);
			template152_playerfeedview.setVisibility(View.GONE);
			template152_title.setVisibility(View.GONE);
			template_152_bottom_relativeLayout.setVisibility(View.GONE);
			return;
		} 
		
		// isShown is also false when an ancestor is hidden, so VISIBLE may be set on a view that
		// is already visible; setting the same visibility again changes nothing.
		if(!isShown())
			this.setVisibility(View.VISIBLE);
		if(!template_152_bottom_relativeLayout.isShown())
			template_152_bottom_relativeLayout.setVisibility(View.VISIBLE);
		if(!template152_title.isShown())
			template152_title.setVisibility(View.VISIBLE);
		if(!template152_playerfeedview.isShown())
			template152_playerfeedview.setVisibility(View.VISIBLE);

		// Builds the player's model. Channels is used as the video source, and subCount is
		// formatted by DateUtil.parserTimeLongToHMS to give the duration text.
		VivaVideo vivaVideo = new VivaVideo();
		vivaVideo.videoTitle = mData.getTitle();
		vivaVideo.videoSource = mData.getChannels();
		vivaVideo.videoCoverUrl = mData.getImg();
		vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(mData
				.getSubCount());

		template152_title.setText(vivaVideo.videoTitle);
		template152_playerfeedview.setVivaVideo(vivaVideo);
		// The player keeps the row position so onPlay can report which row is playing.
		template152_playerfeedview.setPosition(position);

		// Only 0 and 1 change the collect icon; any other value leaves the icon as it was, which
		// may belong to the item this row showed before.
		if (mData.getIsFollowed() == 0) {
			template_collect.setCollected(false, true);
		} else if (mData.getIsFollowed() == 1) {
			template_collect.setCollected(true, true);
		}
		
		// Fills the hot text and icon from the item's hot value.
		DataTools.getHotNum(template_live_state_or_hot_text,
				template_live_state_or_hot_img, mData.getHot(),
				mContext.getResources());

		// Replaced on every bind. onPlay passes the player view, the row position and the
		// on-screen rectangle x, y, w, h to the first matching host; any other host gets no play
		// call.
		template152_playerfeedview.setListener(new VivaPlayerFeedView.PlayerFeedViewListener() {

			@Override
			public void onPlay(int position, int x, int y, int w, int h,
					VivaVideo vivaVideo) {
				if(getContext() != null && getContext() instanceof AudiovisualActivity){
					   ((AudiovisualActivity)getContext()).play(template152_playerfeedview, position, x, y, w, h,vivaVideo);
				}else if(getContext() != null && getContext() instanceof InterestPageFragmentActivity){
					   ((InterestPageFragmentActivity)getContext()).play(template152_playerfeedview, position, x, y, w, h,vivaVideo);
				}else if(getContext() != null && getContext() instanceof ReflashListActivity){
					VivaLog.e("Template152View", "position="+position+",xPosition="+x+",yPosition="+y+",width="+w+",height="+h);
					   ((ReflashListActivity)getContext()).play(template152_playerfeedview, position, x, y, w, h,vivaVideo);
				}else if(getContext() != null && getContext() instanceof InterestActivity){
					VivaLog.e("Template152View", "position="+position+",xPosition="+x+",yPosition="+y+",width="+w+",height="+h);
					   ((InterestActivity)getContext()).play(template152_playerfeedview, position, x, y, w, h,vivaVideo);
				}else if(getContext() != null && getContext() instanceof PersonalHomePageActivity){
					VivaLog.e("Template152View", "position="+position+",xPosition="+x+",yPosition="+y+",width="+w+",height="+h);
					   ((PersonalHomePageActivity)getContext()).play(template152_playerfeedview, position, x, y, w, h,vivaVideo);
				}
			}
		});
		// A tap on the row body sends the captured position and the mData field, read at click
		// time, to the first matching host's forwardDetail.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getContext() != null && getContext() instanceof AudiovisualActivity){
					((AudiovisualActivity)getContext()).forwardDetail(position,mData);
				}else if(getContext() != null && getContext() instanceof InterestPageFragmentActivity){
					((InterestPageFragmentActivity)getContext()).forwardDetail(position,mData);
				}else if(getContext() != null && getContext() instanceof ReflashListActivity){
					((ReflashListActivity)getContext()).forwardDetail(position,mData);
				}else if(getContext() != null && getContext() instanceof InterestActivity){
					((InterestActivity)getContext()).forwardDetail(position,mData);
				}else if(getContext() != null && getContext() instanceof PersonalHomePageActivity){
					((PersonalHomePageActivity)getContext()).forwardDetail(position,mData);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// While a feed video is full screen, the share and collect clicks are ignored.
		if (VideoHelper.isFeedFullScreen) {
			return;
		}
		
		// A null mTopicInfoId makes split throw; the exception is caught, so tagId keeps its
		// earlier value.
		try {
			tagId = mTopicInfoId.split("_")[0];
        } catch (Exception e) {
        	e.printStackTrace();
        }
			
		switch (v.getId()) {
		case R.id.template_share_button: {
			if (mContext == null) {
				return;
			}
			// The share payload is built from the bound item, so mData must not be null here.
			ShareModel shareMode = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
			BitmapUtil.getVideoShareImg(mData.getImg(), mData.getUrl());
			shareMode.setId(mData.getUrl());
			shareMode.setType(String.valueOf(mData.getStypeid()));
			// Joins the file URL with the app version, the type id, action 101, channels as the
			// video id, subCount as the duration and share=true.
			shareMode.link = mData.getFileurl() + "&installversion=" + VivaApplication.sVersion + "&type="
					+ String.valueOf(mData.getStypeid()) + "&action=101" + "&vvideoId=" + mData.getChannels() + "&duration=" + mData.getSubCount() + "&share=true";
			shareMode.content = VivaApplication.config.adShareDefaultContent;
			shareMode.title = mData.getTitle();
			shareMode.imageUrl = mData.getImg();
			shareMode.picPath = CommonUtils.getViodePic(String.valueOf(mData.getUrl()));
			// The tab bar is hidden before the host check, so this happens even when no host type
			// matches and no menu is shown.
			TabHome.hide();
			// The share menu is shown through the matching host's support fragment manager, with
			// ArticleActivity.TAG as the source.
			if(getContext() instanceof AudiovisualActivity){
				ShareMenuFragment.newInstance(shareMode, ArticleActivity.TAG, false, tagId, mData.getUrl()).show(((AudiovisualActivity)getContext()).getSupportFragmentManager());
			}else if(getContext() instanceof InterestPageFragmentActivity){
				ShareMenuFragment.newInstance(shareMode, ArticleActivity.TAG, false,tagId, mData.getUrl()).show(((InterestPageFragmentActivity)getContext()).getSupportFragmentManager());
			}else if(getContext() instanceof ReflashListActivity){
				ShareMenuFragment.newInstance(shareMode, ArticleActivity.TAG, false,tagId, mData.getUrl()).show(((ReflashListActivity)getContext()).getSupportFragmentManager());
			}else if(getContext() instanceof InterestActivity){
				ShareMenuFragment
						.newInstance(shareMode, ArticleActivity.TAG, false,tagId, mData.getUrl())
						.show(((InterestActivity) getContext())
								.getSupportFragmentManager());
			}else if(getContext() instanceof PersonalHomePageActivity){
				ShareMenuFragment
						.newInstance(shareMode, ArticleActivity.TAG, false,tagId, mData.getUrl())
						.show(((PersonalHomePageActivity) getContext())
								.getSupportFragmentManager());
			}
		}
			break;
		case R.id.template_collect_button: {
			// A logged-out user only sends a pingback and starts the login flow; the collect state
			// does not change.
			if (!LoginUtil.isLogin(getContext())) {
				PingBackBean pingBackBean = new PingBackBean("011090003", "", "01109", "01101");
				PingBackUtil.JsonToString(pingBackBean, getContext());
				LoginUtil.loginMethod(getContext());
	        } else {
				// When the login id equals the item's uid, a toast is shown instead of collecting.
				if (Login.getLoginId(mContext) != mData.getUid()) {
					collect();
				} else {
					ToastUtils.instance().showTextToast(mContext, R.string.article_unable_collect);
				}
	        }
		}
			break;
		}
	}

	/**
	 * Toggles collection: it logs a pingback, then calls handleCollect with the target state
	 * !collected and a matching 0 or 1 flag, and copies that state into mData.isFollowed so a
	 * later bind of the same item shows it.
	 */
	private void collect() {
		if (getContext() != null) {
			// Read before handleCollect, which receives template_collect, so the pingback and the
			// branch both use the state from before the tap.
			final boolean collected = template_collect.isCollected();

			PingBackBean pingBackBean = new PingBackBean("00070003", "", "01197", "");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("e43", mData.getUrl());
            // Records the state before the tap, so un-collecting sends "1".
            pingBackExtra.setMap("e81", collected ? "1" : "0");
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean, getContext());

			if(getContext() instanceof AudiovisualActivity){
				if (collected) {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((AudiovisualActivity)getContext()).getSupportFragmentManager(), true, 0,tagId, false);
					// Each host branch sets isFollowed right after its handleCollect call: 0 when
					// un-collecting, 1 when collecting.
					mData.setIsFollowed(0);
				} else {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((AudiovisualActivity)getContext()).getSupportFragmentManager(), true, 1,tagId, false);
					mData.setIsFollowed(1);
				}
			}else if(getContext() instanceof InterestPageFragmentActivity){
				if (collected) {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((InterestPageFragmentActivity)getContext()).getSupportFragmentManager(), true, 0,tagId, false);
					mData.setIsFollowed(0);
				} else {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((InterestPageFragmentActivity)getContext()).getSupportFragmentManager(), true, 1,tagId, false);
					mData.setIsFollowed(1);
				}
			}else if(getContext() instanceof ReflashListActivity){
				if (collected) {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((ReflashListActivity)getContext()).getSupportFragmentManager(), true, 0,tagId, false);
					mData.setIsFollowed(0);
				} else {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((ReflashListActivity)getContext()).getSupportFragmentManager(), true, 1,tagId, false);
					mData.setIsFollowed(1);
				}
			}else if(getContext() instanceof InterestActivity){
				if (collected) {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((InterestActivity)getContext()).getSupportFragmentManager(), true, 0,tagId, false);
					mData.setIsFollowed(0);
				} else {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((InterestActivity)getContext()).getSupportFragmentManager(), true, 1,tagId, false);
					mData.setIsFollowed(1);
				}
			}else if(getContext() instanceof PersonalHomePageActivity){
				if (collected) {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((PersonalHomePageActivity)getContext()).getSupportFragmentManager(), true, 0,tagId, false);
					mData.setIsFollowed(0);
				} else {
					CommonUtils.handleCollect((Activity) getContext(),
							template_collect, !collected, mData.getUrl(), String.valueOf(mData.getStypeid()), ((PersonalHomePageActivity)getContext()).getSupportFragmentManager(), true, 1,tagId, false);
					mData.setIsFollowed(1);
				}
			}
			// Runs submitCollect off the main thread through AppUtil.startTask; it runs whatever
			// the host type, even when no branch above matched.
			AppUtil.startTask(new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					MyCollectionFragment.submitCollect(mContext);
					return null;
				}
			});
		}

	}

	/**
	 * Must be called before the share or collect click for a tag id to be taken from it.
	 */
	public void setmTopicInfoId(String topicId) {
		this.mTopicInfoId = topicId;
	}

}
