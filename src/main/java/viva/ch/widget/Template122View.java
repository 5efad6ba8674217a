/*
 * Binds a TopicItem into a subscription card that shows a wide banner with a smaller image
 * overlapping its lower edge, plus a name, a description and a formatted count. onFinishInflate
 * looks up the child views, so it has to run before getData. When getData also gets a non-empty
 * subscription string, it builds a Subscription from the ids parsed out of that string and sets
 * the button labels and mOrderType from the user's subscription state. Both buttons get listeners
 * from getTemplate122SubCLick, and those listeners read and flip the shared mOrderType and change
 * the count shown on the card.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.StringUtil;

/**
 * 媒体号订阅大卡
 * Template122View
 *
 */
public class Template122View extends RelativeLayout implements TopicFragmentData {

    ImageView bigimage, smallImage;
    TextView count, desc, name;
    CheckBox orderBtn;
    Button subscribe;

    Context mContext;
    /**
     * Screen width and density are read once, when the view is constructed, and are used only to
     * size the banner and the small image.
     */
    private int screenWidth = VivaApplication.config.getWidth();
    private float density = VivaApplication.config.getDensity();
    /**
     * 1 means the card shows the subscribed state and 0 means it does not. getData sets it, and
     * both button listeners read and flip it, so a click on either button changes what the other
     * one will do.
     */
    int mOrderType;

    public Template122View(Context context) {
        super(context);
        mContext = context;
    }

