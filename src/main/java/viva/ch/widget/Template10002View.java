/*
 * A header ad slot that builds its own AdHeadView after inflation and places it in a frame from
 * the layout on the first bind. getData with a tab id gives the view the TopicItem's AdData and a
 * share listener bound to that tab id. Creating and attaching happen only while the frame is
 * empty, so later binds update the data and listener of the view already shown without rebuilding
 * it.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHeadView;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.TopicItemClickUtil;

public class Template10002View extends RelativeLayout implements TopicFragmentData {

    Context mContext;
    AdHeadView view;
    FrameLayout contentLayout;

    public Template10002View(Context context) {
        super(context);
        mContext = context;
    }

    public Template10002View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template10002View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    void loadTemplate10002ViewId() {
        contentLayout = (FrameLayout) findViewById(R.id.template10002_fl);
        // Built with mContext, which the constructors set before inflation finishes. It is not
        // attached until the first bind that has ad data.
        view = new AdHeadView(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;
        loadTemplate10002ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, int pos, int count) {

    }

    @Override
    public void getData(Object object, Bundle savedInstanceState, LayoutInflater layout, final String tabId) {
        // Unlike the feed slot, this has no fallback to getContext().
        if (mContext == null) {
            return;
        }
        if (object != null && object instanceof TopicItem) {
            AdData data = ((TopicItem) object).getAdData();

            if (data != null && view != null) {

                view.setAdData(data);
                // A new listener is made on each bind and captures this call's tabId, so jump
                // clicks report the latest tab.
                view.setShareListener(new OnShareListener() {

                    @Override
                    public void onShare(AdData adData) {
                        GetAd.instance().adShare(mContext, adData);
                    }

                    @Override
                    public void onJumpApp(Context activity, AdData data) {
                        TopicItemClickUtil.adOnClick(mContext, data, tabId);
                    }
                });

                // A child means an earlier bind already created and attached the view, so
                // returning avoids a second create.
                if (contentLayout.getChildCount() > 0) {
                    return;
                } else {
                    // create comes first, then the frame is cleared and the view attached, so the
                    // frame holds only this one ad view.
                    view.create();
                    contentLayout.removeAllViews();
                    contentLayout.addView(view);
                }

            }

        }

    }

    @Override
    public void getData(Object object, ArticleCommentBar barView, XListView listView, int itemPos, int type, boolean isSupport, int circleId,
            int position) {

    }

}
