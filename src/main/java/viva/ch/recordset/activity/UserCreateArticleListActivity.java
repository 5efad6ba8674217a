/*
 * Shows a list of created articles in a swipe-menu list, or a no-permission screen when the
 * permission passed to invoke equals RecordSetList.RECORD_SET_PERMISSIONS_NO. onCreate reads the
 * intent and wires the views in initViews. initDatas then binds the adapter to mArticles and, when
 * online, getDatas fetches the list on an IO thread and draws it on the main thread. Each swipe
 * button leads to addTo, share, publish, update or delete, which log a pingback; publish, update
 * and a confirmed delete call the server through updateStatus or doDelete and then edit mArticles
 * in place. EventBus events 10001 and 10002 trigger a quiet reload, and a successful delete posts
 * event 10003.
 */
package viva.ch.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.adapter.CreateArticleListAdapter;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.bean.RecordSetList;
import viva.ch.recordset.fragment.AddAlbumSetDialog;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.widget.EmptyLayout;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenu;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuCreator;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuItem;
import viva.ch.recordset.widget.swipemenulistview.SwipeMenuListView;
import viva.ch.util.ShareUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * 创作文章列表页
 *
 */
public class UserCreateArticleListActivity extends BaseFragmentActivity
    implements View.OnClickListener {

  /**
   * Intent extra keys written by invoke and read back in initViews, so both sides must use these
   * same constants.
   */
  private static final String INTENT_CREATE_URL = "intent_create_url";
  private static final String INTENT_PERMISSION = "intent_permission";

  /**
   * Option codes that updateStatus sends to the server as the strings "1" or "2"; updateSuccess
   * and updateFail use them to choose the toast and the status change.
   */
  private static final int UPDATE_OPTION_PUBLISH = 1;
  private static final int UPDATE_OPTION_UPDATE = 2;

  private RelativeLayout mHasPermissionLayout;
  private LinearLayout mConnectionFailedLayout;
  private LinearLayout mHasNoPermissionLayout;
  private TextView tvFlush;
  private EmptyLayout mEmptyLayout;
  private RelativeLayout mProgressLayout;
  private SwipeMenuListView mArticleLv;

  /**
   * Taken from the intent; when it is non-empty it becomes the edit URL of every new article
   * started from the add button.
   */
  private String mCreateUrl;
  /**
   * Read from the intent, and 0 when the extra is absent. When it equals
   * RECORD_SET_PERMISSIONS_NO, initViews returns early, so mEmptyLayout, mProgressLayout,
   * mArticleLv and mAdapter are never assigned.
   */
  private int mPermission;
  /**
   * Shared by doDelete and updateStatus: it is shown when their request subscribes and dismissed
   * on a result, an error or completion.
   */
  private LoadingDialogFragment mLoadingDialog;

  private CreateArticleListAdapter mAdapter;
  /**
   * Backing rows for the list. The field is never reassigned, only cleared, refilled, reordered or
   * shrunk, and both the click and swipe handlers index into it.
   */
  private List<Article> mArticles = new ArrayList<>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_create_article_list);

    // initViews must run first because initDatas relies on mPermission and on the views that
    // initViews looks up.
    initViews();
    initDatas();

    mLoadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
    // Registered here and unregistered in onDestroy, so onEvent receives reload requests for as
    // long as the screen exists.
    EventBus.getDefault().register(this);
  }


  private void initViews() {
    if (getIntent() != null) {
      mCreateUrl = getIntent().getStringExtra(INTENT_CREATE_URL);
      mPermission = getIntent().getIntExtra(INTENT_PERMISSION, 0);
    }

    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.ib_add).setOnClickListener(this);
    findViewById(R.id.layout_add).setOnClickListener(this);

    mHasPermissionLayout = (RelativeLayout) findViewById(R.id.layout_has_permission);
    mHasNoPermissionLayout = (LinearLayout) findViewById(R.id.layout_has_no_permission);
    mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
    tvFlush = (TextView) findViewById(R.id.discover_net_error_flush_text);
    tvFlush.setOnClickListener(this);

    // With no permission, the add button and the list area are hidden and the method returns
    // before any list view is wired. initDatas and onEvent repeat this same check, so they never
    // touch those unassigned fields.
    if (mPermission == RecordSetList.RECORD_SET_PERMISSIONS_NO) { // 没有权限
      findViewById(R.id.layout_add).setVisibility(View.GONE); // 如果没有权限，终端不需要展示+号
      mHasPermissionLayout.setVisibility(View.GONE);
      mHasNoPermissionLayout.setVisibility(View.VISIBLE);
      // Tapping the image opens the gallery with a bundled QR drawable.
      findViewById(R.id.viva_img).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          VPlayerGalleryActivity.invoke(UserCreateArticleListActivity.this, R.drawable.qrcode_mr_viva);
        }
      });
      return;
    }

    mEmptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
    mEmptyLayout.setTip("您还没有发表过文章");
    // Both callbacks are empty, so tapping the empty state does nothing.
    mEmptyLayout.setListener(new EmptyLayout.OnEmptyLayoutClickListener() {
      @Override
      public void onEmptyClick() {

      }

      @Override
      public void onBtnClick() {

      }
    });
    mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
    mArticleLv = (SwipeMenuListView) findViewById(R.id.lv_create_article);
    // Pull-to-load and pull-to-refresh are turned off. Reloads come only from the retry text and
    // from EventBus events.
    mArticleLv.setPullLoadEnable(false);
    mArticleLv.setPullRefreshEnable(false);

    // Builds the swipe buttons for each row type. The order in which items are added sets the
    // index that onMenuItemClick receives, so any reordering here needs the same change there. For
    // example, in VIEW_TYPE_SHARE the add-to button is index 0, share is 1 and delete is 2.
    SwipeMenuCreator creator = new SwipeMenuCreator() {

      @Override
      public void create(SwipeMenu menu) {
          switch (menu.getViewType()) {
              case CreateArticleListAdapter.VIEW_TYPE_SHARE:
                  SwipeMenuItem addItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  addItem.setBackground(R.color.color_c7c7cc);
                  addItem.setIcon(R.drawable.ic_menu_add_to);
                  // The first button of the share type is 80dp wide; every other button is 62dp.
                  addItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 80));
                  menu.addMenuItem(addItem);

                  SwipeMenuItem shareItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  shareItem.setBackground(R.color.color_c7c7cc);
                  shareItem.setIcon(R.drawable.ic_menu_share);
                  shareItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(shareItem);

                  SwipeMenuItem deleteItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  deleteItem.setBackground(R.color.color_ff544a);
                  deleteItem.setIcon(R.drawable.ic_menu_delete);
                  deleteItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(deleteItem);
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_PUBLISH:
                  SwipeMenuItem publishItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  publishItem.setBackground(R.color.color_c7c7cc);
                  publishItem.setIcon(R.drawable.ic_menu_publish);
                  publishItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(publishItem);

                  SwipeMenuItem deleteItem1 = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  deleteItem1.setBackground(R.color.color_ff544a);
                  deleteItem1.setIcon(R.drawable.ic_menu_delete);
                  deleteItem1.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(deleteItem1);
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_UPDATE:
                  SwipeMenuItem updateItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  updateItem.setBackground(R.color.color_c7c7cc);
                  updateItem.setIcon(R.drawable.ic_menu_update);
                  updateItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(updateItem);

                  SwipeMenuItem deleteItem3 = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  deleteItem3.setBackground(R.color.color_ff544a);
                  deleteItem3.setIcon(R.drawable.ic_menu_delete);
                  deleteItem3.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(deleteItem3);
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_CHECK:
                  SwipeMenuItem deleteItem2 = new SwipeMenuItem(UserCreateArticleListActivity.this);
                  deleteItem2.setBackground(R.color.color_ff544a);
                  deleteItem2.setIcon(R.drawable.ic_menu_delete);
                  deleteItem2.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                  menu.addMenuItem(deleteItem2);
                  break;
              default:
                  break;
          }
      }
    };
    mArticleLv.setMenuCreator(creator);
    // Dispatches on the index in the same order the creator used. For the publish and update
    // types, any index other than 0 is treated as delete. Position is passed on unchanged and used
    // directly as the index into mArticles.
    mArticleLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(int position, SwipeMenu menu, int index) {
          switch (menu.getViewType()) {
              case CreateArticleListAdapter.VIEW_TYPE_SHARE:
                  if (index == 0) {
                      addTo(position);
                  } else if (index == 1) {
                      share(position);
                  } else if (index == 2) {
                      delete(position);
                  }
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_PUBLISH:
                  if (index == 0) {
                      publish(position);
                  } else {
                      delete(position);
                  }
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_UPDATE:
                  if (index == 0) {
                      update(position);
                  } else {
                      delete(position);
                  }
                  break;
              case CreateArticleListAdapter.VIEW_TYPE_CHECK:
                  if (index == 0) {
                      delete(position);
                  }
                  break;
              default:
                  break;
          }
      }
    });
    // Row clicks subtract one from position before indexing mArticles, so a click at position 3
    // reads mArticles.get(2).
    mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mArticles != null && mArticles.size() > (position - 1) && mArticles.get(position - 1) != null) {
          Article article = mArticles.get(position - 1);
          if (article == null || StringUtil.isEmpty(article.getId())) {
            return;
          }
          // Status 6 is the value updateSuccess assigns after a publish or update, and such rows
          // only show a review toast. Status 2 opens the article reader, and any other status
          // opens the editor with the article.
          if (article.getStatus() == 6) {
            ToastUtils.instance().showTextToast(R.string.record_set_review);
          } else if(article.getStatus() == 2) {
            openArticle(article);
          } else {
            CreateArticleActivity.invoke(UserCreateArticleListActivity.this, article);
          }
        }
      }
    });
  }

  private void openArticle(Article article) {
    ArticleActivity.invoke(this, article, article.getId());
  }

  private void initDatas() {
    if (mPermission == RecordSetList.RECORD_SET_PERMISSIONS_NO) { // 没有权限不需要获取数据
      return;
    }
    // The adapter is attached before the first fetch so that drawViews has something to notify.
    mAdapter = new CreateArticleListAdapter(this, mArticles);
    mArticleLv.setAdapter(mAdapter);
    // 获取文章列表
    if (NetworkUtil.isNetConnected(this)) {
      getDatas(true);
    } else {
      mConnectionFailedLayout.setVisibility(View.VISIBLE);
      mEmptyLayout.setVisibility(View.GONE);
      mProgressLayout.setVisibility(View.GONE);
      mArticleLv.setVisibility(View.GONE);
    }
  }

  /**
   * isFirst is true for the initial load and for retry: it shows the spinner and, on empty data or
   * failure, replaces the list with the empty or failed state. It is false for event-driven
   * reloads: no spinner is shown, and empty or failed results leave the current rows alone. For
   * example, event 10002 with an empty server list keeps whatever rows were already shown.
   */
  private void getDatas(final boolean isFirst) {

      boolean connectStatues = NetworkUtil.isNetConnected(this);

      // The request runs inside map on an io scheduler thread, and observeOn moves every callback
      // to the main thread, where views may be touched.
      Observable.just(new Boolean(connectStatues))
              .map(new Function<Boolean, Result<List<Article>>>() {
          @Override public Result apply( @NonNull Boolean aBoolean )
                  throws Exception {
              return new HttpHelper().getCreateArticleList(false, "0");
          }
      })
              .subscribeOn(Schedulers.io())//在IO线程进行网络请求
              .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求结果
              .subscribe(new Observer<Result<List<Article>>>() {
                  @Override
                  public void onSubscribe( @NonNull Disposable d ) {
                      if (isFirst) {
                          mProgressLayout.setVisibility(View.VISIBLE);
                      } else {
                          mProgressLayout.setVisibility(View.GONE);
                      }
                  }

                  @Override
                  public void onNext( @NonNull Result<List<Article>> listResult ) {
                      // Code 0 with non-empty data is the only path that replaces the rows.
                      if (listResult != null && listResult.getCode() == 0) {
                          if (listResult.getData() != null && listResult.getData().size() > 0) {
                              mEmptyLayout.setVisibility(View.GONE);
                              mArticleLv.setVisibility(View.VISIBLE);
                              mConnectionFailedLayout.setVisibility(View.GONE);
                              drawViews(listResult.getData());
                          } else if (isFirst) {
                              mArticleLv.setVisibility(View.GONE);
                              mConnectionFailedLayout.setVisibility(View.GONE);
                              mEmptyLayout.setVisibility(View.VISIBLE);
                              mEmptyLayout.setTip("您还没有发表过文章");
                          }
                      } else {
                          if (isFirst) {
                              mConnectionFailedLayout.setVisibility(View.VISIBLE);
                              mEmptyLayout.setVisibility(View.GONE);
                              mArticleLv.setVisibility(View.GONE);
                          }
                      }
                  }

                  @Override
                  public void onError( @NonNull Throwable e ) {
                      e.printStackTrace();
                      if (isFirst) {
                          mEmptyLayout.setVisibility(View.VISIBLE);
                          mArticleLv.setVisibility(View.GONE);
                          mConnectionFailedLayout.setVisibility(View.GONE);
                          if (NetworkUtil.isNetConnected(UserCreateArticleListActivity.this)) {
                              mEmptyLayout.setTip("您还没有发表过文章");
                          } else {
                              mEmptyLayout.setTip("暂无网络，请稍候重试");
                          }
                      }
                      // onError and onComplete both hide the progress layout, because exactly one
                      // of them ends the stream.
                      loadComplete();
                  }

                  @Override
                  public void onComplete() {
                      loadComplete();
                  }
              });

  }

  /**
   * Refills the list instance that was handed to the adapter in initDatas rather than assigning a
   * new list, then notifies the adapter to redraw.
   */
  private void drawViews(List<Article> articles) {
    mArticles.clear();
    mArticles.addAll(articles);
    mAdapter.notifyDataSetChanged();
  }

  private void loadComplete() {
    mProgressLayout.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    // Handles back, retry after a connection failure, and both add controls.
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.discover_net_error_flush_text:
          if (NetworkUtil.isNetConnected(this)) {
              getDatas(true);
          } else {
              mConnectionFailedLayout.setVisibility(View.VISIBLE);
              mEmptyLayout.setVisibility(View.GONE);
              mProgressLayout.setVisibility(View.GONE);
              mArticleLv.setVisibility(View.GONE);
              Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
          }
          break;
      case R.id.ib_add:
      case R.id.layout_add:
        // Starts the editor with a new article of status 0 whose edit URL is the intent's create
        // URL when that is available, then logs a pingback.
        Article article = new Article();
        if (!StringUtil.isEmpty(mCreateUrl)) {
          article.setEditurl(mCreateUrl);
        }
        article.setStatus(0);
        CreateArticleActivity.invoke(this, article);

        PingBackBean pingbackBean = new PingBackBean("10005002", "",
                "10005", "");
        PingBackUtil.JsonToString(pingbackBean, this);
        break;
    }
  }

  /**
   * Position indexes mArticles directly, and rows with a null article or an empty id are ignored.
   * The call sends option 1, and the pingback with the article id under key e1002 is logged as
   * soon as the request starts, whatever its outcome.
   */
  private void publish(final int position) {
    if (mArticles != null && mArticles.size() > position) {
      Article article = mArticles.get(position);
      if (article == null || StringUtil.isEmpty(article.getId())) {
        return;
      }
      updateStatus(article, UPDATE_OPTION_PUBLISH);

      PingBackBean pingbackBean = new PingBackBean("10005006", "",
              "10005", "");
      PingBackExtra pingbackExtra = new PingBackExtra();
      pingbackExtra.setMap("e1002", "" + article.getId());
      pingbackBean.setJsonBeanExtra(pingbackExtra);
      PingBackUtil.JsonToString(pingbackBean, this);
    }
  }

  /**
   * Hands the article to ShareUtil and logs a pingback carrying its id, with the same guards as
   * publish.
   */
  private void share(final int position) {
    if (mArticles != null && mArticles.size() > position) {

      Article article = mArticles.get(position);
      if (article == null || StringUtil.isEmpty(article.getId())) {
        return;
      }
      ShareUtil.intentToShare(article, this);

      PingBackBean pingbackBean = new PingBackBean("10005004", "",
              "10005", "");
      PingBackExtra pingbackExtra = new PingBackExtra();
      pingbackExtra.setMap("e1002", "" + article.getId());
      pingbackBean.setJsonBeanExtra(pingbackExtra);
      PingBackUtil.JsonToString(pingbackBean, this);
    }
  }

  /**
   * Same flow as publish, but it sends option 2, so on success the toast differs while the status
   * change and the move to the top stay the same.
   */
  private void update(final int position) {
    if (mArticles != null && mArticles.size() > position) {
      Article article = mArticles.get(position);
      if (article == null || StringUtil.isEmpty(article.getId())) {
          return;
      }
      updateStatus(article, UPDATE_OPTION_UPDATE);

      PingBackBean pingbackBean = new PingBackBean("10005007", "",
              "10005", "");
      PingBackExtra pingbackExtra = new PingBackExtra();
      pingbackExtra.setMap("e1002", "" + article.getId());
      pingbackBean.setJsonBeanExtra(pingbackExtra);
      PingBackUtil.JsonToString(pingbackBean, this);
    }
  }

  /**
   * Only asks for confirmation here. The request is sent from the dialog's right button through
   * doDelete, while the pingback is logged as soon as the dialog is shown, whether or not the user
   * confirms.
   */
  private void delete(final int position) {
    if (mArticles != null && mArticles.size() > position) {
      final Article article = mArticles.get(position);
      if (article == null || StringUtil.isEmpty(article.getId())) {
        return;
      }
      RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
          1,
          getResources().getString(R.string.record_set_delete_article_tip),
          null,
          new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
              doDelete(article);
            }
          });

      PingBackBean pingbackBean = new PingBackBean("10005005", "",
              "10005", "");
      PingBackExtra pingbackExtra = new PingBackExtra();
      pingbackExtra.setMap("e1002", "" + article.getId());
      pingbackBean.setJsonBeanExtra(pingbackExtra);
      PingBackUtil.JsonToString(pingbackBean, this);
    }
  }

  /**
   * Opens the album-set dialog with the article id and a title and no callbacks, so this list is
   * not changed here.
   */
  private void addTo(final int position) {
    if (mArticles != null && mArticles.size() > position) {

      Article article = mArticles.get(position);
      if (article == null || StringUtil.isEmpty(article.getId())) {
        return;
      }
      AddAlbumSetDialog.newInstance().showView(getSupportFragmentManager(),
              1,
              article.getId(),
              "添加到文集",
              null,
              null);

      PingBackBean pingbackBean = new PingBackBean("10005003", "",
              "10005", "");
      PingBackExtra pingbackExtra = new PingBackExtra();
      pingbackExtra.setMap("e1002", "" + article.getId());
      pingbackBean.setJsonBeanExtra(pingbackExtra);
      PingBackUtil.JsonToString(pingbackBean, this);
    }
  }

  /**
   * The id is checked again because this runs later, from the dialog callback. The loading dialog
   * opens on subscribe, and each terminal callback dismisses it; on success, dismiss runs from
   * both onNext and onComplete.
   */
  private void doDelete(final Article article) {
      if (article == null || StringUtil.isEmpty(article.getId())) {
          return;
      }

      Observable.just(new String[]{article.getId()})
              .map(new Function<String[], Result>() {
          @Override public Result apply( @NonNull String[] params ) throws Exception {
              return new HttpHelper().deleteCreateArticle(params[0]);
          }
      })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Result>() {
                  @Override public void onSubscribe( @NonNull Disposable d ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.show(getSupportFragmentManager(), "");
                      }

                  }

                  @Override public void onNext( @NonNull Result result ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                      if (result != null && result.getCode() == 0) {
                          // 删除成功
                          deleteSuccess(article);
                      } else {
                          deleteFail();
                      }
                  }

                  @Override public void onError( @NonNull Throwable e ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                      deleteFail();
                  }

                  @Override public void onComplete() {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                  }
              });

  }

  /**
   * Removes by equality through List.remove(Object), so only the first matching element goes. It
   * then posts event 10003 for other subscribers; this class's onEvent handles only 10001 and
   * 10002, so the list is not reloaded.
   */
  private void deleteSuccess(Article article) {
    ToastUtils.instance().showTextToast(this, R.string.delete_success);
    if (article != null && mArticles != null && mArticles.contains(article)) {
      mArticles.remove(article);
      mAdapter.notifyDataSetChanged();
    }
    EventBus.getDefault().post(new VivaApplicationEvent(10003));
  }

  private void deleteFail() {
    ToastUtils.instance().showTextToast(this, R.string.delete_fail);
  }


  /**
   * Unlike doDelete, this checks connectivity up front: when offline it shows a toast and sends no
   * request. The id and option travel as strings, for example {"42", "1"} for a publish.
   */
  private void updateStatus(final Article article, final int option) {
      if (article == null || StringUtil.isEmpty(article.getId())) {
          return;
      }

      if (!NetworkUtil.isNetConnected(this)) {
          ToastUtils.instance().showTextToast(R.string.network_not_available1);
          return;
      }

      Observable.just(new String[]{article.getId(), "" + option})
              .map(new Function<String[], Result>() {
          @Override public Result apply( @NonNull String[] params )
                  throws Exception {
              return new HttpHelper().updateCreateArticle(params[0], params[1]);
          }
      })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Result>() {
                  @Override public void onSubscribe( @NonNull Disposable d ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.show(getSupportFragmentManager(), "");
                      }
                  }

                  @Override public void onNext( @NonNull Result result ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                      if (result != null && result.getCode() == 0) {
                          // 操作成功
                          updateSuccess(option, article);
                      } else {
                          updateFail(option);
                      }
                  }

                  @Override public void onError( @NonNull Throwable e ) {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                      updateFail(option);
                  }

                  @Override public void onComplete() {
                      if (mLoadingDialog != null) {
                          mLoadingDialog.dismissAllowingStateLoss1();
                      }
                  }
              });
  }

  /**
   * Both options set status 6 and move the article to the top. For example, with five rows and the
   * article at index 3, it is removed and reinserted at index 0, and rows 0 to 2 shift to 1 to 3.
   */
  private void updateSuccess(int option, Article article) {

    if (option == UPDATE_OPTION_PUBLISH) {
      ToastUtils.instance().showTextToast(this, R.string.publish_success);
      article.setStatus(6);
    } else if (option == UPDATE_OPTION_UPDATE) {
      ToastUtils.instance().showTextToast(this, R.string.update_success);
      article.setStatus(6);
    }
    if (article != null && mArticles != null && mArticles.contains(article)) {
      mArticles.remove(article);
      mArticles.add(0, article);
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Only options 1 and 2 produce a toast; any other value passes silently.
   */
  private void updateFail(int option) {
    if (option == UPDATE_OPTION_PUBLISH) {
      ToastUtils.instance().showTextToast(this, R.string.publish_fail);
    } else if (option == UPDATE_OPTION_UPDATE) {
      ToastUtils.instance().showTextToast(this, R.string.update_fail);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate, so events stop arriving after destruction.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onEvent(VivaApplicationEvent event) {
    if (event == null) {
      return;
    }
    switch (event.getEventId()) {
      case 10001:
      case 10002:
        if (mPermission == RecordSetList.RECORD_SET_PERMISSIONS_NO) { // 没有权限不需要获取数据
          break;
        }
        if (NetworkUtil.isNetConnected(this)) {
          getDatas(false);
        } else {
          ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        }
        break;
    }
  }

  /**
   * Static launcher; initViews reads the two extras it writes back out of the intent.
   */
  public static void invoke(Context context, String createUrl, int permission) {
    Intent intent = new Intent(context, UserCreateArticleListActivity.class);
    intent.putExtra(INTENT_CREATE_URL, createUrl);
    intent.putExtra(INTENT_PERMISSION, permission);
    context.startActivity(intent);
  }
}
