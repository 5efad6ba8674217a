/*
 * Shows a user's album sets as a list whose first returned block fills a header and whose
 * remaining blocks fill the rows. The first load runs when the view is created, and later pages
 * load when scrolling stops at the bottom of the list. Each request runs through RxJava on an IO
 * thread, and results are handled on the main thread. Paging state lives in the oldest-timestamp,
 * list-size and enableLoad fields, and each response updates them. Empty and failure layouts
 * replace the list when the first load gives nothing or fails; taps can retry, create an album
 * set, or open one.
 */
package viva.ch.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.mine.adapter.RecordSetTabAdapter;
import viva.ch.mine.interf.LoadHeaderListener;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.activity.RecordSetAddArticleActivity;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.widget.RecordSetItemLayout;
import viva.ch.util.DateUtil;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListViewFooter;

/**
 * 个人动态 录音集及自媒体录音集
 */

public class PersonalAlbumSetFragment extends BaseFragment implements View.OnClickListener,
    AbsListView.OnScrollListener {
  /**
   * A later page keeps paging on only if it added at least this many blocks to the list.
   */
  private static final int LOAD_PAGES_NUMBER_AT_A_TIME = 3;
  /**
   * The first load turns paging on only at this many blocks or more. The first block goes to the
   * header, so 4 returned leaves 3 rows, which matches the later-page threshold.
   */
  private static final int LOAD_PAGES_NUMBER_FIRST = 4;

  private Activity mActivity;

  //list数据
  private List<TopicBlock> mList;
  private ObservableListView mListView;
  private RecordSetTabAdapter mAdapter;
  private long mUid;//当前登录用户id
  private long mCommunityUid;//进入当前页面的社区id
  /**
   * Refreshed from every successful response and sent with the next request, so each page
   * continues from the oldest item already loaded.
   */
  private long oldestTimestamp = 0L;//下次分页加载时传入的最老时间戳
  private long newestTimestamp = 0L;//请求时传入的最新时间戳
  private XListViewFooter mFooterView;
  /**
   * List size after the last load; the next page subtracts it from the new size to count how many
   * blocks that page added.
   */
  private int mCurrentListSize;

  //无数据/加载失败相关
  private LinearLayout mEmptyLayout;
  private LinearLayout mConnectionFailedLayout;
  private ImageView ivError;
  private TextView mFlushView;
  private CircularProgress mProgressView;

  //header相关
  private View mHeaderView;
  private ImageView mIvCover;
  private TextView mTvTitle;
  private TextView mTvDescribe;
  private TextView mTvTime;
  private ImageView ivColon;
  private AlbumSet headerAlbumSet;

  /**
   * Gates scroll-triggered paging. It is cleared as soon as any request subscribes, so scrolling
   * cannot start a second request while one is in flight.
   */
  private boolean enableLoad;
  /**
   * Absolute list-view position of the last visible row, header included, updated on every scroll
   * callback.
   */
  private int lastVisibleIndex;
  private boolean mHasPermission;
  private boolean isZiMeiTi;//是否为自媒体，默认false
  private View mRootView;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Read with getInt and widened to long; a missing key yields 0.
      mCommunityUid = bundle.getInt("uid");
      isZiMeiTi = bundle.getBoolean("isZiMeiTi");
    }
    // Compared with mCommunityUid in initView to decide whether the viewer owns this page.
    mUid = Login.getLoginId(mActivity);
    mList = new ArrayList<>();
    mHasPermission = LoginUtil.isAuthorizedRecordSet(mActivity);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_record_set_tab, container, false);
    // initView must run before loadData because the request callbacks touch the progress, list and
    // footer views it looks up.
    initView();
    loadData(false);
    return mRootView;
  }

  private void initView() {
    mListView = (ObservableListView) mRootView.findViewById(R.id.scroll);
    mListView.setOnScrollListener(this);
    mAdapter = new RecordSetTabAdapter(mActivity, mList);
    mAdapter.setListener(mListener);
    // The header is added before setAdapter; on older Android versions a header added after
    // setAdapter is not shown.
    initHeaderView();
    mListView.setAdapter(mAdapter);
    mListView.setDividerHeight(0);
    // Gives the activity's container as the touch interception group, so that container can take
    // over touches during scrolling.
    mListView.setTouchInterceptionViewGroup((ViewGroup) mActivity.findViewById(R.id.container));
    if (mActivity instanceof ObservableScrollViewCallbacks) {
      // Scroll callbacks go to the activity only when it implements the observable-scroll
      // interface.
      mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mActivity);
    }
    mFooterView = new XListViewFooter(mActivity);

    //无数据
    mEmptyLayout = (LinearLayout) mRootView.findViewById(R.id.no_data_view);
    TextView textView = (TextView) mRootView.findViewById(R.id.no_data_text);
    // Only the owner with record-set permission sees the add button in the empty state; everyone
    // else sees the no-data image instead.
    if (mCommunityUid == mUid && mHasPermission) {
      textView.setText(getResources().getString(R.string.record_set_tab_fragment_no_data));
      textView.setTextColor(getResources().getColor(R.color.color_999999));
      TextView tvAdd = (TextView) mRootView.findViewById(R.id.tv_fragment_record_set_tab_add);
      tvAdd.setVisibility(View.VISIBLE);
      tvAdd.setOnClickListener(this);
    } else {
      textView.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
      ImageView iv = (ImageView) mRootView.findViewById(R.id.iv_fragment_record_set_tab_no_data);
      iv.setVisibility(View.VISIBLE);
    }

    //加载失败点击
    mConnectionFailedLayout = (LinearLayout) mRootView.findViewById(R.id.layout_connection_failed);
    TextView networkText = (TextView) mRootView.findViewById(R.id.discover_net_error_network_text);
    networkText.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
    mFlushView = (TextView) mRootView.findViewById(R.id.discover_net_error_flush_text);
    mFlushView.setOnClickListener(this);
    ivError = (ImageView) mRootView.findViewById(R.id.discover_net_error_image);
    ivError.setOnClickListener(this);

    mProgressView = (CircularProgress) mRootView.findViewById(R.id.personal_progressbar);
  }

  /**
   * 初始化headerView
   */
  private void initHeaderView() {
    // Inflated with no parent because the list view hosts it as a header.
    mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.header_view_record_set_tab, null);
    mHeaderView.setOnClickListener(this);
    mIvCover = (ImageView) mHeaderView.findViewById(R.id.iv_header_view_record_set_tab_cover);
    mTvTitle = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_title);
    mTvDescribe = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_describe);
    mTvTime = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_time);
    ivColon = (ImageView) mHeaderView.findViewById(R.id.iv_header_view_record_set_tab_colon);
    // Added as a non-selectable header, so it takes header position 0 ahead of the adapter rows.
    mListView.addHeaderView(mHeaderView, null, false);
  }

  /**
   * rx加载数据
   *
   * @param isLoadMore 是否为加载跟多
   */
  private void loadData(final boolean isLoadMore) {

    // The request reads the uid, timestamp and type fields when it runs on the IO thread, so they
    // must hold the values for the page being asked for.
    Observable
        .just(isZiMeiTi)
        .map(new Function<Boolean, Result<TopicInfo>>() {
          @Override
          public Result apply(@NonNull Boolean isZiMiaoTi) throws Exception {
            return new HttpHelper().getRecordSetTab(mUid, mCommunityUid, oldestTimestamp, newestTimestamp, isZiMeiTi);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Result<TopicInfo>>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {
            // Runs on the subscribing thread before the request, and blocks further paging until a
            // result re-enables it.
            enableLoad = false;
            if (isLoadMore) {
              mFooterView.setLoadingMore();
            } else {
              mProgressView.setVisibility(View.VISIBLE);
              mProgressView.startSpinning();
            }
          }

          @Override
          public void onNext(@NonNull Result<TopicInfo> topicInfoResult) {
            if (!isLoadMore) {
              mProgressView.setVisibility(View.GONE);
              mProgressView.stopSpinning();
            }

            // Only code 0 counts as success; a successful result with null data means no data for
            // a first load or the end of the list for a later page.
            if (topicInfoResult != null && topicInfoResult.getCode() == 0) {
              TopicInfo topicInfo = topicInfoResult.getData();
              if (topicInfo != null) {
                if (isLoadMore) {
                  loadMoreSucceed(topicInfo);
                } else {
                  loadSucceed(topicInfo);
                }
              } else {
                if (isLoadMore) {
                  cannotLoadMore();
                } else {
                  showEmptyView();
                }
              }
            } else {
              if (isLoadMore) {
                loadMoreFail();
              } else {
                showConnectionFailedView();
              }

            }
          }

          @Override
          public void onError(@NonNull Throwable e) {
            // First-load errors switch to the failure layout; later-page errors keep the loaded
            // rows and only re-arm paging.
            if (isLoadMore) {
              loadMoreFail();
            } else {
              showConnectionFailedView();
              mProgressView.setVisibility(View.GONE);
              mProgressView.stopSpinning();
            }
          }

          @Override
          public void onComplete() {
          }
        });

  }

  /**
   * 加载更多成功
   */
  private void loadMoreSucceed(TopicInfo topicInfo) {

    // 保存下次分页时候的最老时间戳
    oldestTimestamp = topicInfo.getOldesttimestamp();

    // A null or empty page ends paging, but oldestTimestamp has already been updated above.
    List<TopicBlock> moreTopicBlockList = topicInfo.getTopicBlockList();
    if (moreTopicBlockList == null || moreTopicBlockList.size() == 0) {
      cannotLoadMore();
    } else {
      mList.addAll(moreTopicBlockList);
      // Example: with 5 rows, a page of 3 makes 8, and 8-5=3 keeps paging on; a page of 2 gives
      // 7-5=2 and stops it.
      if (mList.size() - mCurrentListSize >= LOAD_PAGES_NUMBER_AT_A_TIME) {
        canLoadMore();
      } else {
        cannotLoadMore();
      }
      // Must be updated after the comparison above, otherwise the next page would be measured
      // against the wrong base.
      mCurrentListSize = mList.size();
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * 可以加载更多
   */
  private void canLoadMore() {
    enableLoad = true;
    mFooterView.setLoadMoreInit();
  }

  /**
   * 不能加载更多
   */
  private void cannotLoadMore() {
    enableLoad = false;
    mFooterView.setNoLoadMore();
  }

  /**
   * 加载更多失败
   */
  private void loadMoreFail() {
    // Re-enables paging so the next idle scroll at the bottom retries the same page.
    canLoadMore();
    ToastUtils.instance().showTextToast(R.string.magnotexsit);
  }

  /**
   * 第一次加载成功
   */
  private void loadSucceed(TopicInfo topicInfo) {

    // 保存下次分页时候的最老时间戳
    oldestTimestamp = topicInfo.getOldesttimestamp();

    List<TopicBlock> topicBlockList = topicInfo.getTopicBlockList();
    if (topicBlockList == null || topicBlockList.size() == 0) {
      showEmptyView();
    } else {
      // Example: 4 blocks returned means the first fills the header, 3 become rows, and paging is
      // enabled; with 3 returned, 2 rows show and paging stops.
      TopicBlock topicBlock = topicBlockList.get(0);

      setHeaderViewData(topicBlock);
      if (topicBlockList.size() >= LOAD_PAGES_NUMBER_FIRST) {//返回条数不小于4则显示加载更多
        canLoadMore();
      } else {
        cannotLoadMore();
      }

      mList.clear();
      // Removes the header block from the returned list itself before its rest is copied into
      // mList.
      topicBlockList.remove(0);
      mList.addAll(topicBlockList);
      mCurrentListSize = mList.size();

      // The footer is attached only after a successful, non-empty first load.
      mListView.addFooterView(mFooterView, null, false);
      mListView.setVisibility(View.VISIBLE);
      mConnectionFailedLayout.setVisibility(View.GONE);
      mAdapter.notifyDataSetChanged();
    }
  }


  /**
   * 无数据
   */
  private void showEmptyView() {
    mEmptyLayout.setVisibility(View.VISIBLE);
    mConnectionFailedLayout.setVisibility(View.GONE);
    mListView.setVisibility(View.GONE);
  }

  /**
   * 加载失败
   */
  private void showConnectionFailedView() {
    mEmptyLayout.setVisibility(View.GONE);
    mConnectionFailedLayout.setVisibility(View.VISIBLE);
    mListView.setVisibility(View.GONE);
  }

  /**
   * 设置顶部数据
   */
  private void setHeaderViewData(TopicBlock topicBlock) {
    if (topicBlock == null) {
      return;
    }
    // Only the first album set of the first block is shown in the header.
    headerAlbumSet = topicBlock.getAlbumSetList().get(0);

    if (headerAlbumSet == null) {
      return;
    }
    mIvCover.setVisibility(View.VISIBLE);
    GlideUtil.loadImage(mActivity, headerAlbumSet.getImg(), 0, R.color.transparent1, mIvCover, null);
    mTvTitle.setText(headerAlbumSet.getTitle());
    String subTitle = headerAlbumSet.getSubtitle();
    // When the subtitle is empty, the description text and colon are left in whatever state they
    // already had.
    if (!StringUtil.isEmpty(subTitle)) {
      mTvDescribe.setText(subTitle);
      ivColon.setVisibility(View.VISIBLE);
    }

    // The album set's time is formatted as a year-month-day string.
    String time = DateUtil.getYearMonthDay(headerAlbumSet.getTime());
    mTvTime.setText(time);
  }

  /**
   * 点击事件
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.discover_net_error_flush_text:
      case R.id.discover_net_error_image:
        // A retry hides the empty and failure layouts, reloads the first page, and asks the
        // activity to reload its own header if it implements LoadHeaderListener.
        if (NetworkUtil.isNetConnected(mActivity)) {
          loadingData();
          loadData(false);
          if (mActivity instanceof LoadHeaderListener) {
            ((LoadHeaderListener) mActivity).loadHeader();
          }
        } else {
          ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
        }
        break;
      case R.id.tv_fragment_record_set_tab_add: {
        // The dialog needs a support fragment manager, so the add button does nothing in other
        // activity types.
        if (!(mActivity instanceof FragmentActivity)) {
          return;
        }

        if (!NetworkUtil.isNetConnected(mActivity)) {
          ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available1));
          return;
        }

        RecordSetDialog.newInstance().showView(((FragmentActivity) mActivity).getSupportFragmentManager(),
            RecordSetDialog.CREATE_ALBUM_SET_DIALOG, null, new RecordSetDialog.OnDialogRightButtonListener() {
              @Override
              public void onClickRightButton(AlbumSet set) {
                // The album set chosen in the dialog is handed straight to the add-article screen.
                RecordSetAddArticleActivity.invoke(mActivity, set);
              }
            });

        // Records a usage event for the create-album-set tap.
        PingBackBean bean = new PingBackBean("10027008",
            "", "10027", "");
        PingBackUtil.JsonToString(bean, mActivity);
      }
      break;
      case R.id.ll_header_view_record_set_tab: {
        // Header taps do nothing until a header album set with a non-empty id has loaded.
        if (headerAlbumSet == null || StringUtil.isEmpty(headerAlbumSet.getId())) {
          return;
        }
        RecordSetActivity.invoke(mActivity, headerAlbumSet.getId(), headerAlbumSet.getType(), false);
      }
      break;
      default:
        break;
    }
  }

  /**
   * 加载数据时隐藏错误页面
   */
  private void loadingData() {
    mEmptyLayout.setVisibility(View.GONE);
    mConnectionFailedLayout.setVisibility(View.GONE);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == SCROLL_STATE_IDLE) {
      // Paging starts only when the list is idle and the last visible position reaches the
      // adapter's count minus one, which puts the last rows on screen.
      if (lastVisibleIndex >= mAdapter.getCount() - 1) {
        if (enableLoad) {
          if (NetworkUtil.isNetConnected(mActivity)) {
            loadData(true);
          } else {
            // With no network the footer is reset but enableLoad stays true, so the next idle
            // scroll at the bottom tries again.
            mFooterView.setLoadMoreInit();
            ToastUtils.instance().showTextToast(R.string.network_disable);
          }
        }
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Example: first visible 2 with 5 visible gives last index 6.
    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
  }


  public void scrollToFristItem() {
    // Jumps to the top only when there are rows and the list is not already at position 0.
    if (mList.size() > 0 && mListView.getFirstVisiblePosition() > 0) {
      mListView.setSelection(0);
    }
  }

  /**
   * Given to the adapter in initView; only opening an album set does anything, while add and
   * delete are left empty.
   */
  private RecordSetItemLayout.OnOperateRecordListener mListener = new RecordSetItemLayout.OnOperateRecordListener() {
    @Override
    public void onOpen(AlbumSet info, boolean isOwn) {

      if (info == null || StringUtil.isEmpty(info.getId())) {
        return;
      }

      RecordSetActivity.invoke(mActivity, info.getId(), info.getType(), false);
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onDelete(AlbumSet info) {
    }
  };
}
