/*
 * Lists the campaigns the user has collected as a paged list. ChPagedListFragment drives the
 * loading and asks this class for four things: the URL of each page, the model class to parse
 * into, the rows inside a parsed page, and the adapter that shows them.
 */
package viva.ch.fragment.collect;

import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.ChPagedListFragment;
import viva.ch.fragment.collect.adapter.ChAdapterCollectCampaign;
import viva.ch.model.ChModelCollectCampaign;
import viva.ch.util.ChUrlHelper;

/**
 * 收藏的活动
 */
public class ChCollectCampaignFragment extends ChPagedListFragment<ChModelCollectCampaign> {

    @Override
    protected int getLayoutId() {
        return R.layout.ch_fragment_collect_vennue;
    }

    @Override
    protected String getUrl(int page) {
        return ChUrlHelper.getCollectCampaignUrl(page);
    }

    @Override
    protected Class<ChModelCollectCampaign> getModelClass() {
        return ChModelCollectCampaign.class;
    }

    @Override
    protected List getList(ChModelCollectCampaign model) {
        // Returns null instead of throwing when the response has no data block.
        return model.getData() == null ? null : model.getData().getRecords();
    }

    @Override
    protected BaseAdapter createAdapter(ChModelCollectCampaign model) {
        return new ChAdapterCollectCampaign(getContext(), model);
    }
}
