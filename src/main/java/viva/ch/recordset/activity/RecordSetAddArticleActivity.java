/*
 * Lets the user add articles to an album set, choosing between created and collected articles in
 * the header. Each choice pushes a RecordSetMyCreatedArticleFragment onto the back stack when the
 * network is up, and sends a pingback in either case. When newAlbumSet gets articles, addArticle
 * sends their ids to HttpHelper on an io thread and shows a toast on the main thread. Leaving by
 * the back button or system back calls newAlbumSet(null), which only posts a zero-count event and
 * only when an AlbumSet was passed in.
 */
package viva.ch.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.fragment.RecordSetMyCreatedArticleFragment;
import viva.ch.recordset.widget.RecordSetHeaderLayout;
import viva.ch.widget.ToastUtils;

/**
 * @describe:记忆添加稿件
 */
public class RecordSetAddArticleActivity extends BaseFragmentActivity {
    private Button btn_back;
    private RecordSetHeaderLayout layout;
    /**
     * Taken from the "recordid" extra, then replaced by the AlbumSet's id when one was passed.
     */
    private String recordId;
    /**
     * Non-null only while an add request is pending; addArticle uses it as a guard against a
     * second request.
     */
    private CompositeDisposable disposables;
    /**
     * Only set when started through invoke(Context, AlbumSet); newAlbumSet does nothing while it
     * is null.
     */
    private AlbumSet set;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordset_add_article);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null list no request is made; only the zero-count event may be posted.
                newAlbumSet(null);
                finish();
            }
        });
        layout = (RecordSetHeaderLayout) findViewById(R.id.recordset_add_layout);
        layout.setMyData(0, 0);
        layout.setListener(new RecordSetHeaderLayout.OnOpenListener() {
            @Override
            public void onOpenCreate() {
                // onOpenCollect differs only in passing false instead of true to getInstance and
                // in the pingback's first id.
                if(NetworkUtil.isNetConnected(RecordSetAddArticleActivity.this)) {
                    getSupportFragmentManager().beginTransaction().add(R.id.recordset_add_content, RecordSetMyCreatedArticleFragment.getInstance(true, recordId)).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    ToastUtils.instance().showTextToast(RecordSetAddArticleActivity.this, R.string.network_not_available);
                }

                // Sent whether or not the fragment was opened, so offline taps are also reported.
                PingBackBean bean = new PingBackBean("10023001", "10017", "10023", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e1002",recordId);
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean,RecordSetAddArticleActivity.this);
            }

            @Override
            public void onOpenCollect() {
                if(NetworkUtil.isNetConnected(RecordSetAddArticleActivity.this)) {
                    getSupportFragmentManager().beginTransaction().add(R.id.recordset_add_content, RecordSetMyCreatedArticleFragment.getInstance(false, recordId)).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    ToastUtils.instance().showTextToast(RecordSetAddArticleActivity.this, R.string.network_not_available);
                }

                PingBackBean bean = new PingBackBean("10023002", "10017", "10023", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e1002",recordId);
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean,RecordSetAddArticleActivity.this);
            }
        });
        // recordId is read by the listeners above only when they are clicked, so assigning it
        // after registering them is enough.
        Intent intent = getIntent();
        recordId = intent.getStringExtra("recordid");
        set = (AlbumSet) intent.getSerializableExtra("record");
        if(set != null) {
            // A passed AlbumSet's id wins over any "recordid" extra.
            recordId = set.getId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts event 10010 with the article count straight away, before the request finishes; three
     * articles post 3, null posts 0.
     */
    public void newAlbumSet(ArrayList<Article> articles) {
        if(set != null) {
            addArticle(articles);
            EventBus.getDefault().post(new VivaApplicationEvent<>(10010, Integer.valueOf(articles == null ? 0 : articles.size())));
        }
    }

    private void addArticle(final ArrayList<Article> articles) {
        // A call made while a request is pending is dropped, and a null list never starts one.
        if(disposables == null && articles != null) {
            disposables = new CompositeDisposable();
            disposables.add(Observable.just(articles).map(new Function<ArrayList<Article>, Result>() {
                @Override
                public Result apply(@NonNull ArrayList<Article> articles) throws Exception {
                    Result<List<AlbumSet>> result = null;
                    if (articles != null) {
                        // The array has the same length as the list, so a null Article leaves a
                        // null slot at its index.
                        String[] articleIds = new String[articles.size()];
                        int size = articles.size();
                        for(int i = 0; i < size;i++) {
                            Article a = articles.get(i);
                            if(a != null) {
                                articleIds[i] = a.getId();
                            }
                        }
                        result = new HttpHelper().articleToAlbumSet(
                                recordId, articleIds);
                    }
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Result>() {
                @Override
                public void onNext(@NonNull Result result) {
                    if (result != null) {
                        // Code 0 shows the success toast and any other code shows the failure
                        // toast; a null result shows neither.
                        if (result.getCode() == 0) {
                            ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                        } else {
                            ToastUtils.instance().showTextToast(R.string.add_fail);
                        }
                    }
                    // Clearing and nulling reopens the guard in addArticle so a later call can
                    // send again.
                    if(disposables != null) {
                        disposables.clear();
                        disposables = null;
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Any exception from the HTTP call ends here, shows the failure toast and also
                    // resets the guard.
                    ToastUtils.instance().showTextToast(R.string.add_fail);
                    if(disposables != null) {
                        disposables.clear();
                        disposables = null;
                    }
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // Reports before leaving, like the back button.
        newAlbumSet(null);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the click listener once finishing, so the button no longer calls newAlbumSet or
        // finish.
        btn_back.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void invoke(Context context, String recordId, boolean isCreateMore) {
        Intent intent = new Intent(context, RecordSetAddArticleActivity.class);
        // Only a RecordSetActivity starts anything; other contexts get no activity. The request
        // code is 220 when isCreateMore is true and 200 otherwise. No AlbumSet is passed, so
        // newAlbumSet does nothing here.
        if(context instanceof  RecordSetActivity) {
            intent.putExtra("recordid", recordId);
            ((RecordSetActivity)context).startActivityForResult(intent,isCreateMore?220:200);
        }
    }

    public static void invoke(Context context, AlbumSet set) {
        // Started without a request code; the passed set supplies recordId and turns on
        // newAlbumSet.
        Intent intent = new Intent(context, RecordSetAddArticleActivity.class);
        intent.putExtra("record",set);
        context.startActivity(intent);
    }
}
