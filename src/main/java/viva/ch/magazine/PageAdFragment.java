/*
 * A fragment that shows one inserted ad page in the magazine reader. newInstance packs the ad and
 * the page position into the arguments, and onCreate reads them back. onCreateView builds a
 * spinner, a scroll view and up/down buttons. The ad itself appears only when onLoadFinished is
 * called as an OnPageLoadFinishedListener: it swaps the spinner for the scroll content and adds
 * the ad view, or it switches to the error state. A host activity that implements the scroll
 * listener and ChangerPage receives the scroll events and the page-turn requests.
 */
package viva.ch.magazine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdView;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.CustomScrollView;
import viva.ch.widget.ToastUtils;

/**
 * 显示杂志中插页广告的fragment
 */
public class PageAdFragment extends VPlayerBaseFragment implements OnPageLoadFinishedListener,
        View.OnClickListener {

    private View mLayout;
    private TextView mUp, mDown;
    private CircularProgress mPregressBar;
    private CustomScrollView mContentScroll;
    private CustomScrollView.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Zero-based position of this page among pageCount pages; the last one is pageCount - 1.
     */
    private int pageNum = 0;
    private int pageCount = 0;
    // 换页的回调
    private ChangerPage change;

    /**
     * Starts at 1 (loading). onLoadFinished sets 2 and onPageError sets 3, matching the codes of
     * VPlayerBaseFragment.
     */
    private int mContentState = 1;

    private AdData mAdData;

    /**
     * adData goes into the Bundle with putSerializable, so it travels with the fragment's
     * arguments when they are saved and restored.
     */
    public static PageAdFragment newInstance(int page, int pageCount, AdData adData) {
        PageAdFragment f = new PageAdFragment();
        Bundle args = new Bundle();
        args.putSerializable("adItem", adData);
        args.putInt("pageNum", page);
        args.putInt("pageCount", pageCount);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getContentState() {
        return mContentState;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws ClassCastException when the activity does not implement the
            // interface; the field then stays null, and the scroll view gets a null listener.
            mOnScrollChangedListener = (CustomScrollView.OnScrollChangedListener) activity;
        } catch (Exception e) {
            mOnScrollChangedListener = null;
        }
        try {
            // With a null change, taps on up and down do nothing.
            change = (ChangerPage) activity;
        } catch (Exception e) {
            change = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mAdData = (AdData) args.getSerializable("adItem");
            pageNum = args.getInt("pageNum");
            pageCount = args.getInt("pageCount");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.vp_ad_page_new, container, false);

        mPregressBar = (CircularProgress) mLayout.findViewById(R.id.vp_pageitem_adpage_progress);
        mContentScroll = (CustomScrollView) mLayout.findViewById(R.id.vp_adpage_content_scroll);
        // onAttach runs before onCreateView, so the listener has already been taken from the
        // activity by this point.
        mContentScroll.setOnScrollChangedListener(mOnScrollChangedListener);

        mUp = (TextView) mLayout.findViewById(R.id.vp_up);
        mDown = (TextView) mLayout.findViewById(R.id.vp_down);
        mUp.setOnClickListener(this);
        mDown.setOnClickListener(this);
        // Only the down button is disabled on the last page; up stays enabled even on page 0.
        if (pageNum == pageCount - 1) {
            mDown.setEnabled(false);
        }
        initAd();
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views lets a load result that arrives after the view is gone hit the
        // mContentScroll null check and return.
        mLayout = null;
        mPregressBar = null;
        mContentScroll = null;
    }

    @Override
    public void onLoadFinished(final String path) {
        // Returns early when the fragment is detached, since getActivity() is then null and both
        // the ad view and the callbacks need it, or when its view is already destroyed.
        final Activity activity = this.getActivity();
        if (activity == null || mContentScroll == null) {
            return;
        }

        // The loading state ends here even if the ad view turns out to be null; in that case
        // onPageError then moves the state on to 3.
        mContentState = 2;
        mPregressBar.stopSpinning();
        mPregressBar.setVisibility(View.GONE);
        mContentScroll.setVisibility(View.VISIBLE);

        AdView adView = GetAd.instance().getMagView(this.getActivity(), mAdData);
        if (adView != null) {
            adView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData adData) {
                    GetAd.instance().adShare(PageAdFragment.this.getActivity(), adData);
                }

                @Override
                public void onJumpApp(Context context, AdData adData) {
                    TopicItemClickUtil.adOnClick(PageAdFragment.this.getActivity(), adData, "");
                }
            });
            mContentScroll.addView(adView);
        } else {
            // No ad view could be built for mAdData, so the page shows the error state instead of
            // empty content.
            onPageError();
        }
    }

    /**
     * Needs the view to exist, since it dereferences mPregressBar. It only hides the spinner and
     * shows a toast; the scroll view keeps its current visibility.
     */
    public void onPageError() {
        mContentState = 3;
        mPregressBar.stopSpinning();
        mPregressBar.setVisibility(View.GONE);
        ToastUtils.instance().showTextToast("load page error");
    }

    @Override
    public void onClick(View v) {
        // Down asks the host for the next page (2) and up for the previous one (1).
        switch (v.getId()) {
            case R.id.vp_down:
                if (change != null) {
                    change.CPage(2);
                }
                break;
            case R.id.vp_up:
                if (change != null) {
                    change.CPage(1);
                }
                break;

            default:
                break;
        }

    }

    private void initAd() {

    }
}
