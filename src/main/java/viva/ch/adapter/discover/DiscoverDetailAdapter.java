/*
 * Lists subscribable items for discovery, each row showing a logo sized to the screen width, a
 * name, a formatted subscriber count and a checkbox that subscribes or unsubscribes through the
 * application's user object. Tapping a row opens either an interest page or a personal home page,
 * and both row taps and subscription changes send a pingback event carrying the item's name and
 * id. After every subscription attempt, and on syncData, a summary text view passed in by the
 * caller is refreshed with the user's current and total subscription counts read from the
 * database.
 */
package viva.ch.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;

public class DiscoverDetailAdapter extends BaseAdapter {
    ArrayList<Subscription> mData;
    Activity mContext;
    /**
     * The user's subscriptions, taken when the adapter is built and again on syncData.
     */
    ArrayList<Subscription> mySub;
    private TextView mySubText;
    /**
     * Screen width in pixels, read once in the constructor and used by calImage.
     */
    private int width;
    private FragmentManager fragmentManager;

    public DiscoverDetailAdapter(Activity context, ArrayList<Subscription> data,
                                 TextView mySubText, FragmentManager fragmentManager) {
        this.mData = data;
        this.mContext = context;
        this.mySub = VivaApplication.getUser(mContext).getmSubScription();
        this.mySubText = mySubText;
        this.fragmentManager = fragmentManager;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
    }

