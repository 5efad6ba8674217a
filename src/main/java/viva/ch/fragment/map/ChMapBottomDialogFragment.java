/*
 * Shows a bottom-anchored dialog that loads nearby places for a coordinate and splits them into
 * two swipeable pages, venues and campaigns. onCreateView binds the two tab headers and the
 * ViewPager, then setData reads the arguments, picks the search or plain list URL and sends an
 * asynchronous GET. When the response code is "0", the parsed result goes as JSON, with the search
 * term, to one venue page and one campaign page. Page index 0 or 1 links the parts: scrolling
 * restyles the headers and header clicks move the pager. onCreateDialog sizes the window and pins
 * it to the bottom.
 */
package viva.ch.fragment.map;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.model.ChModelMapList;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChWidgetUtil;

/**
 * 地图的弹窗
 */
public class ChMapBottomDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener
        , View.OnClickListener {
    /**
     * Shared by the network callback, which gives it an adapter later, and by onClick and
     * onPageScrolled, which read and move its page.
     */
    private ViewPager mViewPager;
    private ImageView venueImg, campaignImg;
    private TextView venueTxt, campaignTxt;
    private RelativeLayout venue,campaign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_map_dialog, container);
        venue = (RelativeLayout) view.findViewById(R.id.map_venue);
        venueImg = (ImageView) view.findViewById(R.id.map_dialog_venue_img);
        venueTxt = (TextView) view.findViewById(R.id.map_dialog_venue_txt);
        campaign = (RelativeLayout) view.findViewById(R.id.map_campaign);
        campaignImg = (ImageView) view.findViewById(R.id.map_dialog_campaign_img);
        campaignTxt = (TextView) view.findViewById(R.id.map_dialog_campaign_txt);
        venue.setOnClickListener(this);
        campaign.setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.map_viewpager);
        mViewPager.setOnPageChangeListener(this);
        // The request is asynchronous, so the view returns with an empty pager and the pages only
        // appear once a successful response sets the adapter.
        setData();
        return view;
    }

    private void setData() {
        // Arguments must be set before showing; a missing "isMapSearch" reads as false, so the
        // plain list URL is used.
        Bundle bundle = getArguments();
        final String latlng = bundle.getString("latlng");
        final boolean isMapSearch = bundle.getBoolean("isMapSearch");
        final String aim = bundle.getString("aim");
        String mapListUrl;
        if (isMapSearch){
            mapListUrl = ChUrlHelper.getMapSearchUrl(latlng, aim);
        }else {
            mapListUrl = ChUrlHelper.getMapListUrl(latlng);
        }
        RequestParams params=new RequestParams(mapListUrl);
        // Every request carries the app's own User-Agent string from ChUrlHelper.
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "code" is absent, which the catch below
                    // only logs; any code other than "0" leaves the pager without an adapter.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")){
                        ChModelMapList mapList = ChGsonUtil.jsonToBean(result, ChModelMapList.class);
                        List<Fragment> list = new ArrayList<>();
                        Bundle args = new Bundle();
                        args.putString("aim",aim);
                        // The model is serialized back to a string so each child page can rebuild
                        // it from its own arguments; both pages receive the same Bundle.
                        args.putString("json",new Gson().toJson(mapList));
                        ChMapVenueFragment venueFragment = new ChMapVenueFragment();
                        venueFragment.setArguments(args);
                        ChMapCampaignFragment campaignFragment = new ChMapCampaignFragment();
                        campaignFragment.setArguments(args);
                        // Add order fixes the page indexes: venue is 0 and campaign is 1, which
                        // onClick and onPageScrolled rely on.
                        list.add(venueFragment);
                        list.add(campaignFragment);
                        // The double cast only changes the static type; the object is already an
                        // ArrayList at runtime, so the cast succeeds.
                        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), (ArrayList<Fragment>)(List<?>) list);
                        mViewPager.setAdapter(myViewPagerAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed request simply leaves
            // the pager with no pages.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Serves a fixed list of page fragments; the count is whatever list size is passed in, two
     * here.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;


        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> data) {
            super(fm);
            this.list = data;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @NonNull

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_animation);  // 创建自定义样式的Dialog
        // The same style is also set as the window animation, so showing and hiding use its
        // animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true); // 点击Dialog外部消失
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = dialog.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        dialog.getWindow().setAttributes(lp);
        // 设置Dialog位置在屏幕底部
        lp.height = ChWidgetUtil.dip2px(getContext(), 375);
        lp.width=d.getWidth();
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT; // 紧贴底部
        // lp is the same attributes object fetched above, so this second setAttributes call
        // applies the height, width and gravity set after the first.
        window.setAttributes(lp);
        return dialog;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost visible page, so the venue header stays highlighted until page
        // 1 fully covers the screen.
        if (position == 0) {
            venueImg.setImageResource(R.drawable.house_check);
            venueTxt.setTextColor(getResources().getColor(R.color.black));
            campaignImg.setImageResource(R.drawable.campaign_uncheck);
            campaignTxt.setTextColor(Color.parseColor("#999999"));
        } else {
            venueImg.setImageResource(R.drawable.house_uncheck);
            venueTxt.setTextColor(Color.parseColor("#999999"));
            campaignImg.setImageResource(R.drawable.campaign_check);
            campaignTxt.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Each header id maps to the page index it was added at.
        switch (v.getId()){
            case R.id.map_venue:
                mViewPager.setCurrentItem(0);
                break;

            case R.id.map_campaign:
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
