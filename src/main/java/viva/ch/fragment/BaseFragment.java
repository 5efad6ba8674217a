/*
 * Base fragment for the app's screens. While a fragment exists, it listens for the system
 * broadcast that closes system dialogs and tells the player when the Home key sends the app to the
 * background. On every resume it sends a page-enter record whose page code is chosen by the
 * fragment's concrete class. The receiver is registered on the host activity in onCreate and
 * unregistered in onDestroy, which also sets isDestroy.
 */
package viva.ch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.solnorix.player.utils.VivaPlayerInstance;

import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.discover.DiscoverTotalFragment;
import viva.ch.fragment.guidance.GuidanceGiftFragment;
import viva.ch.fragment.me.AboutFragment;
import viva.ch.fragment.me.FeedBackFragment;
import viva.ch.fragment.me.MyCollectionFragment;
import viva.ch.fragment.me.MyContributeFragment;
import viva.ch.fragment.me.RecommendSoftFragment;
import viva.ch.fragment.me.SettingFragment;
import viva.ch.fragment.me.WonderfulPartyFragment;
import viva.ch.fragment.search.SearchKeyExFragment;
import viva.ch.fragment.search.SearchResultExFragment;
import viva.ch.fragment.vote.VoteFragment;
import viva.ch.fragment.vote.VoteResultFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

/**
 * 基类：实现一些公用方法
 */
public class BaseFragment extends Fragment {

    /**
     * Set true in onDestroy and never reset here, so code can check whether the fragment has been
     * destroyed.
     */
    public boolean isDestroy;
    /**
     * Each fragment instance has its own receiver, so every live BaseFragment reacts to the same
     * Home press.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The "reason" extra tells a Home press apart from a long press that opens recent
                // apps; only the Home press acts.
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    VivaPlayerInstance.onEnterHome();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    public TopicInfoListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the host activity, so onDestroy must unregister it from the same activity
        // or the receiver leaks.
        getActivity().registerReceiver(mHomeKeyEventReceiver, homeFilter);
    }

    @Override
    public void onResume() {
        //when resume 要回报的
        pingBackEnterRecord();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // The null check and reset stop a second unregister, which would throw
        // IllegalArgumentException for a receiver that is no longer registered.
        if (mHomeKeyEventReceiver != null) {
            getActivity().unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * No-op default for subclasses to override.
     */
    public void setListViewPos(int index) {
    }

    /**
     * Default reports not refreshing; subclasses may override.
     */
    public boolean isRefreshing() {
        return false;
    }

    /**
     * Public and kept across resumes; once set, it holds its value until something changes it.
     */
    public String pageID;

    /**
     * The first matching instanceof wins, so a subclass of a listed class gets that class's code.
     * A class that is not listed keeps whatever pageID already holds, or null.
     */
    public void pingBackEnterRecord(){
        if (this instanceof DiscoverTotalFragment){
            pageID = "01102";
        }else if(this instanceof SettingFragment){
            // When the flag is true, pageID is left as is; on a first resume it is still null, so
            // no record is sent.
            if (!VivaApplication.isFromSettingFragment){
                pageID = "01110";
            }
        }else if(this instanceof RecommendSoftFragment){
            pageID = "01111";
        }else if(this instanceof FeedBackFragment){
            pageID = "01113";
        }else if(this instanceof AboutFragment){
            pageID = "01114";
        }else if(this instanceof WonderfulPartyFragment){
            pageID = "01118";
        }else if(this instanceof MyContributeFragment){
            pageID = "01120";
        }else if(this instanceof MyCollectionFragment){
            pageID = "01119";
        }else if(this instanceof VoteFragment){
            pageID = "01139";
        }else if(this instanceof VoteResultFragment){
            pageID = "01140";
        }else if(this instanceof GuidanceGiftFragment){
            pageID = "01100";
        }else if(this instanceof SearchKeyExFragment){
            pageID = "01104";
        }else if(this instanceof SearchResultExFragment){
            pageID = "01105";
        }

        // A null pageID sends nothing.
        if (pageID != null) {
            // Fixed event code, with the page code passed as the third argument.
            PingBackBean pb = new PingBackBean("00030001", "", pageID, "");
            PingBackUtil.JsonToString(pb, getActivity());
        }
    }
}