    public Template122View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template122View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must run after inflation because every lookup goes through findViewById. The banner height
     * is 4/9 of the screen width, so a 1080 px screen gives a 1080 by 480 px banner.
     */
    void loadTemplate122ViewId() {
        bigimage = (ImageView) findViewById(R.id.template122_bigimage);
        smallImage = (ImageView) findViewById(R.id.template122_smallimage);
        count = (TextView) findViewById(R.id.template122_ordercount);
        desc = (TextView) findViewById(R.id.template122_desc);
        name = (TextView) findViewById(R.id.template122_caption);
        subscribe = (Button) findViewById(R.id.template122_subscribe_btn);
        bigimage.setLayoutParams(new LayoutParams(screenWidth, screenWidth * 4 / 9));

        orderBtn = (CheckBox) findViewById(R.id.template122_order_btn);

        // Sizes are in dp and scaled by density. At density 3.0 the small image is 225 by 210 px.
        LayoutParams smallImageParams = new LayoutParams((int) (75 * density), (int) (70 * density));
        smallImageParams.addRule(ALIGN_BOTTOM, R.id.template122_bigimage);
        // The negative bottom margin moves the small image 28 dp below the banner's bottom edge,
        // so it overlaps that edge. The left margin is 17 dp.
        smallImageParams.bottomMargin = -(int) (28 * density);
        smallImageParams.leftMargin = (int) (17 * density);
        smallImage.setLayoutParams(smallImageParams);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so the view fields stay null there.
        if (this.isInEditMode()) {
            return;
        }
        loadTemplate122ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String str) {
        if (mContext == null) {
            return;
        }
        if (data != null && data instanceof TopicItem) {
            final TopicItem topicItem = (TopicItem) data;
            name.setText(topicItem.getStypename());
            desc.setText(topicItem.getDesc());
            // The number is formatted with the default locale's grouping, so in an English locale
            // 12345 shows as "12,345".
            count.setText(getFormater(topicItem.getCount()));

            // An image is requested only when its URL is non-empty. If a URL is empty, the
            // ImageView keeps whatever it showed before.
            if (!TextUtils.isEmpty(topicItem.getImg())) {
                GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, smallImage, null);
            }
            if (!TextUtils.isEmpty(topicItem.getBigimg())) {
                GlideUtil.loadImage(mContext, topicItem.getBigimg(), 0.1f, 0, bigimage, null);
            }

            // The banner opens WebActivity with the item's URL and name as the title. With an
            // empty URL the click does nothing.
            bigimage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(topicItem.getUrl())) {
                        WebActivity.invoke(mContext, topicItem.getUrl(), topicItem.getStypename());
                    }
                }
            });

            // Without subscription info the method stops here, so the buttons keep their earlier
            // labels, colors and listeners.
            if (StringUtil.isEmpty(str)) {
                return;
            }
            // Both parts are parsed with Integer.parseInt below, so a non-numeric id or type
            // throws NumberFormatException.
            final String subId = DataTools.getSubId(str);
            final String subType = DataTools.getSubType(str);
            int cid = Login.getLoginId(mContext);
            final Subscription sub = VivaApplication.getUser(mContext).newSubscription(Integer.parseInt(subId), Integer.parseInt(subType), cid);
            // The item's count seeds the subscription count, and the click handlers later add or
            // subtract one from it.
            sub.setSubcount(topicItem.getCount());
            ArrayList<Subscription> subList = VivaApplication.getUser(mContext).getmSubScription();
            if (sub != null) {
                if (!TextUtils.isEmpty(topicItem.getStypename())) {
                    sub.setName(topicItem.getStypename());
                }
                // Marks the card as subscribed when the user's list holds an entry with the same
                // id and type.
                for (Subscription temp : subList) {
                    if (temp.getId() == sub.getId() && temp.getType() == sub.getType()) {
                        mOrderType = 1;
                        subscribe.setText(R.string.cancel_order);
                        orderBtn.setText(R.string.has_order);
                        orderBtn.setTextColor(Color.parseColor("#cccccc"));
                        subscribe.setTextColor(Color.parseColor("#cccccc"));
                    }
                }
            }

            // This check runs after the list scan, so its branch sets the final labels, colors and
            // mOrderType either way.
            if (sub.isIssubscribed()) {
                subscribe.setText(R.string.has_order);
                orderBtn.setText(R.string.has_order);
                subscribe.setTextColor(Color.parseColor("#cccccc"));
                orderBtn.setTextColor(Color.parseColor("#cccccc"));
                mOrderType = 1;
            } else {
                subscribe.setText(R.string.order);
                orderBtn.setText(R.string.order);
                subscribe.setTextColor(Color.parseColor("#ff6c6c"));
                orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
                mOrderType = 0;
            }

            // The second argument picks which button a successful click relabels: 0 updates
            // orderBtn, 1 updates subscribe.
            orderBtn.setOnClickListener(getTemplate122SubCLick(sub, 0));
            subscribe.setOnClickListener(getTemplate122SubCLick(sub, 1));

        }
    }


    /**
     * Returns a listener that unsubscribes when mOrderType is 1 and subscribes when it is 0. The
     * labels, the count and mOrderType change only when the user call returns 1.
     */
    private OnClickListener getTemplate122SubCLick(final Subscription sub, final int subType) {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderType == 1) {

                    // The shared mediaDiscoverItem flag is updated before the user call, whether
                    // or not that call succeeds.
                    if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
                        CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
                    }
                    int flag = VivaApplication.getUser(mContext).unSubscribe(sub, mContext);
                    if (flag == 1) {
                        mOrderType = 0;
                        if (subType == 0) {
                            orderBtn.setText(R.string.order);
                        } else {
                            subscribe.setText(R.string.order);
                        }
                        if (subType == 0) {
                            orderBtn.setTextColor(Color.parseColor("#ff6c6c"));
                        } else {
                            subscribe.setTextColor(Color.parseColor("#ff6c6c"));
                        }
                        // After a successful local unsubscribe, the Runnable is passed to
                        // AppUtil.startUnImportTask. It submits the Subscription through
                        // HttpHelper and, when the response data is true, removes it from the
                        // subscription cache for the current login id.
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {

                                boolean isSuccess = new HttpHelper().submitSub(sub).getData();
                                if (isSuccess) {
                                    DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
                                }
                            }
                        });
                        // The shown count drops by one, so 120 becomes 119.
                        sub.setSubcount(sub.getSubcount() - 1);
                        count.setText(getFormater(sub.getSubcount()));
                    }

                } else if (mOrderType == 0) {

                    if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
                        CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
                    }
                    // subscribe needs a FragmentActivity and its support FragmentManager. With any
                    // other context only the mediaDiscoverItem flag above changes.
                    if (mContext instanceof FragmentActivity) {
                        int flag = VivaApplication.getUser(mContext).subscribe(sub, (FragmentActivity) mContext, ((FragmentActivity) mContext).getSupportFragmentManager());
                        if (flag == 1) {
                            // The shown count rises by one before the relabel, so 119 becomes 120.
                            sub.setSubcount(sub.getSubcount() + 1);
                            count.setText(getFormater(sub.getSubcount()));
                            if (subType == 0) {
                                orderBtn.setText(R.string.has_order);
                            } else {
                                subscribe.setText(R.string.has_order);
                            }
                            if (subType == 0) {
                                orderBtn.setTextColor(Color.parseColor("#cccccc"));
                            } else {
                                subscribe.setTextColor(Color.parseColor("#cccccc"));
                            }
                            mOrderType = 1;

                            AppUtil.startUnImportTask(new Runnable() {
                                @Override
                                public void run() {

                                    boolean isSuccess = new HttpHelper().submitSub(sub).getData();
                                    if (isSuccess) {
                                        DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
                                    }
                                }
                            });
                        }
                    }
                }
            }

        };
        return onClickListener;
    }

    /**
     * Builds a new default-locale number format on each call and formats the whole number with it.
     */
    private String getFormater(int count) {
        NumberFormat formater = NumberFormat.getNumberInstance();
        return formater.format(count);
    }

    /**
     * The card ignores this overload, and the one below it.
     */
    @Override
    public void getData(Object data, int type, int count) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView mListView, int type, int commentCount, boolean showCollection, int likeCount, int displayCount) {

    }
}
