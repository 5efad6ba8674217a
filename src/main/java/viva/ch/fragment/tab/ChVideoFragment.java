/*
 * Builds a video page: a banner followed by one row view per channel, rebuilt from a JSON response
 * fetched from the video URL. The initial load, pull-to-refresh and the error view's retry button
 * all go through setData, while load-more is closed at once. A response whose "code" is not "0"
 * leaves the current rows on screen. A failed request shows the error view, and onFinished always
 * stops the refresh indicator.
 */
package viva.ch.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.model.ChModelVideo;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.homewidget.ChHomeBanner;
import viva.ch.widget.videowidget.ChItemLLVideo;

public class ChVideoFragment extends ChBaseFragment {

    private LinearLayout linearLayout;
    private View mView;
    private RefreshLayout refreshLayout;
    /**
     * Set from the "classname" argument, or from the host activity's component class name when
     * that argument is missing.
     */
    private String superActivityName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_fragment_video, container, false);
        mView = view;
        initView(view);
        Intent intent = getActivity().getIntent();
        superActivityName = getArguments() != null ? getArguments().getString("classname") : null;
        // Fallback for when there are no arguments or they lack "classname".
        if (superActivityName == null) {
            superActivityName = intent.getComponent().getClassName();
        }
        // Must run after initView, because setData starts by calling autoRefresh on refreshLayout.
        setData();
        return view;
    }

    private void initView(View view){
        linearLayout = (LinearLayout) view.findViewById(R.id.seeheard_LL);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the load-more indicator immediately, since this page never loads further
                // items.
                refreshlayout.finishLoadmore();
            }
        });
        view.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
    }
    private void setData(){
        // Shows the refresh indicator; onFinished closes it after every outcome.
        refreshLayout.autoRefresh();
        RequestParams params = new RequestParams(ChUrlHelper.VIDEO_URL);
        Log.i("bbb",ChUrlHelper.VIDEO_URL);
        params.addHeader("User-Agent",ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment has left its activity; without an
                // activity no views can be built, so the response is dropped.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code");
                    // Only code "0" clears the container; any other code, or a body that fails to
                    // parse, returns and keeps the previous rows.
                    if("0".equals(code)){
                        // Clearing before rebuilding keeps repeated refreshes from stacking
                        // duplicate banners and rows.
                        linearLayout.removeAllViews();
                    }else{
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The same body is parsed a second time, now into the typed model.
                ChModelVideo chModelVideo = ChGsonUtil.jsonToBean(result,ChModelVideo.class);
                int size = chModelVideo.getData().getChannelList().size();
                ChVideoFragment.super.hide404View(mView);
                // A banner is always added first; when the banner or its items are missing it gets
                // null items. Each case passes 2 as the last argument.
                if(chModelVideo.getData().getBanner()!=null){
                    if(chModelVideo.getData().getBanner().getItems()!=null){
                        ChHomeBanner chHomeBanner = new ChHomeBanner(getActivity(),chModelVideo.getData().getBanner().getItems(),2);
                        linearLayout.addView(chHomeBanner);
                    }else{
                        ChHomeBanner chHomeBanner = new ChHomeBanner(getActivity(),null,2);
                        linearLayout.addView(chHomeBanner);
                    }
                }else{
                    ChHomeBanner chHomeBanner = new ChHomeBanner(getActivity(),null,2);
                    linearLayout.addView(chHomeBanner);
                }

                // Adds one row per channel, in list order, below the banner.
                for(int i=0;i<chModelVideo.getData().getChannelList().size();i++){
                    ChItemLLVideo chLLVideo = new ChItemLLVideo(getActivity(),chModelVideo.getData().getChannelList().get(i));
                    linearLayout.addView(chLLVideo);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error view and leaves any rows already on screen.
                ChVideoFragment.super.show404View(mView);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // CommonCallback calls onFinished after success, error or cancel, so the indicator
                // never stays spinning.
                refreshLayout.finishRefresh();
            }
        });
    }
}
