/*
 * Shows campaign search results for one keyword as a paged list. ChPagedListFragment loads each
 * page from the URL built here, parses it into ChModelSearchCampaign, takes the records as rows
 * and binds them with the adapter created here.
 */
package viva.ch.fragment.search;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.fragment.search.adapter.ChAdapterSearchCampaign;
import viva.ch.model.ChModelSearchCampaign;
import viva.ch.util.ChUrlHelper;

/**
 * 搜索结果：活动
 */
@SuppressLint("ValidFragment")
public class ChFragmentSearchCampaign extends ChPagedListFragment<ChModelSearchCampaign> {

    private String keyword; // 搜索词

    /**
     * The keyword is set only here, so it stays fixed for this instance and a new search needs a
     * new fragment.
     */
    public ChFragmentSearchCampaign(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_search_venue;
    }

    @Override
    protected String getUrl(int page) {
        // Both the keyword and the page number go to ChUrlHelper, which builds the request.
        return ChUrlHelper.getSearchCampaignUrl(keyword, page);
    }

    @Override
    protected Class<ChModelSearchCampaign> getModelClass() {
        return ChModelSearchCampaign.class;
    }

    @Override
    protected List getList(ChModelSearchCampaign model) {
        // Returns null when the response has no data block.
        return model.getData() == null ? null : model.getData().getRecords();
    }

    @Override
    protected BaseAdapter createAdapter(ChModelSearchCampaign model) {
        return new ChAdapterSearchCampaign(getContext(), R.layout.ch_item_lv_searchcampaign, model);
    }
}
