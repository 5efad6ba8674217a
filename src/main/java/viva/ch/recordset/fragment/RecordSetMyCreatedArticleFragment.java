/*
 * Shows a list of the user's own articles, or of their favorites, for one record set, lets the
 * user tick several, and passes the ticked ones to the host activity. getInstance stores the mode
 * and record id as arguments, onCreate reads them back, and onCreateView builds the list and
 * starts getData. getData fetches on an IO thread and fills the shared mArticles list on the main
 * thread, or falls back to an error view whose retry controls call getData again. Row clicks in
 * the adapter toggle each Article's check flag, keep mCheckArticles and addNum in step, and
 * relabel the add button, which returns the selection.
 */
package viva.ch.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetAddArticleActivity;
import viva.ch.recordset.bean.Article;
import viva.ch.util.AppUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * Fragment for picking articles; it handles its own back, add, create and retry clicks through
 * onClick.
 */
public class RecordSetMyCreatedArticleFragment extends BaseFragment implements View
        .OnClickListener {
    private Button btn_back;
    private TextView record_mycreated_add;
    private ListView mListView;
    /**
     * Holds the loading content; it is hidden on success and filled with the network error view by
     * onErrorM.
     */
    private LinearLayout prgressContent;

    /**
     * Set to null in onDestroy, so it must not be used after that.
     */
    private MyCreatedAdapter adapter;

    private boolean isCreated;      //是我的创建还是我的收藏
    private String recordId;
    private Context context;

    /**
     * Passed by reference to the adapter, so clearing or refilling it here changes what the list
     * shows after notifyDataSetChanged.
     */
    private List<Article> mArticles = new ArrayList<>();
    /**
     * Ticked articles in tap order; it is also the list that gets sent back when the add label is
     * tapped.
     */
    private ArrayList<Article> mCheckArticles = new ArrayList<>();
    /**
     * Holds the pending fetch so onDestroyView can cancel it before the views it touches go away.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Count shown on the add label; each tick or untick changes it, so it tracks the size of
     * mCheckArticles.
     */
    private int addNum = 0;

    private LinearLayout emptyView;
    private TextView emptyText;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept as a Context because the adapter and toasts need it; onClick later casts it back to
        // Activity to finish it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through getInstance; without arguments the bundle is null
        // and reading it throws.
        Bundle bundle = getArguments();
        isCreated = bundle.getBoolean("iscreated");
        // A missing record id becomes an empty string, not null, before it is passed to
        // HttpHelper.
        recordId = bundle.getString("recordid","");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recordset_mycreated_article, container,
                false);
        btn_back = (Button) inflate.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        // The layout's default title suits the created mode, so only the favorites mode swaps it.
        if (!isCreated) {
            ((TextView) inflate.findViewById(R.id.text_title)).setText(R.string
                    .record_set_favorite_my);
        }

        mListView = (ListView) inflate.findViewById(R.id.record_mycreated_list);
        // A recreated view starts with no loaded rows and no ticks, so the label can honestly
        // start at "0".
        mArticles.clear();
        mCheckArticles.clear();
        addNum = 0;
        adapter = new MyCreatedAdapter(mArticles);
        mListView.setAdapter(adapter);

        record_mycreated_add = (TextView) inflate.findViewById(R.id.record_mycreated_add);
        record_mycreated_add.setText(getResources().getString(R.string.record_set_add_article_num,
                "0"));
        record_mycreated_add.setOnClickListener(this);

        prgressContent = (LinearLayout) inflate.findViewById(R.id.record_mycreated_container);
        emptyView = (LinearLayout) inflate.findViewById(R.id.record_mycreated_empty);
        emptyText = (TextView) inflate.findViewById(R.id.tv_tip);
        inflate.findViewById(R.id.btn_add_img).setOnClickListener(this);

        getData(isCreated);
        return inflate;
    }

    // Loads the article list on an IO thread and shows it on the main thread
    private void getData(final boolean isCreated) {
        // Without a connection the request is skipped and the retry view is shown right away.
        if (!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(context, R.string.network_not_available);
            onErrorM();
            return;
        }
        disposables.add(Observable.just(isCreated)
                .map(new Function<Boolean, Result<List<Article>>>() {
                    @Override
                    public Result apply(@NonNull Boolean isCreatedMap) throws Exception {
                        if (isCreatedMap){  //我的创建
                            return new HttpHelper().getCreateArticleList(true,recordId);
                        } else {        //我的收藏
                            return new HttpHelper().getCollectArticleList(true,recordId);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<List<Article>>>() {
                    @Override
                    public void onNext(@NonNull Result<List<Article>> articlesResult) {
                        // A missing result or missing data counts as a failure and shows the retry
                        // view, not the empty view.
                        if (articlesResult == null || articlesResult.getData() == null) {
                            onErrorM();
                        } else {
                            List<Article> data = articlesResult.getData();
                            if (data != null) {
                                // Only a non-empty list replaces the rows; an empty one keeps
                                // whatever rows there were and shows the empty hint.
                                if (data.size() > 0) {
                                    mArticles.clear();
                                    mArticles.addAll(data);
                                    adapter.notifyDataSetChanged();
                                    prgressContent.setVisibility(View.GONE);
                                } else {
                                    prgressContent.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyText.setText(R.string.record_set_add);
                                    emptyText.setVisibility(View.VISIBLE);
                                    // With nothing to pick, the add label is hidden so an empty
                                    // selection cannot be returned.
                                    record_mycreated_add.setVisibility(View.GONE);
                                }
                            } else {
                                onErrorM();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any exception from the HTTP call reaches this point on the main thread
                        // and leads to the same retry view.
                        e.printStackTrace();
                        onErrorM();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );

    }

    /**
     * Builds the retry view inside prgressContent; it is called from getData and from both failure
     * paths of the observer.
     */
    private void onErrorM() {
        // isDestroy comes from BaseFragment; once it is set, the views may be gone, so nothing is
        // inflated.
        if (isDestroy) {
            return;
        }
        // Removes any earlier error view first, so repeated failures do not stack copies.
        prgressContent.removeAllViews();
        if (!prgressContent.isShown()) {
            prgressContent.setVisibility(View.VISIBLE);
        }
        View view = LayoutInflater.from(context).inflate(R.layout
                .net_connection_failed, prgressContent, false);
        ImageView discover_net_error_image = (ImageView) view.findViewById(R.id
                .discover_net_error_image);
        TextView discover_net_error_flush_text = (TextView) view.findViewById(R.id
                .discover_net_error_flush_text);
        // Both the image and the text lead to onClick, which retries the fetch.
        discover_net_error_image.setOnClickListener(this);
        discover_net_error_flush_text.setOnClickListener(this);
        prgressContent.setBackgroundColor(getResources().getColor(R.color.color_white));
        prgressContent.addView(view);
        // The top padding is converted from density units to pixels: with density 2.0 it is
        // (int)(2.0*43.3)=86 px, plus the header dimension already in pixels.
        prgressContent.setPadding(0, (int) (VivaApplication.config.getDensity() * 43.3) + (int) getResources()
                .getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list the adapter shares, then drops the adapter.
        mArticles.clear();
        adapter.notifyDataSetChanged();
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (btn_back != null) {
            btn_back.setOnClickListener(null);
        }
        if (record_mycreated_add != null) {
            record_mycreated_add.setOnClickListener(null);
        }
        // clear() disposes the pending request but keeps the container usable, so a recreated view
        // can add new requests to it.
        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppUtil.back(getActivity().getSupportFragmentManager());
                break;
            // The error view's two retry controls share this branch.
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // The retry checks the connection again and keeps the error view visible when
                // still offline.
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(context, R.string.network_not_available);
                    return;
                }
                // Calls getData again, which checks the network once more and starts a new
                // request.
                getData(isCreated);
                break;
            case R.id.record_mycreated_add:
                Intent intent = new Intent();
                // A blank Article only carries the ticked list through the intent extra.
                Article article = new Article();
                article.setList(mCheckArticles);
                intent.putExtra("article", article);
                if (context != null) {
                    // The result and newAlbumSet are only delivered when the host is
                    // RecordSetAddArticleActivity; any other host is just finished.
                    if (context instanceof RecordSetAddArticleActivity) {
                        ((RecordSetAddArticleActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((RecordSetAddArticleActivity) (context)).newAlbumSet(mCheckArticles);
                    }
                    ((Activity) context).finish();
                }
                break;
            case R.id.btn_add_img:
                //创建文章
                Article newArticle = new Article();
                // Status 0 marks the blank article handed to the creation screen.
                newArticle.setStatus(0);
                CreateArticleActivity.invoke(context, newArticle);
                break;
        }
    }

    /**
     * Factory that puts the mode and record id into the argument bundle that onCreate reads.
     */
    public static RecordSetMyCreatedArticleFragment getInstance(boolean isCreated, String
            recordId) {
        RecordSetMyCreatedArticleFragment instance = new RecordSetMyCreatedArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("iscreated", isCreated);
        bundle.putString("recordid", recordId);
        instance.setArguments(bundle);
        return instance;
    }

    //展示adapter
    private class MyCreatedAdapter extends BaseAdapter {

        /**
         * Same list object as the fragment's mArticles, not a copy.
         */
        private List<Article> mArticles;

        public MyCreatedAdapter(List<Article> articles) {
            mArticles = articles;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty so the ListView shows no rows.
            return mArticles == null ? 0 : mArticles.size();
        }

        @Override
        public Object getItem(int position) {
            if (mArticles != null && position < mArticles.size()) {
                return mArticles.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row positions serve as ids, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated only when there is no recycled row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.list_item_create_my_article, null);
                viewHolder = new ViewHolder();
                viewHolder.mCoverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.mDividerView = convertView.findViewById(R.id.view_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Article article = mArticles.get(position);
            if (article != null) {
                if (!StringUtil.isEmpty(article.getTitle())) {
                    viewHolder.mTitleTv.setText(article.getTitle());
                } else {
                    // Resets the title so a recycled row does not keep the previous article's
                    // text.
                    viewHolder.mTitleTv.setText("");
                }
                // getTime() is read as epoch milliseconds by Date before formatting.
                String time = DateUtil.formatTime(new Date(article.getTime()));
                viewHolder.mTimeTv.setText(time);

                // The tick is read from the Article itself, so it survives scrolling even though
                // row views are reused.
                if (article.isCheck()) {
                    viewHolder.mCoverIv.setImageResource(R.drawable
                            .record_set_my_article_check);
                } else {
                    viewHolder.mCoverIv.setImageResource(R.drawable
                            .record_set_my_article_default);
                }

                // The divider is hidden on the last row: with 5 articles, position 4 has no
                // divider.
                viewHolder.mDividerView.setVisibility(position == mArticles.size() -
                        1 ? View.GONE : View.VISIBLE);

                // Copied to a final local so the click listener can update this row's cover.
                final ViewHolder finalViewHolder = viewHolder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCreated) {    //我的创建
                            // In created mode only status 2 can be picked; any other status shows
                            // add_fail and leaves the selection as it was.
                            if (article.getStatus() != 2) {
                                ToastUtils.instance().showTextToast(context, R.string
                                        .add_fail);
                                return;
                            }

                            if (article.isCheck()) {
                                article.setCheck(false);
                                finalViewHolder.mCoverIv.setImageResource(R.drawable
                                        .record_set_my_article_default);
                                // The counter never drops below zero: 1 becomes 0, and 0 stays 0.
                                record_mycreated_add.setText(getResources().getString(R.string
                                                .record_set_add_article_num,
                                        "" + (addNum == 0 ? 0 : --addNum)));
                                // Removing the article keeps the list that is sent back in step
                                // with the ticks shown.
                                mCheckArticles.remove(article);

                            } else {
                                article.setCheck(true);
                                finalViewHolder.mCoverIv.setImageResource(R.drawable
                                        .record_set_my_article_check);
                                record_mycreated_add.setText(getResources().getString(R.string
                                                .record_set_add_article_num,
                                        "" + (++addNum)));
                                mCheckArticles.add(article);
                            }
                        } else {    //我的收藏
                            // In favorites mode every article can be toggled, with the same
                            // counter and list updates as above.
                            if (article.isCheck()) {
                                article.setCheck(false);
                                finalViewHolder.mCoverIv.setImageResource(R.drawable
                                        .record_set_my_article_default);
                                record_mycreated_add.setText(getResources().getString(R.string
                                                .record_set_add_article_num,
                                        "" + (addNum == 0 ? 0 : --addNum)));
                                mCheckArticles.remove(article);

                            } else {
                                article.setCheck(true);
                                finalViewHolder.mCoverIv.setImageResource(R.drawable
                                        .record_set_my_article_check);
                                record_mycreated_add.setText(getResources().getString(R.string
                                                .record_set_add_article_num,
                                        "" + (++addNum)));
                                mCheckArticles.add(article);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the four row views found once per inflated row.
         */
        class ViewHolder {
            ImageView mCoverIv;
            TextView mTimeTv;
            TextView mTitleTv;
            View mDividerView;
        }
    }
}
