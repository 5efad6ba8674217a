/*
 * Lists collected portfolio works in pages for ChPagedListFragment. It builds each page URL from
 * the constructor's base URL, parses pages into ModelPortfolioList and shows the feedlist rows
 * with the portfolio list adapter.
 */
package viva.ch.fragment.collect;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.adapter.ChAdapterLVPortfolio;
import viva.ch.model.ModelPortfolioList;

/**
 * 收藏的作品：点开进入作品集
 */
@SuppressLint("ValidFragment")
public class ChCollectContextPortfolioFragment extends ChPagedListFragment<ModelPortfolioList> {

    private String mUrl;

    public ChCollectContextPortfolioFragment(String url) {
        this.mUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_collect_vennue;
    }

    @Override
    protected String getUrl(int page) {
        // The base URL must already hold a query string, because the page number is joined with
        // '&'. Page 3 adds "&currentPage=3".
        return mUrl + "&currentPage=" + page;
    }

    @Override
    protected Class<ModelPortfolioList> getModelClass() {
        return ModelPortfolioList.class;
    }

    @Override
    protected List getList(ModelPortfolioList model) {
        // Returns null rather than throwing when the response has no data block.
        return model.getData() == null ? null : model.getData().getFeedlist();
    }

    @Override
    protected BaseAdapter createAdapter(ModelPortfolioList model) {
        return new ChAdapterLVPortfolio(getContext(), R.layout.ch_item_lv_portfolio, model);
    }
}