    /**
     * User types 2 to 5 hide the summary. Otherwise it is shown only when the
     * first item's type is 1 or 8. Null data hides it; empty data or other types leave its
     * visibility as it was.
     */
    private void initUserSub() {
        int userType = DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(mContext)).getUser_type();
        if (userType == 3 || userType == 2 || userType == 4
                || userType == 5) {
            mySubText.setVisibility(View.GONE);
        } else {
            if (mData != null) {
                if (mData.size() > 0) {
                    int firstDataType = mData.get(0).getType();
                    if (firstDataType == 1 || firstDataType == 8) {
                        // Total comes from the stored user record and current from the
                        // subscription table, both for the logged-in id, so with 7 of 20 used the
                        // text ends in 7/20个.
                        int total = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_sub_count();
                        int current = DAOFactory.getSubscriptionDAO().getCurrentSubCount(Login.getLoginId(mContext));
                        mySubText.setVisibility(View.VISIBLE);
                        mySubText.setText(mContext.getResources().getString(
                                R.string.sub_you_have_sub)
                                + current
                                + "/"
                                + total
                                + "个");
                    }
                }
            } else {
                mySubText.setVisibility(View.GONE);
            }
        }
    }

    private String initCount(int n) {
        // Groups digits in threes with the default locale's separator, e.g. 1234567 becomes
        // 1,234,567 under an English locale.
        DecimalFormat df = new DecimalFormat("##,###,###");
        return df.format(n);
    }

    /**
     * Refreshes the cached user subscriptions, swaps in the new data and redraws the rows, then
     * updates the summary text for the new first item.
     */
    public void syncData(ArrayList<Subscription> data) {
        this.mySub = VivaApplication.getUser(mContext).getmSubScription();
        this.mData = data;
        notifyDataSetChanged();
        initUserSub();
    }

    /**
     * Row tap handler: type 1 opens InterestActivity, every other type opens
     * PersonalHomePageActivity, and then a pingback is sent whose page id is set only for types 1
     * and 8 and left empty otherwise.
     */
    private OnClickListener getOnClickListener(final Subscription s) {
        return new OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (s.getType() == 1) {
                    InterestActivity.invoke(mContext, s.getId(), s.getType(), s.getUser_id(), 1, "");
                } else {
                    PersonalHomePageActivity.invoke(mContext,
                            s.getId(), s.getType(), s.getUser_id(), 2);
                }
                String pageId = "";
                switch (s.getType()) {
                    case 1:
                        pageId = "011020008";
                        break;
                    case 8:
                        pageId = "011020015";
                }
                PingBackBean bean = new PingBackBean(pageId, "", "01102", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e44", s.getName());
                extra.setMap("e48", s.getId() + "_" + s.getType());
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, mContext);
            }
        };
    }

    /**
     * Subscription toggle handler for one row. It branches on the item's stored subscribed flag
     * rather than the checkbox state, and a return value of 1 from subscribe or unSubscribe counts
     * as success. On success it updates the item's local subscriber count and its row views and
     * sends a pingback whose page id depends on the type; on failure it puts the checkbox and
     * title back to the state before the tap.
     */
    private OnClickListener getOnSubClickListener(final Subscription s, final CheckBox isSub, final TextView count,
                                                  final TextView title, final int postion) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!s.isIssubscribed()) {// 未订阅
                    int success = VivaApplication.getUser(mContext).subscribe(s, mContext, fragmentManager);
                    if (success == 1) {// 订阅成功
                        // A CheckBox toggles itself before its click listener runs, so both
                        // outcomes set the checked state explicitly instead of relying on the
                        // toggle.
                        isSub.setChecked(true);
                        title.setSelected(true);
                        // Counts the new subscription locally, e.g. 999 becomes 1,000 on screen,
                        // without reloading the item.
                        s.setSubcount(s.getSubcount() + 1);
                        count.setText(initCount(s.getSubcount()) + mContext.getString(R.string.sub_count));
                        PingBackBean bean = null;
                        PingBackExtra extra = new PingBackExtra();
                        extra.setMap("e44", s.getName());
                        extra.setMap("e45", "" + postion);
                        extra.setMap("e48", s.getId() + "_" + s.getType());
                        switch (s.getType()) {
                            case 1:
                                bean = new PingBackBean("011020006", "",
                                        "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                            case 2:
                                bean = new PingBackBean("011020010", "",
                                        "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                            case 8:
                                bean = new PingBackBean("011020013", "",
                                        "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                        }
                        PingBackUtil.JsonToString(bean, mContext);

                    } else {// 订阅失败
                        isSub.setChecked(false);
                        title.setSelected(false);
                    }
                } else {// 取消订阅
                    int success = VivaApplication.getUser(mContext).unSubscribe(s, mContext);
                    if (success == 1) {
                        isSub.setChecked(false);
                        title.setSelected(false);
                        s.setSubcount(s.getSubcount() - 1);
                        // A count that drops below zero is shown as 0, though the negative value
                        // stays in the item.
                        if (s.getSubcount() < 0) {
                            count.setText("0" + mContext.getString(R.string.sub_count));
                        } else {
                            count.setText(initCount(s.getSubcount()) + mContext.getString(R.string.sub_count));
                        }
                        PingBackBean bean = null;
                        PingBackExtra extra = new PingBackExtra();
                        extra.setMap("e44", s.getName());
                        extra.setMap("e45", "" + postion);
                        extra.setMap("e48", s.getId() + "_" + s.getType());
                        switch (s.getType()) {
                            case 1:
                                bean = new PingBackBean("011020007",
                                        "", "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                            case 2:
                                bean = new PingBackBean("011020011", "",
                                        "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                            case 8:
                                bean = new PingBackBean("011020014", "",
                                        "01102", "");
                                bean.setJsonBeanExtra(extra);
                                break;
                        }
                        PingBackUtil.JsonToString(bean, mContext);
                    } else {// 取消订阅失败
                        isSub.setChecked(true);
                        title.setSelected(true);
                    }
                }
                // Runs after either branch so the summary reflects the database counts after the
                // change.
                initUserSub();
            }

        };
    }

    /**
     * Replaces the data only; unlike syncData it neither redraws the list nor updates the summary.
     */
    public void setData(ArrayList<Subscription> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailItem detailItem = null;
        View rs = convertView;
        final Subscription s = (Subscription) this.getItem(position);
        // Child views are looked up once per inflated row and kept in a DetailItem tag for reuse.
        if (convertView == null) {
            detailItem = new DetailItem();
            rs = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_discover_detail_detail_item, null);
            detailItem.title = (TextView) rs
                    .findViewById(R.id.discover_detail_detail_title);
            detailItem.count = (TextView) rs
                    .findViewById(R.id.discover_detail_detail_count);
            detailItem.isSub = (CheckBox) rs
                    .findViewById(R.id.discover_detail_detail_istrue);
            detailItem.logo = (ImageView) rs
                    .findViewById(R.id.discover_detail_detail_image);
            rs.setTag(detailItem);
        } else {
            detailItem = (DetailItem) convertView.getTag();
            rs = convertView;
        }
        // Applied on every bind, so reused rows get the same screen-relative size.
        calImage(detailItem.logo);
        detailItem.title.setText(s.getName());
        // A negative stored count is displayed as 0.
        if (s.getSubcount() < 0) {
            detailItem.count.setText("0"
                    + mContext.getResources().getString(R.string.sub_count));
        } else {
            detailItem.count.setText(initCount(s.getSubcount())
                    + mContext.getResources().getString(R.string.sub_count));
        }
        if (s.isIssubscribed()) {
            detailItem.title.setSelected(true);
            detailItem.isSub.setChecked(true);
        } else {
            detailItem.title.setSelected(false);
            detailItem.isSub.setChecked(false);
        }
        GlideUtil.loadImage(mContext, s.getLogo(), 0.1f, 0, detailItem.logo, null);
        // 设置订阅点击事件
        detailItem.isSub.setOnClickListener(getOnSubClickListener(s, detailItem.isSub, detailItem.count, detailItem.title, position));
        rs.setOnClickListener(this.getOnClickListener(s));
        return rs;
    }

    /**
     * Sets the logo to 14% of the screen width with height 87% of that: on a 1080-pixel screen,
     * 151 by 131 pixels after truncation.
     */
    private void calImage(ImageView image) {
        ViewGroup.LayoutParams p = image.getLayoutParams();
        p.width = (int) (width * 0.14);
        p.height = (int) (p.width * 0.87);
        image.setLayoutParams(p);
    }

    class DetailItem {
        TextView title;
        TextView count;
        CheckBox isSub;
        ImageView logo;
    }
}
