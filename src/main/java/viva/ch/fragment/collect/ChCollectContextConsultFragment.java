/*
 * Lists collected news items in pages by filling the hooks that ChPagedListFragment calls: the URL
 * of each page, the model class, the rows of a parsed page and the adapter. The base URL is given
 * to the constructor and kept in mUrl.
 */
package viva.ch.fragment.collect;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.fragment.collect.adapter.ChAdapterCollectContextConsult;
import viva.ch.model.ChModelCollectContext;

/**
 * 收藏的资讯
 */
@SuppressLint("ValidFragment")
public class ChCollectContextConsultFragment extends ChPagedListFragment<ChModelCollectContext> {

    private String mUrl;

    public ChCollectContextConsultFragment(String url) {
        this.mUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_collect_vennue;
    }

    @Override
    protected String getUrl(int page) {
        // mUrl must already carry a query string, because the page number is appended with '&'.
        // For example, base "x?type=1" with page 2 gives "x?type=1&currentPage=2".
        return mUrl + "&currentPage=" + page;
    }

    @Override
    protected Class<ChModelCollectContext> getModelClass() {
        return ChModelCollectContext.class;
    }

    @Override
    protected List getList(ChModelCollectContext model) {
        // Rows come from the feedlist of the data block; the result is null when there is no data
        // block.
        return model.getData() == null ? null : model.getData().getFeedlist();
    }

    @Override
    protected BaseAdapter createAdapter(ChModelCollectContext model) {
        return new ChAdapterCollectContextConsult(getContext(), R.layout.ch_item_lv_consult, model);
    }
}
