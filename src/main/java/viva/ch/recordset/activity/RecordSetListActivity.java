/*
 * Shows the user's created and collected albums in an expandable list with a pinned group header,
 * topped by a header that shows created and collected article counts. The album data is fetched
 * once on an IO thread through HttpHelper. If that fails or returns nothing, an empty
 * RecordSetList is used instead, so the page still renders. drawViews is the single place that
 * turns the shared mRecordSetList into header counts, group labels and rows of three albums for
 * the adapter. EventBus events registered in onCreate patch mRecordSetList in place and redraw it,
 * until onDestroy unregisters them and disposes the pending request.
 */
package viva.ch.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.adapter.RecordSetListAdapter;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.bean.RecordSetGroup;
import viva.ch.recordset.bean.RecordSetList;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.widget.PinnedHeaderExpandableListView;
import viva.ch.recordset.widget.RecordSetGroupHeaderLayout;
import viva.ch.recordset.widget.RecordSetHeaderLayout;
import viva.ch.recordset.widget.RecordSetItemLayout;
import viva.ch.util.AppUtil;
import viva.ch.util.CollectionUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * 创建专辑和收藏专辑列表页
 */
public class RecordSetListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Declared but not read anywhere in this class.
     */
    private static final String RECORD_SET_TAG = "RECORD_SET_TAG";
    private ImageButton mIbCreateArticle;
    /**
     * Holds the header added in initViews, and the pinned group header that each drawViews call
     * sets again.
     */
    private PinnedHeaderExpandableListView mListView;
    private RecordSetListAdapter mAdapter;
    private RecordSetHeaderLayout mHeaderLayout;
    /**
     * Row lists handed to the adapter once in initViews. resetList refills these same instances
     * rather than replacing them, so the adapter keeps seeing current data after
     * notifyDataSetChanged.
     */
    private ArrayList<RecordSetGroup> mCreateList = new ArrayList<>();
    private ArrayList<RecordSetGroup> mCollectList = new ArrayList<>();
    /**
     * Group title texts passed to the adapter. Index 0 is the created-albums group and index 1 the
     * collected-albums group, both filled by setGroupData.
     */
    private String[] mGroupData = new String[2];
    /**
     * Read once in onCreate before initViews. It decides whether the create controls show, whether
     * the add-album placeholder is inserted, and whether group 0 can open.
     */
    private boolean mHasPermission = false;

    private RelativeLayout mProgressLayout;
    private LinearLayout ll_activity_recordset_list_create_article;

    // 记录详情页面打开的专辑，用于编辑
    private AlbumSet mOpenAlbumSet;

    /**
     * Collects the request's Disposable from onSubscribe so that onDestroy can cancel a load still
     * in flight.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the views exist means an event arriving during setup would reach
        // onEvent while mRecordSetList is still null.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_recordset_list);
        // Permission must be known before initViews, because both the create-article row
        // visibility and the adapter constructor read it.
        mHasPermission = LoginUtil.isAuthorizedRecordSet(this);
        initViews();
        initData();
    }

    private void initViews() {
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mIbCreateArticle = (ImageButton) findViewById(R.id.ib_activity_recordset_list_create_article);
        mIbCreateArticle.setOnClickListener(this);

        ll_activity_recordset_list_create_article = (LinearLayout) findViewById(R.id.ll_activity_recordset_list_create_article);
        // Without permission the create row is hidden and gets no listener. onClick also checks
        // the flag again, which covers the image button that is always wired.
        ll_activity_recordset_list_create_article.setVisibility(mHasPermission ? View.VISIBLE : View.GONE);
        if (mHasPermission) {
            ll_activity_recordset_list_create_article.setOnClickListener(this);
        }

        mListView = (PinnedHeaderExpandableListView) findViewById(R.id.phelv_recordset);

        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

        mHeaderLayout = new RecordSetHeaderLayout(this);
        // The header view is added before setAdapter, the order ExpandableListView expects for
        // header views.
        mListView.addHeaderView(mHeaderLayout);
        // The adapter receives the same list and array instances that drawViews later mutates,
        // plus the permission flag that drawViews refreshes through setIsPermission.
        mAdapter = new RecordSetListAdapter(mCreateList, mCollectList, mGroupData, this, mListView, mHasPermission);
        mAdapter.setListener(mListener);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        getDatas();
    }

    // 记录专辑列表请求到的数据
    private RecordSetList mRecordSetList = null;

    private void getDatas() {
        // Connectivity is sampled once. The same value decides the toast here and in onError, and
        // it is passed into the request.
        final boolean isAvailable = NetworkUtil.isNetConnected(this);
        if (!isAvailable) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        }
        // The Boolean is mapped to a blocking HttpHelper call. Because
        // subscribeOn(Schedulers.io()) applies, the call runs off the main thread, while results
        // are delivered on the main thread for the view updates.
        Observable.just(Boolean.valueOf(isAvailable)).map(new Function<Boolean, Result<RecordSetList>>() {
            @Override
            public Result apply(@NonNull Boolean aBoolean) throws Exception {
                // Passes the negated and the plain connectivity flag as the two arguments, so
                // offline gives (true, false) and online gives (false, true).
                return new HttpHelper().getRecordSetList(!aBoolean, aBoolean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<RecordSetList>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The spinner appears as soon as the subscription starts. Each of onNext, onError
                // and onComplete hides it through loadComplete.
                mDisposables.add(d);
                mProgressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(@NonNull Result<RecordSetList> recordSetListResult) {
                loadComplete();
                // A null Result or null data is not treated as an error. It takes the same
                // empty-list fallback as onError, so the page still shows both groups with zero
                // counts.
                if (recordSetListResult != null && recordSetListResult.getData() != null) {
                    mRecordSetList = recordSetListResult.getData();
                    drawViews(mRecordSetList);
                } else {
                    mRecordSetList = new RecordSetList();
                    // The fallback keeps the locally read permission and sets every count to zero
                    // with empty lists. drawViews then adds the placeholder when permission is
                    // held, giving a create count of 1.
                    mRecordSetList.setPermission(mHasPermission ? 1 : 0);
                    mRecordSetList.setMyCreateCollectedworksCount(0);
                    mRecordSetList.setMyCollectArticleCount(0);
                    mRecordSetList.setMyCreateArticleCount(0);
                    mRecordSetList.setMyCollectedworksMagazineCount(0);
                    mRecordSetList.setMyCreateCollectedworks(new ArrayList<AlbumSet>());
                    mRecordSetList.setMyCollectCollectedworksMagazine(new ArrayList<AlbumSet>());
                    drawViews(mRecordSetList);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                loadComplete();
                // Offline, the network toast shows a second time here in addition to the one shown
                // before subscribing.
                if (!isAvailable) {
                    ToastUtils.instance().showTextToast(RecordSetListActivity.this, R.string.network_not_available);
                }
                mRecordSetList = new RecordSetList();
                mRecordSetList.setPermission(mHasPermission ? 1 : 0);
                mRecordSetList.setMyCreateCollectedworksCount(0);
                mRecordSetList.setMyCollectArticleCount(0);
                mRecordSetList.setMyCreateArticleCount(0);
                mRecordSetList.setMyCollectedworksMagazineCount(0);
                mRecordSetList.setMyCreateCollectedworks(new ArrayList<AlbumSet>());
                mRecordSetList.setMyCollectCollectedworksMagazine(new ArrayList<AlbumSet>());
                drawViews(mRecordSetList);
            }

            @Override
            public void onComplete() {
                loadComplete();
            }
        });
    }

    private void loadComplete() {
        mProgressLayout.setVisibility(View.GONE);
    }

    private void drawViews(RecordSetList recordSetList) {
        // Every caller passes mRecordSetList or a fresh result. Storing it again keeps the
        // group-click listener and event handlers reading the same object.
        if (recordSetList == null) return;
        mRecordSetList = recordSetList;

        // 有权限时，创建专辑列表头部加入默认的创建专辑项
        if (mHasPermission) {
            // This list is modified in place. The placeholder added here stays inside
            // mRecordSetList, and later redraws see it at index 0.
            List<AlbumSet> myCrateAlbums = recordSetList.getMyCreateCollectedworks();
            if (myCrateAlbums != null) {
                int size = myCrateAlbums.size();
                if (size > 0) {
                    // An item of type 1 at index 0 is the add-album placeholder from an earlier
                    // call. Checking for it stops each redraw from inserting another one. For
                    // example, 4 fetched albums become 5 items with count 5 on the first call, and
                    // stay at 5 on later calls.
                    if (1 != myCrateAlbums.get(0).getItemType()) {
                        AlbumSet fileAlbum = new AlbumSet();
                        fileAlbum.setItemType(1);
                        myCrateAlbums.add(0, fileAlbum);
                        // size was read before the insert, so size + 1 is the new list length.
                        mRecordSetList.setMyCreateCollectedworksCount(size + 1);
                    }
                } else {
                    AlbumSet fileAlbum = new AlbumSet();
                    fileAlbum.setItemType(1);
                    myCrateAlbums.add(0, fileAlbum);
                    mRecordSetList.setMyCreateCollectedworksCount(1);
                }
            }
        }

        // 加载头部数据
        mHeaderLayout.setData(recordSetList.getMyCreateArticleCount(), recordSetList.getMyCollectArticleCount());
        // A new listener object replaces the previous one on every redraw. It reads mRecordSetList
        // when clicked, not when created, so it sees later edits.
        mHeaderLayout.setListener(new RecordSetHeaderLayout.OnOpenListener() {
            @Override
            public void onOpenCreate() {
                // 去用户创建文章列表页
                if (LoginUtil.isShowUserAgreement(RecordSetListActivity.this)){
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(),
                            2,
                    null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            UserCreateArticleListActivity.invoke(RecordSetListActivity.this, mRecordSetList.getCreateUrl(), mRecordSetList.getPermission());
                            PingBackUtil.JsonToString(new PingBackBean("10003003", "", "10003", "10005"), RecordSetListActivity.this);
                        }
                    });
                } else {
                    UserCreateArticleListActivity.invoke(RecordSetListActivity.this, mRecordSetList.getCreateUrl(), mRecordSetList.getPermission());
                    PingBackUtil.JsonToString(new PingBackBean("10003003", "", "10003", "10005"), RecordSetListActivity.this);
                }
            }

            @Override
            public void onOpenCollect() {
                // 去用户收藏文章列表页
                UserCollectArticleListActivity.invoke(RecordSetListActivity.this);
                PingBackUtil.JsonToString(new PingBackBean("10003004", "", "10003", "10004"), RecordSetListActivity.this);
            }
        });

        // 初始化数据
        setGroupData(recordSetList);
        // Both groups are rebuilt from the current lists. Labels are set first so that
        // notifyDataSetChanged below shows titles and rows together.
        resetList(recordSetList.getMyCreateCollectedworks(), mCreateList);
        resetList(recordSetList.getMyCollectCollectedworksMagazine(), mCollectList);

        // A fresh group header view is built and pinned on every redraw.
        RecordSetGroupHeaderLayout headerView = new RecordSetGroupHeaderLayout(this);
        headerView.setTopViewVisibility(View.GONE);
        headerView.setGroupHeaderLabelIv();
        mListView.setHeaderView(headerView);

        // The adapter's flag is pushed again even though mHasPermission never changes after
        // onCreate, keeping the adapter in step with this redraw.
        mAdapter.setIsPermission(mHasPermission);
        mAdapter.notifyDataSetChanged();

        // 有数据时创建和收藏专辑列表为展开状态
        if (mHasPermission && recordSetList.getMyCreateCollectedworksCount() > 0) {
            mListView.expandGroup(0);
        } else {
            mListView.collapseGroup(0);
        }
        if (recordSetList.getMyCollectedworksMagazineCount() > 0) {
            mListView.expandGroup(1);
        } else {
            mListView.collapseGroup(1);
        }
        // Returning true consumes the click so the group neither expands nor collapses, and
        // returning false lets the list toggle it as usual.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Without permission the created group is locked shut, matching the collapse done
                // above.
                if (!mHasPermission && groupPosition == 0) {
                    return true;
                }

                // 无数据时，组列表状态不可修改
                if ((mRecordSetList.getMyCreateCollectedworks() == null
                        || mRecordSetList.getMyCreateCollectedworksCount() == 0)
                        && groupPosition == 0) {
                    return true;
                }

                // The collected group is locked only when it has no albums. Any other click on
                // group 1 returns false and toggles normally.
                return (mRecordSetList.getMyCollectCollectedworksMagazine() == null
                        || mRecordSetList.getMyCollectedworksMagazineCount() == 0)
                        && groupPosition == 1;
            }
        });
    }

    // 设置组item数据
    private void setGroupData(RecordSetList recordSetList) {
        if (recordSetList.getMyCreateCollectedworksCount() > 0) {
            // The shown number is the count minus one, which leaves out the add-album placeholder
            // that drawViews counts. For 5 stored items the label shows 4.
            mGroupData[0] = getResources().getString(R.string.record_set_album_num, "" + (recordSetList.getMyCreateCollectedworksCount() - 1));
        } else {
            mGroupData[0] = getResources().getString(R.string.record_set_album);
        }
        if (recordSetList.getMyCollectedworksMagazineCount() > 0) {
            // The collected count has no placeholder, so it is shown unchanged.
            mGroupData[1] = getResources().getString(R.string.record_set_favorite_album_num, "" + recordSetList.getMyCollectedworksMagazineCount());
        } else {
            mGroupData[1] = getResources().getString(R.string.record_set_favorite_album);
        }
    }

    /**
     * Packs datas into rows of up to three albums in list. A null or empty datas leaves list
     * exactly as it was, without clearing it.
     */
    private void resetList(List<AlbumSet> datas, ArrayList<RecordSetGroup> list) {
        if (datas != null && datas.size() > 0) {
            list.clear();
            // Up to three albums fill one row from left to right. Two albums, for example, give
            // left = index 0, middle = index 1 and an empty right slot.
            if (datas.size() <= 3) {
                RecordSetGroup group = new RecordSetGroup();
                if (datas.size() > 0) {
                    group.setLeftSet(datas.get(0));
                }
                if (datas.size() > 1) {
                    group.setMiddleSet(datas.get(1));
                }
                if (datas.size() > 2) {
                    group.setRightSet(datas.get(2));
                }
                list.add(group);
            } else {
                // Albums are packed three to a row. With 7 albums, max = 2 full rows (indexes
                // 0–5), and the last row's left set is index 6. With 8 albums, index 7 also goes
                // in the middle. When the size is a multiple of three, no partial last row is added.
                int max = datas.size() / 3;
                // Each full row takes indexes i*3, i*3+1 and i*3+2, so max full rows use indexes 0
                // to max*3-1.
                for (int i = 0; i < max; i++) {
                    RecordSetGroup group = new RecordSetGroup();
                    group.setLeftSet(datas.get(i * 3));
                    group.setMiddleSet(datas.get(i * 3 + 1));
                    group.setRightSet(datas.get(i * 3 + 2));
                    list.add(group);
                }
                RecordSetGroup group = new RecordSetGroup();
                // The remainder of size / 3 decides how the last partial row is filled.
                if ((datas.size() % 3) == 1) {
                    group.setLeftSet(datas.get(max * 3));
                }
                if ((datas.size() % 3) == 2) {
                    group.setLeftSet(datas.get(max * 3));
                    group.setMiddleSet(datas.get(max * 3 + 1));
                }
                if ((datas.size() % 3) != 0) {
                    list.add(group);
                }
            }
        }
    }


    /**
     * 发表文章
     */
    private void createArticle() {
        // The new article gets the server's create URL as its edit URL when one was returned, and
        // status 0. It then opens in CreateArticleActivity and a ping-back is sent.
        Article article = new Article();
        if (mRecordSetList != null && !StringUtil.isEmpty(mRecordSetList.getCreateUrl())) {
            article.setEditurl(mRecordSetList.getCreateUrl());
        }
        article.setStatus(0);
        CreateArticleActivity.invoke(RecordSetListActivity.this, article);
        PingBackUtil.JsonToString(new PingBackBean("10003001", "",
                "10003", ""), RecordSetListActivity.this);
    }


    @Override
    public void onClick(View v) {
        // Both the image button and the create row lead to article creation. The permission check
        // guards the image button, whose listener initViews always sets.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ib_activity_recordset_list_create_article:
            case R.id.ll_activity_recordset_list_create_article:
                if (mHasPermission) {
                    createArticle();
                }
                break;
        }
    }

    /**
     * 记录专辑点击事件监听
     */
    private RecordSetItemLayout.OnOperateRecordListener mListener = new RecordSetItemLayout.OnOperateRecordListener() {
        // Callbacks from album items in the adapter. onDelete asks for confirmation, onOpen opens
        // an album, and onAdd starts album creation.
        @Override
        public void onDelete(AlbumSet albumSet) {
            delete(albumSet);
        }

        @Override
        public void onOpen(AlbumSet albumSet, boolean isCreate) {
            // Items without an id, such as the add-album placeholder, are ignored here. The opened
            // album is remembered so event 10008 can update it.
            if (albumSet != null && !StringUtil.isEmpty(albumSet.getId())) {
                mOpenAlbumSet = albumSet;
                // Type 2 albums go through openMag, which passes a fixed false create flag. Other
                // types pass on the isCreate value given by the item.
                if (albumSet.getType() == 2) {
                    openMag(albumSet);
                } else {
                    RecordSetActivity.invoke(RecordSetListActivity.this, albumSet.getId(), albumSet.getType(), isCreate);
                }
            }
        }

        @Override
        public void onAdd() {
            // 显示创建专辑弹框
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 0,
                    null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            RecordSetAddArticleActivity.invoke(RecordSetListActivity.this, albumSet);
                        }
                    });
            PingBackUtil.JsonToString(new PingBackBean("10003002",
                    "", "10003", ""), RecordSetListActivity.this);
        }
    };

    private void openMag(AlbumSet item) {
        // Always opens with type 2 and isCreate false, whatever the item's own flag was.
        RecordSetActivity.invoke(this, item.getId(), 2, false);
    }

    /**
     * 删除记录专辑
     */
    private void delete(final AlbumSet albumSet) {
        // Dialog type 1 with the delete prompt. The confirm callback's own argument is ignored,
        // and the album captured from delete is used instead.
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1,
                getResources().getString(R.string.record_set_delete_tip), null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet set) {
                        doDelete(albumSet);
                    }
                });
    }

    private void doDelete(AlbumSet item) {
        // Without an id no server call is made and no toast is shown.
        if (item == null || StringUtil.isEmpty(item.getId())) return;

        // 请求收藏接口去同步服务端数据
        CommonUtils.handleCollect(RecordSetListActivity.this,
                null, false, item.getId(), item.getType() + "", getSupportFragmentManager(),
                false, 0, item.getTagId(), false);
        ToastUtils.instance().showTextToast(RecordSetListActivity.this, R.string.delete_success);
        // true selects the collected-albums list, so this removes the album from the collected
        // group.
        deleteAlbum(item, true);
    }

    /**
     * 从当前列表中删除指定专辑
     */
    private void deleteAlbum(AlbumSet albumSet, boolean isCollect) {
        // true edits the collected list and false edits the created list. Either way the album is
        // found through contains and remove, so the match is decided by AlbumSet's equality.
        if (isCollect) {
            // 更新收藏列表数据
            if (mRecordSetList != null && mRecordSetList.getMyCollectCollectedworksMagazine() != null
                    && mRecordSetList.getMyCollectCollectedworksMagazine().contains(albumSet)) {
                List<AlbumSet> temps = mRecordSetList.getMyCollectCollectedworksMagazine();
                temps.remove(albumSet);
                mRecordSetList.setMyCollectCollectedworksMagazine(temps);
                // The stored count is reset to the list's new size and not just decremented, so it
                // stays equal to the list length.
                mRecordSetList.setMyCollectedworksMagazineCount(mRecordSetList.getMyCollectCollectedworksMagazine().size());
                drawViews(mRecordSetList);
            }
        } else {
            if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null
                    && mRecordSetList.getMyCreateCollectedworks().contains(albumSet)) {
                List<AlbumSet> temps = mRecordSetList.getMyCreateCollectedworks();
                temps.remove(albumSet);
                mRecordSetList.setMyCreateCollectedworks(temps);
                // The created list still holds the placeholder at index 0, so this count includes
                // it. setGroupData subtracts it again for the label.
                mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
                drawViews(mRecordSetList);
            }
        }
    }

    /**
     * 修改专辑内容
     */
    private void editAlbum(AlbumSet albumSet) {
        if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null
                && mRecordSetList.getMyCreateCollectedworks().contains(albumSet)) {
            // The edited album moves to index 1, just after the placeholder at index 0, so the
            // most recently changed album shows first.
            List<AlbumSet> temps = mRecordSetList.getMyCreateCollectedworks();
            temps.remove(albumSet);
            temps.add(1, albumSet);
            mRecordSetList.setMyCreateCollectedworks(temps);
            mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
            drawViews(mRecordSetList);
        }
    }

    /**
     * 多个专辑文章数加一并移到列表前面
     */
    private void editAlbums(List<AlbumSet> albumSets) {
        if (mRecordSetList != null && mRecordSetList.getMyCreateCollectedworks() != null) {
            // Each album's count is increased by one even when it is not found in the created
            // list.
            int size = albumSets.size();
            List<AlbumSet> temps = mRecordSetList.getMyCreateCollectedworks();
            for (int i = 0; i < size; i++) {
                AlbumSet albumSet = albumSets.get(i);
                albumSet.setCount(albumSet.getCount() + 1);
                // Albums are moved to index 1 in argument order, so the last one ends up first.
                // With [P, X, A, B] and arguments [A, B], A gives [P, A, X, B] and then B gives
                // [P, B, A, X].
                if (temps.contains(albumSet)) {
                    temps.remove(albumSet);
                    temps.add(1, albumSet);
                }
            }
            mRecordSetList.setMyCreateCollectedworks(temps);
            mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
            drawViews(mRecordSetList);
        }
    }

    /**
     * 刪除失敗
     */
    private void deleteFail() {
        ToastUtils.instance().showTextToast(this, R.string.delete_fail);
    }


    @Override
    protected void onDestroy() {
        // Pending collect changes are submitted only when online. They run via startUnImportTask
        // with the application context, because this activity is being destroyed.
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    CollectionUtil.submitCollect(VivaApplication.context);
                }
            });
        }
        super.onDestroy();
        if (null != mListener) {
            mListener = null;
        }
        // Unregistering and disposing here stops events and the in-flight request from reaching
        // views after destroy.
        EventBus.getDefault().unregister(this);
        mDisposables.dispose();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent vivaApplicationEvent) {
        // Events are told apart by id. Most of them change mRecordSetList in place and either
        // refresh only the header counts or call drawViews for a full redraw.
        if (vivaApplicationEvent == null) return;
        switch (vivaApplicationEvent.getEventId()) {
            case 10001:
                // 创建文章
                int size = mRecordSetList.getMyCreateArticleCount() + 1;
                mRecordSetList.setMyCreateArticleCount(size);
                mHeaderLayout.setData(mRecordSetList.getMyCreateArticleCount(),mRecordSetList.getMyCollectArticleCount());
                break;
            case 10003:
                // 删除文章
                int tempSize = mRecordSetList.getMyCreateArticleCount() - 1;
                mRecordSetList.setMyCreateArticleCount(tempSize);
                mHeaderLayout.setData(mRecordSetList.getMyCreateArticleCount(),mRecordSetList.getMyCollectArticleCount());
                break;
            case 10004:
                // 收藏文章
                try {
                    // The payload is expected to look like "<url>-<type>". A payload without a
                    // '-', or with a non-numeric type, throws and is caught below, so the event is
                    // ignored.
                    String data = (String) vivaApplicationEvent.getData();
                    String[] collectData = data.split("-");
                    String url = collectData[0];
                    String collectType = collectData[1];
                    // Types 20 and 2 mean an album was collected. That triggers a full reload
                    // through getDatas rather than a local insert.
                    if (Integer.valueOf(collectType) == 20 || Integer.valueOf(collectType) == 2) {
                        // 收藏专辑，刷新列表
                        getDatas();
                    } else {
                        // 收藏文章，刷新数目
                        int articleCollectCount = mRecordSetList.getMyCollectArticleCount() + 1;
                        mRecordSetList.setMyCollectArticleCount(articleCollectCount);
                        mHeaderLayout.setData(mRecordSetList.getMyCreateArticleCount(),mRecordSetList.getMyCollectArticleCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10005:
                // 取消收藏文章
                try {
                    String data = (String) vivaApplicationEvent.getData();
                    String[] collectData = data.split("-");
                    String url = collectData[0];
                    String collectType = collectData[1];
                    // For album types, a fresh AlbumSet carrying only the url as its id is matched
                    // against the collected list. Removal then depends on AlbumSet's equality
                    // finding the listed album.
                    if (Integer.valueOf(collectType) == 20 || Integer.valueOf(collectType) == 2) {
                        // 取消收藏专辑，删除
                        AlbumSet albumSet = new AlbumSet();
                        albumSet.setId(url);
                        if (mRecordSetList != null && mRecordSetList.getMyCollectCollectedworksMagazine() != null
                                && mRecordSetList.getMyCollectCollectedworksMagazine().contains(albumSet)) {
                            List<AlbumSet> temps = mRecordSetList.getMyCollectCollectedworksMagazine();
                            temps.remove(albumSet);
                            mRecordSetList.setMyCollectCollectedworksMagazine(temps);
                            mRecordSetList.setMyCollectedworksMagazineCount(mRecordSetList.getMyCollectCollectedworksMagazine().size());
                            drawViews(mRecordSetList);
                        }
                    } else {
                        // 取消收藏文章
                        int basketCollectCount = mRecordSetList.getMyCollectArticleCount() - 1;
                        mRecordSetList.setMyCollectArticleCount(basketCollectCount);
                        mHeaderLayout.setData(mRecordSetList.getMyCreateArticleCount(),mRecordSetList.getMyCollectArticleCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10006:
                // 删除我创建的专辑
                Object deleteAlbumId = vivaApplicationEvent.getData();
                // A null payload leaves the handler at once. An empty id string is skipped without
                // any change.
                if (deleteAlbumId == null) return;
                if (!StringUtil.isEmpty((String) deleteAlbumId)) {
                    AlbumSet albumSet = new AlbumSet();
                    albumSet.setId((String) deleteAlbumId);
                    // false targets the created-albums list.
                    deleteAlbum(albumSet, false);
                }
                break;
            case 10008:
                // 更新打开的专辑的标题、封面和文章数
                try {
                    String data = (String) vivaApplicationEvent.getData();
                    // The payload is split on "___". Index 0 is not read, and indexes 1 to 3 give
                    // the title, image and count. Fewer parts, or a non-numeric count, are caught
                    // below.
                    String[] albumInfos = data.split("___");
                    String title = albumInfos[1];
                    String img = albumInfos[2];
                    String count = albumInfos[3];
                    // Updates the album object last opened through onOpen, then moves it to the
                    // front of the created list through editAlbum.
                    mOpenAlbumSet.setImg(img);
                    mOpenAlbumSet.setCount(Integer.valueOf(count));
                    mOpenAlbumSet.setTitle(title);
                    editAlbum(mOpenAlbumSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010:
                // 新增专辑 通过发表文章新增专辑
                Object data = vivaApplicationEvent.getData();
                if (data == null) return;

                // An AlbumSet payload adds a new album. Any other payload is taken as an Integer
                // article count for the first real album.
                if (data instanceof AlbumSet) {
                    try {
                        AlbumSet albumSet = (AlbumSet) data;
                        if (mRecordSetList == null) return;

                        // 没有专辑列表时新建列表，否则加在创建专辑项之后
                        if (mRecordSetList.getMyCreateCollectedworks() == null) {
                            // A missing list gets the new album alone. drawViews then sees that
                            // index 0 is not type 1, inserts the placeholder in front and sets the
                            // count to 2.
                            List<AlbumSet> temps = new ArrayList<>();
                            temps.add(albumSet);
                            mRecordSetList.setMyCreateCollectedworks(temps);
                        } else {
                            List<AlbumSet> temps = new ArrayList<>();

                            // 复制一份列表再修改，不直接改动原列表
                            temps.addAll(mRecordSetList.getMyCreateCollectedworks());
                            // Inserting at index 1 keeps the placeholder at index 0. It needs at
                            // least one existing element, or the add throws and is caught.
                            temps.add(1, albumSet);
                            mRecordSetList.setMyCreateCollectedworks(temps);
                        }
                        mRecordSetList.setMyCreateCollectedworksCount(mRecordSetList.getMyCreateCollectedworks().size());
                        drawViews(mRecordSetList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 更新第一个专辑的文章数
                    if (mRecordSetList == null) return;
                    List<AlbumSet> temps = mRecordSetList.getMyCreateCollectedworks();

                    // Index 0 is the placeholder, so at least two items are needed before the
                    // first real album exists.
                    if (temps == null || temps.size() <= 1) return;
                    AlbumSet albumSet = temps.get(1);
                    if (albumSet == null) return;
                    albumSet.setCount((Integer) data);
                    // Only the adapter is refreshed here. Labels and rows are not rebuilt, because
                    // the row objects already hold this album.
                    mAdapter.notifyDataSetChanged();
                }

                break;
            case 10011:
                // 通过发表文章更新专辑
                try {
                    // The payload is cast without a type check, and a cast failure is caught
                    // below. An empty or null list changes nothing.
                    List<AlbumSet> albumSets = (List<AlbumSet>) vivaApplicationEvent.getData();
                    if (albumSets != null && albumSets.size() > 0) {
                        editAlbums(albumSets);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Starts this activity from any Context and passes no extras.
     */
    public static void invoke(Context context) {
        context.startActivity(new Intent(context, RecordSetListActivity.class));
    }
}
