/*
 * Lists campaign records in a list that supports pull-to-refresh and load-more, filtered by date
 * and by type through a dropdown popup. Each request URL is the base URL, then the page number,
 * then three query fragments (type, title, date), then the shared common parameters. setData
 * reloads page 1 and replaces the adapter. upLoadMore fetches the next page and appends its
 * records to the same model. Picking a filter in the popup rewrites one query fragment and calls
 * setData again. The popup's options come from the home model passed to the constructor.
 */
package viva.ch.fragment.campaignclassify;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVCampaignClassify;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.model.ChModelCampaignClassifyHome;
import viva.ch.model.ChModelCampaignClassifySon;
import viva.ch.model.ChModelHome;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;

/**
 * The annotation silences the lint check against fragment constructors with parameters. Everything
 * the fragment needs arrives here and is kept only in fields.
 */
@SuppressLint("ValidFragment")
public class ChCampaignClassifyFragment extends ChBaseFragment implements View.OnClickListener {

    private ListView listView;
    private ChAdapterLVCampaignClassify adapter;
    private PopupWindow popupWindow;
    private LinearLayout timeLL;
    private LinearLayout typeLL;
    private ChModelCampaignClassifySon mModel;
    private RefreshLayout refreshLayout;
    /**
     * One-based number of the last page requested. upLoadMore increments it before the request and
     * steps it back on an error, a non-zero code, or when no first page has loaded yet.
     */
    private int mCurrentPage = 1;
    private int chosePosition;
    private String mUrl;
    /**
     * Row highlighted in the time and type popups. Row 0 is the leading entry and maps to id 0.
     */
    private int timeChosePosition = 0;
    private int typeChosePosition = 0;
    private View mView;
    /**
     * These fragments are appended to the URL as they are, for example "&rallyTypeId=0", so each
     * must include its own "&" and key.
     */
    private String mRallyTypeId;
    private String mRallyTitleId;
    private String mDateTypeId;
    private ChModelCampaignClassifyHome mModelHome;

