/*
 * Shows content search results (news, works and videos) for one keyword in pages.
 * ChPagedListFragment requests each page from the URL built here, parses it into
 * ChModelSearchContent and shows the articleSearchs rows through ChAdapterSearchContent.
 */
package viva.ch.fragment.search;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.fragment.search.adapter.ChAdapterSearchContent;
import viva.ch.model.ChModelSearchContent;
import viva.ch.util.ChUrlHelper;

/**
 * 搜索结果：内容（资讯、作品、视频）
 */
@SuppressLint("ValidFragment")
public class ChFragmentSearchContent extends ChPagedListFragment<ChModelSearchContent> {

    private String keyword; // 搜索词

    /**
     * The keyword is assigned only here, so each fragment serves a single search.
     */
    public ChFragmentSearchContent(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_search_venue;
    }

    @Override
    protected String getUrl(int page) {
        // ChUrlHelper combines the keyword with the page number asked for by the base class.
        return ChUrlHelper.getSearchContentUrl(keyword, page);
    }

    @Override
    protected Class<ChModelSearchContent> getModelClass() {
        return ChModelSearchContent.class;
    }

    @Override
    protected List getList(ChModelSearchContent model) {
        // Returns null when the response has no data block.
        return model.getData() == null ? null : model.getData().getArticleSearchs();
    }

    @Override
    protected BaseAdapter createAdapter(ChModelSearchContent model) {
        return new ChAdapterSearchContent(getContext(), model);
    }
}
