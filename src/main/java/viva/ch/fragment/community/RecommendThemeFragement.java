/*
 * Lets the user choose a community background from a grid of recommended images.
 * getAllRecommendImages requests the list over HTTP and parses the JSON "data" array into
 * ImageInfo entries, with a built-in default entry at index 0. Every UI change made in the
 * response callback is posted to the main looper. ImageGridAdapter draws each cell and marks the
 * one that matches the current background URL. Tapping a cell passes its id and URL to the host
 * TaCommunityActivity and pops this fragment. The bottom tabs are hidden while the fragment is
 * resumed and shown again when its view is destroyed.
 */
package viva.ch.fragment.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.VivaGeneralUtil;

public class RecommendThemeFragement extends BaseFragment implements View.OnClickListener {

    /**
     * Grid backing list: changed only on the main looper, and index 0 is always the default
     * background once loaded.
     */
    private ArrayList<ImageInfo> AllImages;
    /**
     * URL of the background now in use, read from the "bg_url" argument and used only to mark the
     * selected cell.
     */
    private String curBgUrl;
    /**
     * One choice: the id sent when the background is applied, plus the image URL used for display
     * and matching.
     */
    public class ImageInfo{
        int mBgId; // 背景id
        public String mImageUrl;// 背景图片
    }

    private Button community_back;
    private GridView glImageGrid;

    private ImageGridAdapter gridAdapter;

    private LinearLayout mLoadingView, mFailedView;
    private TextView mReloadView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.recommendtheme_layout, container, false);
        AllImages=new ArrayList<ImageInfo>();
        // Expects arguments to be set; "bg_url" may be absent, which leaves curBgUrl null and
        // selects the default cell.
        curBgUrl = getArguments().getString("bg_url");
        community_back = (Button) view.findViewById(R.id.community_back);
        community_back.setOnClickListener(this);
        glImageGrid = (GridView) view.findViewById(R.id.community_gridView);
        gridAdapter = new ImageGridAdapter(getActivity());
        glImageGrid.setAdapter(gridAdapter);
        mLoadingView = (LinearLayout) view.findViewById(R.id.load_progressbar);
        mFailedView = (LinearLayout) view.findViewById(R.id.discover_net_error_layout);
        mReloadView = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        mReloadView.setOnClickListener(this);

        getAllRecommendImages();
        return view;
    }
    
    @Override
    public void onResume() {
        // Tabs stay hidden while this screen is shown and are restored in onDestroyView.
        TabHome.hide();
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_back:
                AppUtil.back(getFragmentManager());
                break;
            case R.id.discover_net_error_flush_text: //重新请求数据
                getAllRecommendImages();
                break;
        }
        
    }
    
    @Override
    public void onDestroyView() {
        TabHome.show();
        super.onDestroyView();
    }

    /**
     * Shows the loading view, hides the failure view, sends the request, and swaps AllImages from
     * the callback.
     */
    private void getAllRecommendImages(){
        mLoadingView.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.GONE);
        String url = HttpHelper.URL_RECOMMEND_BG +
                HttpReq.buildPublicParams(getActivity(), null, false);
        Log.d("info", "请求个人信息getUserInfo---url" + url);
        VivaHttpRequest request;
        request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse resp) {

                final int responseCode = resp.getResponseCode();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                        // Any code other than 200 shows the failure view with its retry text.
                        mFailedView.setVisibility(responseCode == 200 ? View.GONE : View.VISIBLE);
                    }
                });
                if (responseCode == 200) {
                    byte[] contents = resp.getBytes();

                    if (contents != null && contents.length > 0) {
                        // Decoded with the platform default charset.
                        String content = new String(contents);
                        Log.d("请求个人信息info", "getUserInfo_content" + content);
                        try {
                            JSONObject ja = new JSONObject(content);
                            JSONArray res = ja.getJSONArray("data");
                            // Built in a fresh list so the default entry is always at position 0.
                            final ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

                            // 第一项为默认背景
                            ImageInfo info=new ImageInfo();
                            info.mBgId=0;
                            info.mImageUrl="";
                            images.add(info);

                            for(int i=0;i<res.length();++i){
                                JSONObject json=res.getJSONObject(i);
                                ImageInfo imageInfo=new ImageInfo();
                                // A missing "id" or "url" throws and the whole response is
                                // discarded.
                                imageInfo.mBgId=json.getInt("id");
                                imageInfo.mImageUrl=json.getString("url");
                                images.add(imageInfo);
                            }

                            // A detached fragment skips the grid update.
                            if(getActivity()!=null){
                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The swap happens in one main-thread step, so the adapter
                                        // never sees a half-built list.
                                        AllImages.clear();
                                        AllImages.addAll(images);
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mFailedView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
                    // Non-200: the grid falls back to just the default entry, next to the failure
                    // view.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A non-200 response keeps only the default entry.
                            AllImages.clear();

                            ImageInfo info=new ImageInfo();
                            info.mBgId=0;
                            info.mImageUrl="";
                            AllImages.add(info);
                            gridAdapter.notifyDataSetChanged();

                        }
                    });

                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);

    }
    
    public class ImageGridAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public ImageGridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return AllImages.size();
        }

        @Override
        public Object getItem(int position) {
            return AllImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.vcomm_bg_image, null);
            ImageView iv = (ImageView) view.findViewById(R.id.vcomm_bg_image_iv);

            RecommendThemeFragement.ImageInfo info = AllImages.get(position);

            // Cell 0 always shows the bundled default drawable, whatever its URL.
            if(position==0){
                GlideUtil.loadBGImage(RecommendThemeFragement.this, "", R.drawable.vcomm_default_bg, iv, null);
            }
            else {
                GlideUtil.loadImage(RecommendThemeFragement.this, info.mImageUrl, 1.0f, 0, iv, null);
            }

            // A usable current URL (non-empty, not "0", at least 2 characters) marks the cell
            // whose URL matches; otherwise cell 0 is marked. Example: "0" marks the default cell.
            if (!TextUtils.isEmpty(curBgUrl)
                    && !"0".equals(curBgUrl)
                    && curBgUrl.length() >= 2) {
                if (info.mImageUrl != null && info.mImageUrl.equals(curBgUrl)) {
                    view.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
                }
            }else {
                if(position==0){
                    view.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
                }
            }

            // The position tag lets the click listener find its entry in AllImages.
            iv.setTag(position);
            iv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                                int curIndex = (int) v.getTag();
                                ImageInfo info = AllImages.get(curIndex);
                                ((TaCommunityActivity)getActivity()).uploadBgImageById(""+info.mBgId,info.mImageUrl);
                                AppUtil.back(getFragmentManager());
                }
            });
            return view;
        }
    }
}