    public ChCampaignClassifyFragment(String url, int currentPage,String rallyTypeId,String rallyTitleId,String dateTypeId,ChModelCampaignClassifyHome model) {
        mUrl = url;
        mRallyTitleId = rallyTitleId;
        mRallyTypeId = rallyTypeId;
        mDateTypeId  = dateTypeId;
        mModelHome = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ch_fragment_campaign_classify, container, false);
        mView = root;
        initView(root);
        setData();
        return root;
    }


    private void setData() {
        refreshLayout.autoRefresh();
        // Resets paging so that a reload after load-more starts again from the first page.
        mCurrentPage = 1;
        // For example, with base U, page 1, fragments "&rallyTypeId=3", T and "&dateTypeId=0", the
        // request URL is U1&rallyTypeId=3T&dateTypeId=0 followed by the common parameters.
        RequestParams getParams = new RequestParams(mUrl + mCurrentPage + mRallyTypeId + mRallyTitleId + mDateTypeId + ChUrlHelper.getUrlCommonParamter());
        getParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(getParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject data = new JSONObject(result);
                    // Any other code returns and leaves the current list and adapter as they are.
                    // A JSONException is only logged, and parsing continues below.
                    String code = data.getString("code");
                    //仅 code 为 0 时为成功访问
                    if(!"0".equals(code)){
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                mModel = ChGsonUtil.jsonToBean(result, ChModelCampaignClassifySon.class);
                // An empty first page shows the not-found view instead of the list and keeps the
                // previous adapter attached.
                if (mModel.getData().getRecords().size()<1) {
                    ChCampaignClassifyFragment.super.show404View(mView);
                    return;
                }
                ChCampaignClassifyFragment.super.hide404View(mView);
                // The model has already been stored at this point, so a late response after the
                // screen closes keeps the data but builds no adapter.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // Each successful reload builds a new adapter, which puts the list back to this
                // first page.
                adapter = new ChAdapterLVCampaignClassify(getActivity(), R.layout.ch_campaign_classify_lv_item, mModel);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ChCampaignClassifyFragment.super.show404View(mView);
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh header closes in every case.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void initView(View root) {
        listView = (ListView) root.findViewById(R.id.frag_activites_classify_LV);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.smartLayout);
        typeLL = (LinearLayout) root.findViewById(R.id.activies_classify_type_TV);
        timeLL = (LinearLayout) root.findViewById(R.id.activies_classify_time_TV);
        typeLL.setOnClickListener(this);
        timeLL.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                upLoadMore();
            }
        });
        // mView must be set before initView runs; onCreateView assigns it just before the call.
        mView.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
    }

    /**
     * Appends the next page to the model the list is showing. If no first page has loaded yet
     * (mModel or adapter is null), the increment is undone and nothing is added.
     */
    private void upLoadMore() {
        mCurrentPage++;
        RequestParams getParams = new RequestParams(mUrl + mCurrentPage+mRallyTypeId+mRallyTitleId+mDateTypeId + ChUrlHelper.getUrlCommonParamter());
        getParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(getParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject data = new JSONObject(result);
                    String code = data.getString("code");
                    //仅 code 为 0 时为成功访问
                    if(!"0".equals(code)){
                        mCurrentPage--;
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (mModel == null || adapter == null) {
                    mCurrentPage--;
                    return;
                }
                ChModelCampaignClassifySon model = ChGsonUtil.jsonToBean(result, ChModelCampaignClassifySon.class);
                // Records go into mModel's own list, the object handed to the adapter, and
                // notifyDataSetChanged then refreshes the rows.
                for (ChModelHome.DataBean.RallyListBean.RecordsBeanX recordBean: model.getData().getRecords()) {
                    mModel.getData().getRecords().add(recordBean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mCurrentPage--;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the load-more footer whatever the outcome.
                refreshLayout.finishLoadmore();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both filter bars use the same popup builder; the string key decides which list fills it.
        switch (v.getId()) {
            case R.id.activies_classify_time_TV:
                popWindows(mModelHome,"time");
                break;
            case R.id.activies_classify_type_TV:
                popWindows(mModelHome,"type");
                break;
            default:
                break;
        }
    }


    /**
     * Builds a new popup each time. It lists a leading entry at index 0, then the names from the
     * home model's date or type list. Popup row p maps to list item p-1: picking row 2 under time
     * sets the date fragment to the id of date item 1, and row 0 sets id 0. The choice is
     * remembered for highlighting and triggers a full reload from page 1.
     */
    private void popWindows(ChModelCampaignClassifyHome model,String meaning) {
        View popView = getActivity().getLayoutInflater().inflate(R.layout.ch_popupwindow, null);
        ListView moreListView = (ListView) popView.findViewById(R.id.lsvMore);
        ChCampaignClassifyLVAdapter adapter;
        if (meaning.equals("time")){
            List<String> timeString = new ArrayList<>();
            timeString.add(0,"全部");
            for (int i = 0; i<model.getData().getRallyDateList().size(); i++){
                timeString.add(model.getData().getRallyDateList().get(i).getName());
            }
            String[] names = timeString.toArray(new String[timeString.size()]);
            adapter = new ChCampaignClassifyLVAdapter(getActivity(), R.layout.ch_campaign_classify_pop_lv_item,names,timeChosePosition);
        } else {
            List<String> timeString = new ArrayList<>();
            timeString.add(0,"全部");
            for (int i = 0; i<model.getData().getRallyTypeList().size(); i++){
                timeString.add(model.getData().getRallyTypeList().get(i).getName());
            }
            String[] names = timeString.toArray(new String[timeString.size()]);
            adapter = new ChCampaignClassifyLVAdapter(getActivity(), R.layout.ch_campaign_classify_pop_lv_item,names,typeChosePosition);
        }
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView chose = (TextView) view.findViewById(R.id.activies_classify_lv_item);
                // Colours the tapped row right away. The popup closes next, and the stored index
                // makes the next popup highlight the same row.
                chose.setTextColor(Color.RED);
                chosePosition = position;
                if (meaning.equals("time")){
                   timeChosePosition = position;
                    if (position == 0){
                        mDateTypeId = "&dateTypeId=0";
                    } else {
                        mDateTypeId = "&dateTypeId="+model.getData().getRallyDateList().get(position-1).getId();
                    }
                } else {
                    typeChosePosition = position;
                    if (position == 0){
                        mRallyTypeId = "&rallyTypeId=0";
                    } else {
                        mRallyTypeId = "&rallyTypeId="+model.getData().getRallyTypeList().get(position-1).getId();
                    }
                }
                popupWindow.dismiss();
                setData();
            }
        });
        moreListView.setAdapter(adapter);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable and outside-touchable, with a background set, lets a tap outside the popup or
        // Back dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An alpha of 90 out of 255 makes the background mostly see-through.
        popupWindow.getBackground().setAlpha(90);
        popupWindow.update();
        // Anchored under the type bar for both filters, so the dropdown opens in the same place
        // whichever bar was tapped.
        popupWindow.showAsDropDown(typeLL, 0, 0);
    }

}
