/*
 * A ListView with a pull-down refresh header and a load-more footer. During a drag, onTouchEvent
 * grows a header's visible height. On release it decides whether to call
 * IXListViewListener.onRefresh or onLoadMore, then starts the shared Scroller, and computeScroll
 * writes the scroller's current Y back into the header each frame. One of two headers is built:
 * the standard XListViewHeader, or a "mine" header (chosen by the styleable attribute or setMine)
 * whose profile and ad fields are filled by setMineData and setAdData. The view registers itself
 * as its own scroll listener and forwards to the caller's, recording the item count used to detect
 * the last row. Callers end work with stopRefresh or stopLoadMore so the in-progress flags clear.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.AudiovisualActivity;
import viva.ch.meta.me.UserPersonalInfo;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.AndroidUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Raw screen Y of the previous touch event; -1 means no gesture is being tracked, so the next
	 * event seeds it.
	 */
	private float mLastY = -1;
	/**
	 * One Scroller animates both the header and the footer back; mScrollBack records which of the
	 * two started the current run.
	 */
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	public XListViewHeader mHeaderView;
	private TextView mHeaderTimeView;
	/**
	 * Measured height of the standard header's loading content, zero until the first layout pass;
	 * pulling the header past it arms a refresh on release.
	 */
	private int mHeaderViewHeight;
	private LinearLayout mHeaderViewContent;
	public XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the moment a refresh is triggered until stopRefresh clears it; while set, the
	 * arrow state stops changing and reset methods keep the header open.
	 */
	public boolean mPullRefreshing = false;
	private boolean mIsFooterReady = false;
	private boolean mPullLoading;
	private boolean mEnablePullLoad;
	/**
	 * Holds SCROLLBACK_HEADER or SCROLLBACK_FOOTER for the scroll animation currently running.
	 */
	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * On release at the last row, the footer's bottom margin must exceed 50 px for a load-more to
	 * start.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by 1.8 before it is applied to the header, so a 90 px drag grows it
	 * by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;
	private static final int MIN_TIME = 1000 * 5;

	/**
	 * Selects the "mine" header instead of the standard one; read from attribute index 0 of the
	 * XListView styleable or set by setMine.
	 */
	private Boolean isMine = false;
	public XListViewMineHeader mMineHeaderView;
	private RelativeLayout mMineHeaderViewRefresh;
	private ImageView mMineHeaderViewRefreshBtn;
	private ProgressBar mMineHeaderViewRefreshBtnAnim;
	private ImageView mMineHeaderViewRefreshBac;
	private RelativeLayout mMineHeaderViewInformation;
	/**
	 * Sum of the refresh, information, ad-text and ad-image section heights, measured once after
	 * layout; used as the mine header's full height.
	 */
	private int mMineHeaderViewHeight;
	private CircleProgressBar bar;
	private CircularImage icon;
	private ImageView mMineHeaderViewAdImageView;
	private TextView gold;
	private TextView name;
	private TextView lv;
	private TextView like;
	private TextView comment;
	private TextView collection;
	private TextView subscription;
	private TextView reader;
	private RelativeLayout mMineHeaderViewAdText;
	private TextView mMineHeaderViewAdTextValue;
	private View xlistview_mine_null;
	
	private boolean isFromCommunity = false;
	
	Context mContext = null;

	public XListView(Context context) {
		super(context);
		mContext = context;
		initWithContext(context);
	}

	/**
	 * The attribute must be read before initWithContext, because initialisation branches on isMine
	 * to pick which header to build.
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.XListView);
		isMine = a.getBoolean(0, false);
		initWithContext(context);
		a.recycle();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initWithContext(context);
	}

	/**
	 * Installs this view as the scroll listener and adds the extra stance header when hosted in
	 * AudiovisualActivity. It then builds exactly one refresh header and creates the footer, which
	 * is only attached later in setAdapter.
	 */
	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// Calls the superclass directly because the override below only stores a caller's
		// listener; going through it would make this view forward events to itself.
		super.setOnScrollListener(this);

		if (context instanceof AudiovisualActivity) {
			// Added before the refresh header, so this view sits above it in the list.
			addHeaderView(LayoutInflater.from(context).inflate(R.layout.stance_view, null));
		}
		
		if (isMine) {
			setMine(context);
		} else {
			// init header view
			mHeaderView = new XListViewHeader(context);
			mHeaderViewContent = (LinearLayout) mHeaderView
					.findViewById(R.id.xlistview_header_loading_layout);
			mHeaderTimeView = (TextView) mHeaderView
					.findViewById(R.id.xlistview_header_time);
			addHeaderView(mHeaderView);

			// init the height of header view
			mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							mHeaderViewHeight = mHeaderViewContent.getHeight();
							getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
		}

		// init footer view
		mFooterView = new XListViewFooter(context);

		// Replaces the field initializer's 30, so overScrollBy allows no vertical overscroll.
		mMaxOverScrollY = 0;
	}

	/**
	 * Switches to the mine header: it looks up the child views, adds the header and measures its
	 * full height after layout. It also wires the refresh button to start a refresh directly.
	 */
	public void setMine(Context context) {
		isMine = true;
		mMineHeaderView = new XListViewMineHeader(context);
		mMineHeaderViewRefresh = (RelativeLayout) mMineHeaderView
				.findViewById(R.id.xlistview_mine_refresh_lay);
		mMineHeaderViewRefreshBtn = (ImageView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_refresh);
		mMineHeaderViewRefreshBtnAnim = (ProgressBar) mMineHeaderView
				.findViewById(R.id.xlistview_mine_refresh_anim);
		mMineHeaderViewRefreshBac = (ImageView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_refresh_background);
		mMineHeaderViewInformation = (RelativeLayout) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_lay);
		bar = (CircleProgressBar) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_experience);
		icon = (CircularImage) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_icon);
		gold = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_gold);
		name = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_name);
		lv = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_lv);
		like = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_like);
		comment = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_comment);
		collection = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_collection);
		subscription = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_subscription);
		reader = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_information_reader);
		mMineHeaderViewAdText = (RelativeLayout) mMineHeaderView
				.findViewById(R.id.xlistview_mine_ad_text);
		mMineHeaderViewAdTextValue = (TextView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_ad_text_value);
		mMineHeaderViewAdImageView = (ImageView) mMineHeaderView
				.findViewById(R.id.xlistview_mine_ad_image);
		xlistview_mine_null = mMineHeaderView
				.findViewById(R.id.xlistview_mine_null);
		addHeaderView(mMineHeaderView);
		mMineHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mMineHeaderViewHeight = mMineHeaderViewRefresh
								.getHeight()
								+ mMineHeaderViewInformation.getHeight()
								+ mMineHeaderViewAdText.getHeight()
								+ mMineHeaderViewAdImageView.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
		// A button tap marks the list as refreshing and swaps the button for the progress spinner.
		// It notifies the listener, then runs the reset, which with mPullRefreshing set either
		// leaves a partly shown header alone or trims a taller one to full height.
		mMineHeaderViewRefreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPullRefreshing = true;
				mMineHeaderViewRefreshBtn.setVisibility(View.GONE);
				mMineHeaderViewRefreshBtnAnim.setVisibility(View.VISIBLE);
				if (mListViewListener != null) {
					// A null tag marks a normal refresh; the deep-pull release path sets "MINE"
					// instead, and the listener receives this view, so it can read the tag to tell
					// which path fired.
					setTag(null);
					mListViewListener.onRefresh(XListView.this);
				}

				resetMineHeaderHeight();
			}
		});
	}

	/**
	 * Fills the mine header from the application's current user info; does nothing when no user
	 * info is present. The avatar is loaded only when a context is passed.
	 */
	public void setMineData(Context context) {
		UserPersonalInfo mUserPersonalInfo = VivaApplication.config.mUserPersonalInfo;
		if (mUserPersonalInfo != null) {
			if (context != null) {
				GlideUtil.loadUserImg(VivaApplication.getAppContext(),
						mUserPersonalInfo.getHeadIcon(), 1f, icon,
						mUserPersonalInfo.getStatus());
			}
			// Status 1 or below uses fixed arguments for the level ring; higher statuses take a
			// colour derived from the user's level.
			if (mUserPersonalInfo.getStatus() <= 1) {
				bar.setSignleColor(114, true);
			} else {
				int color = CommonUtils.getCurColor(mUserPersonalInfo.getLvl());
				bar.setSignleColor(color, false);
			}
			lv.setText("LV" + mUserPersonalInfo.getLvl());
			name.setText(mUserPersonalInfo.getTitle());
			gold.setText(mUserPersonalInfo.getCurrency() + "");
			// Counts of 1,000,000 or more are formatted by CommonUtils.getCount and suffixed with
			// 万; 999,999 is shown as the plain number. The same rule is repeated for each counter
			// below.
			if (mUserPersonalInfo.getLikeCount() >= 1000000) {
				like.setText(CommonUtils.getCount(mUserPersonalInfo
						.getLikeCount()) + "万");
			} else {
				like.setText(mUserPersonalInfo.getLikeCount() + "");
			}
			if (mUserPersonalInfo.getCommentCount() >= 1000000) {
				comment.setText(CommonUtils.getCount(mUserPersonalInfo
						.getCommentCount()) + "万");
			} else {
				comment.setText(mUserPersonalInfo.getCommentCount() + "");
			}
			if (mUserPersonalInfo.getCollectCount() >= 1000000) {
				collection.setText(CommonUtils.getCount(mUserPersonalInfo
						.getCollectCount()) + "万");
			} else {
				collection.setText(mUserPersonalInfo.getCollectCount() + "");
			}

			if (mUserPersonalInfo.getFriendsCount() >= 1000000) {
				subscription.setText(CommonUtils.getCount(mUserPersonalInfo
						.getFriendsCount()) + "万");
			} else {
				subscription.setText(mUserPersonalInfo.getFriendsCount() + "");
			}

			if (mUserPersonalInfo.getFansCount() >= 1000000) {
				reader.setText(CommonUtils.getCount(mUserPersonalInfo
						.getFansCount()) + "万");
			} else {
				reader.setText(mUserPersonalInfo.getFansCount() + "");
			}
		}
	}

	/**
	 * Scans every block: template 20006 puts its first item's title into the ad text, and template
	 * 20007 loads its first item's image. A later block with the same template overwrites an
	 * earlier one, and other templates are ignored.
	 */
	public void setAdData(ArrayList<TopicBlock> topicBlocks) {
		if (topicBlocks != null) {
			for (int i = 0; i < topicBlocks.size(); i++) {
				TopicBlock topicBlock = topicBlocks.get(i);
				if (topicBlock.getTemplate() == 20006) {
					if (topicBlock != null
							&& topicBlock.getTopicItems() != null
							&& topicBlock.getTopicItems().size() > 0) {
						TopicItem topicItem = topicBlock.getTopicItems().get(0);
						mMineHeaderViewAdTextValue.setText(topicItem.getTitle());
					}
				} else if (topicBlock.getTemplate() == 20007) {
					if (topicBlock != null
							&& topicBlock.getTopicItems() != null
							&& topicBlock.getTopicItems().size() > 0) {
						TopicItem topicItem = topicBlock.getTopicItems().get(0);
						GlideUtil.loadImage(VivaApplication.getAppContext(),
								topicItem.getImg(), 1f, 0,  mMineHeaderViewAdImageView,null);
						// The image and its spacer are shown only when a 20007 block has items; an
						// empty one hides the image (keeping its space) and removes the spacer.
						mMineHeaderViewAdImageView.setVisibility(VISIBLE);
						xlistview_mine_null.setVisibility(VISIBLE);
					} else {
						mMineHeaderViewAdImageView.setVisibility(INVISIBLE);
						xlistview_mine_null.setVisibility(GONE);
					}
				}
			}
		}
	}

	/**
	 * mIsFooterReady is the same flag setShowFooter writes, so setShowFooter decides whether the
	 * next setAdapter call attaches the footer.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is the last footer view, and only add once.
		if (mIsFooterReady == false) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否显示尾巴
	 * 
	 * @param show
	 */
	public void setShowFooter(boolean show) {
		// Only flips the flag: true lets the next setAdapter add the footer, false makes it skip
		// the add. Nothing changes until setAdapter is called.
		if (show) {
			mIsFooterReady = false;
		} else {
			mIsFooterReady = true;
		}

	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		// In mine mode only the flag changes, because mHeaderViewContent is built only for the
		// standard header.
		mEnablePullRefresh = enable;
		if (!isMine) {
			if (!mEnablePullRefresh) { // disable, hide the content
				mHeaderViewContent.setVisibility(View.INVISIBLE);
			} else {
				mHeaderViewContent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		// Enabling also clears mPullLoading and makes a footer tap start loading; disabling hides
		// the footer and drops its click handler.
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {

		// The flag is cleared before the reset runs, so the reset takes its default branch and
		// scrolls the header fully closed (target height 0). The reset is skipped when no refresh
		// was in progress.
		if (mHeaderView != null && !isMine) {
			mHeaderView.stopLoading();
		}
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			if (isMine) {
				resetMineHeaderHeight();
			} else {
				resetHeaderHeight();
			}
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		// Only clears the flag; the footer view itself is not changed here.
		if (mPullLoading == true) {
			mPullLoading = false;
		}
	}

	/**
	 * A third gate for load-more on touch release, checked together with mEnablePullLoad and the
	 * footer margin; it defaults to false. The footer click path does not check it.
	 */
	private boolean enableLoadMore;

	public boolean isEnableLoadMore() {
		return enableLoadMore;
	}

	public void setEnableLoadMore(boolean enableLoadMore) {
		this.enableLoadMore = enableLoadMore;
	}

	/**
	 * set last refresh time
	 * 
	 * @param time
	 */
	public void setRefreshTime(String time) {
		// mHeaderTimeView is only assigned when the standard header is built.
		mHeaderTimeView.setText(time);
	}

	/**
	 * Only listeners that also implement OnXScrollListener receive this extra callback.
	 */
	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds delta, which is negative on upward drags, to the visible height. While not refreshing
	 * it sets the arrow from a threshold 20 px below full height: with a 120 px header, 100 gives
	 * READY and 99 gives NORMAL.
	 */
	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());

		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() >= mHeaderViewHeight - 20) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		if (isFromCommunity) {
			return;
		} else {
			// Keeps the first row in place while the header changes size; community lists skip
			// this.
			setSelection(0); // scroll to top each time
		}
	}
	/**
	 * Same growth as the standard header, but it picks one of three looks from the visible height,
	 * where R is the refresh section height. From R + 55dp up the button shows its selected icon.
	 * From R - 20 up the background circle is shown. Below that the background is hidden. With R =
	 * 100 and density 2 (55dp = 110 px), 210 is selected, 80 to 209 shows the background, and
	 * below 80 hides it. instantRefresh forces the selected look regardless of height.
	 */
	private void updateMineHeaderHeight(float delta, boolean instantRefresh) {
		mMineHeaderView.setVisiableHeight((int) delta
				+ mMineHeaderView.getVisiableHeight());

		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (instantRefresh) {
				mMineHeaderViewRefreshBac.setVisibility(View.GONE);
				mMineHeaderViewRefreshBtn.setVisibility(View.VISIBLE);
				mMineHeaderViewRefreshBtnAnim.setVisibility(View.INVISIBLE);
				mMineHeaderViewRefreshBtn.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.xlistview_mine_refresh_pic_sel));
			} else if (mMineHeaderView.getVisiableHeight() >= mMineHeaderViewRefresh
					.getHeight() + AndroidUtil.dip2px(mContext, 55)) {
				mMineHeaderViewRefreshBac.setVisibility(View.GONE);
				mMineHeaderViewRefreshBtn.setVisibility(View.VISIBLE);
				mMineHeaderViewRefreshBtnAnim.setVisibility(View.INVISIBLE);
				mMineHeaderViewRefreshBtn.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.xlistview_mine_refresh_pic_sel));
			} else if (mMineHeaderView.getVisiableHeight() >= mMineHeaderViewRefresh
					.getHeight() - 20) {
				// isShown gates the scale animation so it plays only when the background first
				// appears, not on every move event.
				if (!mMineHeaderViewRefreshBac.isShown()) {
					Animation scale = AnimationUtils
							.loadAnimation(mContext, R.anim.xlist_flush_scale);
					mMineHeaderViewRefreshBac.startAnimation(scale);
					mMineHeaderViewRefreshBac.setVisibility(View.VISIBLE);
				}
				mMineHeaderViewRefreshBtn.setVisibility(View.VISIBLE);
				mMineHeaderViewRefreshBtnAnim.setVisibility(View.INVISIBLE);
				mMineHeaderViewRefreshBtn.setImageDrawable(getResources()
						.getDrawable(R.drawable.xlistview_mine_refresh_pic));
			} else {
				if (mMineHeaderViewRefreshBac.isShown()) {
					Animation mScale = AnimationUtils.loadAnimation(mContext,
							R.anim.xlist_flush_minscale);
					mMineHeaderViewRefreshBac.startAnimation(mScale);
				}
				mMineHeaderViewRefreshBac.setVisibility(View.GONE);
				mMineHeaderViewRefreshBtn.setVisibility(View.VISIBLE);
				mMineHeaderViewRefreshBtnAnim.setVisibility(View.INVISIBLE);
				mMineHeaderViewRefreshBtn.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.xlistview_mine_refresh_pic_sel));
			}
		}
		if (isFromCommunity) {
			return;
		} else {
			setSelection(0); // scroll to top each time
		}
	}
	

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		// A header that is not visible gets a 60dp start height (180 px at density 3), so the
		// scroll below still animates from there to 0.
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) // not visible.
			height = (int) (60 * getResources().getDisplayMetrics().density);
		// refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;

		}
		mScrollBack = SCROLLBACK_HEADER;
		// Moves Y from the current height by (target - current) over 400 ms, for example from 200
		// to 120 with a step of -80; computeScroll applies each intermediate value.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}
	/**
	 * reset header view's height.
	 */
	private void resetMineHeaderHeight() {
		// Same rules as resetHeaderHeight, but full height is the combined mine-header height, so
		// a refresh armed partway keeps whatever height it has.
		int height = mMineHeaderView.getVisiableHeight();
		if (height == 0){
			// not visible.
			height = (int) (60 * getResources().getDisplayMetrics().density);
		}
		// refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mMineHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mMineHeaderViewHeight) {
			finalHeight = mMineHeaderViewHeight;

		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	/**
	 * Starts a scroll of the footer margin toward 0 only when the footer was stretched; with no
	 * margin, no animation starts.
	 */
	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,SCROLL_DURATION);
			invalidate();
		}
	}

	// automatically load
	private void startLoadMore() {
		// The flag is set before the callback so the callback sees loading in progress;
		// stopLoadMore clears it.
		mPullLoading = true;
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(this);
		}
	}

	/**
	 * Starts a refresh from code. The elapsed-time label is computed from the previously stored
	 * time before that time is overwritten with now. The header then opens by its measured height,
	 * or 60dp before the first layout, and enters REFRESHING.
	 */
	public void startLoading() {
		// 更新时间
		mHeaderView.getReflushTime().setText(DateUtil.getDistanceTimeForList(mHeaderView.getmTime()));
		mHeaderView.setmTime(System.currentTimeMillis());

		int height = mHeaderViewHeight <= 0 ? (int) (60 * getResources().getDisplayMetrics().density) : mHeaderViewHeight;
		updateHeaderHeight(height);
		invokeOnScrolling();
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}
	/**
	 * Mine-header refresh from code: it opens by the refresh section height (or 60dp before
	 * layout) with the selected look forced, then replaces the button with the spinner.
	 */
	public void startMineLoading() {
		int height = mMineHeaderViewRefresh.getHeight() <= 0 //
		? (int) (60 * getResources().getDisplayMetrics().density) : mMineHeaderViewRefresh.getHeight();
		updateMineHeaderHeight(height, true);
		invokeOnScrolling();
		mPullRefreshing = true;
		mMineHeaderViewRefreshBac.setVisibility(View.GONE);
		mMineHeaderViewRefreshBtn.setVisibility(View.GONE);
		mMineHeaderViewRefreshBtnAnim.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the DOWN event was not seen here, the first event seeds mLastY so the first delta
		// is 0 rather than measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			if (!isMine) {
				mHeaderView.getReflushTime().setText(DateUtil.getDistanceTimeForList(mHeaderView.getmTime()));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			final float delta = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (isMine) {
				// The header follows the finger only when the list is at its first position, the
				// header is already showing or the finger moves down, and the header is not taller
				// than full height. Once it exceeds full height, further moves are not applied.
				if (getFirstVisiblePosition() == 0
						&& (mMineHeaderView.getVisiableHeight() > 0 //
								|| delta > 0) && mMineHeaderView.getVisiableHeight() <= mMineHeaderViewHeight) {
					updateMineHeaderHeight(delta / OFFSET_RADIO, false);
					invokeOnScrolling();
				}
			} else {
				if (getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 //
								|| delta > 0) && mHeaderView.getVisiableHeight() <= mHeaderViewHeight) {
					updateHeaderHeight(delta / OFFSET_RADIO);
					invokeOnScrolling();
				}
			}
			break;
		// UP, CANCEL and every other action are treated as a release.
		default:
			if (isMine) {
				// mLastY still holds the last move position, so this adds the final step of
				// movement, unscaled, before the release thresholds are checked.
				float upDelta = ev.getRawY() - mLastY;
				mMineHeaderView.setVisiableHeight((int) upDelta
						+ mMineHeaderView.getVisiableHeight());
				// A pull of at least R + 55dp fires a refresh tagged "MINE" and pins the header to
				// the refresh plus information heights. It returns before mLastY is reset; the
				// next DOWN reseeds it.
				if (mMineHeaderView.getVisiableHeight() >= mMineHeaderViewRefresh
						.getHeight() + AndroidUtil.dip2px(mContext, 55)) {
					setTag("MINE");
					mListViewListener.onRefresh(XListView.this);
					int h = mMineHeaderViewRefresh.getHeight()
							+ mMineHeaderViewInformation.getHeight();
					mMineHeaderView.setVisiableHeight(h);
					return super.onTouchEvent(ev);
				} else if (mMineHeaderView.getVisiableHeight() >= mMineHeaderViewRefresh
						.getHeight() - 20) {
					mPullRefreshing = true;
					if (mListViewListener != null) {
						setTag(null);
						mListViewListener.onRefresh(XListView.this);
					}
					mMineHeaderView.setVisiableHeight(mMineHeaderViewRefresh
							.getHeight());
					resetMineHeaderHeight();
					mMineHeaderViewRefreshBac.setVisibility(View.GONE);
					mMineHeaderViewRefreshBtn.setVisibility(View.GONE);
					mMineHeaderViewRefreshBtnAnim.setVisibility(View.VISIBLE);
				}
			}
			mLastY = -1; // reset
			// At the top, a header pulled past full height triggers a refresh. A fully hidden
			// header returns early so no scroll animation starts, and any other height is animated
			// back by the reset.
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (isMine) {
					if (mEnablePullRefresh
							&& mMineHeaderView.getVisiableHeight() > mMineHeaderViewHeight) {
						mPullRefreshing = true;
						if (mListViewListener != null) {
							setTag(null);
							mListViewListener.onRefresh(XListView.this);
						}
					} else {
						if (mMineHeaderView.getVisiableHeight() == 0) {
							return super.onTouchEvent(ev);
						}
					}
					resetMineHeaderHeight();
				} else {
					if (mEnablePullRefresh
							&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null) {
							setTag(null);
							mListViewListener.onRefresh(XListView.this);
						}
					} else {
						if (mHeaderView.getVisiableHeight() == 0) {
							return super.onTouchEvent(ev);
						}
					}
					resetHeaderHeight();
					// Stores the release time; the next DOWN shows the time elapsed since then.
					mHeaderView.setmTime(System.currentTimeMillis());
				}
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mEnablePullLoad
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA && enableLoadMore) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the scroller is running, only the header case writes a height here. postInvalidate
		// requests the next frame, and each frame also notifies the OnXScrollListener.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				if (isMine) {
					mMineHeaderView.setVisiableHeight(mScroller.getCurrY());
				} else {
					mHeaderView.setVisiableHeight(mScroller.getCurrY());
				}
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private int mTotalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * When set, header height changes no longer call setSelection(0).
	 */
	public void setIsCommunity(boolean isFromCommunity) {
		this.isFromCommunity = isFromCommunity;
	}
	private boolean noToast = false;
	public void noToast(boolean noToast) {
		this.noToast = noToast;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface IXListViewListener {
		public void onRefresh(XListView viewId);

		public void onLoadMore(XListView viewId);
	}

	// 设置经过areaHeight（滑动永限制）
	private int mMaxOverScrollY = 30;


    /**
     * Substitutes mMaxOverScrollY for the requested vertical limit; horizontal values pass through
     * unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, mMaxOverScrollY,
                isTouchEvent);
    }

	@Override
	public boolean performClick() {
		return super.performClick();
		
	}
}
