/*
 * Shows venue search results for one keyword in pages. ChPagedListFragment fetches each page from
 * the URL built here, parses it into ChModelSearchVenue and shows its records through
 * ChAdapterSearchVenue.
 */
package viva.ch.fragment.search;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.fragment.search.adapter.ChAdapterSearchVenue;
import viva.ch.model.ChModelSearchVenue;
import viva.ch.util.ChUrlHelper;

/**
 * 搜索结果：场馆
 */
@SuppressLint("ValidFragment")
public class ChFragmentSearchVenue extends ChPagedListFragment<ChModelSearchVenue> {

    private String keyword; // 搜索词

    /**
     * The keyword is assigned only here and never changes afterwards.
     */
    public ChFragmentSearchVenue(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_search_venue;
    }

    @Override
    protected String getUrl(int page) {
        // ChUrlHelper builds the request from the keyword and the page number.
        return ChUrlHelper.getSearchVenueUrl(keyword, page);
    }

    @Override
    protected Class<ChModelSearchVenue> getModelClass() {
        return ChModelSearchVenue.class;
    }

    @Override
    protected List getList(ChModelSearchVenue model) {
        // Returns null when the response has no data block.
        return model.getData() == null ? null : model.getData().getRecords();
    }

    @Override
    protected BaseAdapter createAdapter(ChModelSearchVenue model) {
        return new ChAdapterSearchVenue(getContext(), model);
    }
}
