/*
 * Binds a RecyclerView of brand cards, each with a cover sized to fixed column dimensions, a
 * title, a follower count and a follow toggle. A cover tap sends a pingback and opens the brand's
 * personal home page, using the item's url parsed as an integer id. A toggle tap subscribes or
 * unsubscribes through the current user. On success it updates the button, the count on screen and
 * the item itself, and submits the change in the background. A pingback is logged either way. When
 * the host is MagazineActivity, it is told of every toggle.
 */
package viva.ch.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;

/**
 * 
 * 以recyclerview构建杂志列表,加载品牌
 * 
 * 
 */
public class MagListBrandAdapter extends
        RecyclerView.Adapter<MagListBrandAdapter.MagListBrandViewHolder> {
    public final static String TAG = MagListItemAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private ArrayList<TopicItem> mDatas;
    private Context mContext;
    private int mCloWidth;
    private int mCloHeight;
    /**
     * One bundle is shared by all binds. It is filled with the column size before each image load
     * and cleared right after, so each load sees only the width and height keys.
     */
    Bundle bundle = new Bundle();

    public MagListBrandAdapter(Context context, ArrayList<TopicItem> datas,
            int CloWidth, int CloHeight) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mCloHeight = CloHeight;
        mCloWidth = CloWidth;

    }

    @Override
    public int getItemCount() {
        if (mDatas != null) {
            return mDatas.size();
        } else {
            return 0;
        }

    }

    @Override
    public MagListBrandViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View view = mInflater.inflate(R.layout.template217, parent, false);
        return new MagListBrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MagListBrandViewHolder holder, int position) {

        final TopicItem item = mDatas.get(position);
        // The follow flag picks the button image: 0 means not followed, and any other value means
        // followed. It is set on every bind because holders are recycled.
        if (item.getIsFollowed() == 0) {
            holder.template217_img_order
                    .setBackgroundResource(R.drawable.feed_mag_unsub);
        } else {
            holder.template217_img_order
                    .setBackgroundResource(R.drawable.feed_mag_sub);
        }

        // The count is turned into text by concatenation; passing a bare int to setText would be
        // read as a resource id.
        holder.template217_text_person_count.setText(item.getSubCount() + "");

        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);

        GlideUtil.loadImage(mContext, item.getImg(), 0.1f, 0,
                holder.template217_img_cover, bundle);
        bundle.clear();
        holder.template217_text_title.setText(item.getTitle());

        // Both listeners are rebuilt on every bind, so they refer to this position's item and to
        // this holder's views.
        holder.template217_img_order.setOnClickListener(getOnSubClickListener(
                item, holder.template217_img_order,
                holder.template217_text_person_count));

        // 封面点击
        holder.template217_img_cover
                .setOnClickListener(getOnCoverClickListener(item, position));
    }

    /**
     * 
     * 品牌封面的监听
     * 
     */
    private View.OnClickListener getOnCoverClickListener(final TopicItem item,
            final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The pingback goes out before the id is parsed. A url that is not a number
                    // therefore still logs the tap, but opens nothing, and the exception is
                    // swallowed. The position is sent 1-based, so the first card reports 1.
                    PingBackBean bean = new PingBackBean("011070026", "",
                            "01107", "01138");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e80", position + 1 + "");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, mContext);
                    PersonalHomePageActivity.invoke(mContext,
                            Integer.valueOf(item.getUrl()).intValue(),
                            2, Login.getLoginId(mContext), 2);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * 
     * 专辑订阅按钮的监听
     * 
     */
    private View.OnClickListener getOnSubClickListener(final TopicItem item,
            final CheckBox template217_img_order,
            final TextView template217_text_person_count) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 订阅按钮
                final int id;
                // A url that is not an integer ends the tap with no change and no pingback.
                try {
                    id = Integer.valueOf(item.getUrl()).intValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // The subscription is built from the item's id, type id and title for the current
                // user. Its own isIssubscribed flag, not the item's follow flag, decides which way
                // the toggle goes.
                final Subscription subscription = VivaApplication.getUser(
                        mContext).newSubscription(
                        id,
                        item.getStypeid(),
                        VivaApplication.getUser(mContext).getUid(),
                        item.getTitle());
                if (!subscription.isIssubscribed()) {
                    // The host context must be an Activity, since it is cast here. Only a result
                    // of 1 is treated as success.
                    int result = VivaApplication.getUser(mContext).subscribe(
                            subscription, (Activity) mContext, null);
                    if (result == 1) {
                        template217_img_order
                                .setBackgroundResource(R.drawable.feed_mag_sub);
                        // The new count and the followed flag are also written back to the item,
                        // so a later rebind shows them. For example, 120 becomes 121 both on screen
                        // and in the item.
                        subscription.setSubcount(item.getSubCount() + 1);
                        item.setSubCount(subscription.getSubcount());
                        item.setIsFollowed(1);
                        template217_text_person_count.setText(String
                                .valueOf(subscription.getSubcount()));
                        // 订阅后请求累计值
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the click. When the server call's getData is true, the
                                // subscription is removed from the local cache for this login id.
                                if (new HttpHelper()
                                        .submitSub(subscription).getData()) {
                                    // 在缓存中去除异步数据
                                    DAOFactory.getSubscriptionDAO()
                                            .delSubInCache(
                                                    subscription,
                                                    Login.getLoginId(mContext));
                                }

                            }
                        });

                    } else {
                        // On any other result the unfollowed image is put back.
                        template217_img_order
                                .setBackgroundResource(R.drawable.feed_mag_unsub);
                    }
                    // The pingback is sent whether or not the call succeeded. e51 is 1 here and 0
                    // for unsubscribing, while e83 is 0 in both cases.
                    PingBackBean bean = new PingBackBean("00021017", "",
                            "01165", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e48", subscription.getId() + "");
                    extra.setMap("e44", subscription.getName());
                    extra.setMap("e51", 1 + "");
                    // 订阅为 0
                    extra.setMap("e83", "0");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, mContext);
                } else {
                    // Unsubscribing takes the plain context, so this branch needs no Activity.
                    int result = VivaApplication.getUser(mContext)
                            .unSubscribe(subscription, mContext);
                    if (result == 1) {
                        template217_img_order
                                .setBackgroundResource(R.drawable.feed_mag_unsub);
                        // This is the same write-back as for subscribing: for example, 121 drops
                        // to 120 in both places, and the item is no longer followed.
                        subscription.setSubcount(item.getSubCount() - 1);
                        item.setSubCount(subscription.getSubcount());
                        item.setIsFollowed(0);
                        template217_text_person_count.setText(String
                                .valueOf(subscription.getSubcount()));
                        // 取消关注后请求累计值
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                if (new HttpHelper()
                                        .submitSub(subscription).getData()) {
                                    // 在缓存中去除异步数据
                                    DAOFactory.getSubscriptionDAO()
                                            .delSubInCache(
                                                    subscription,
                                                    Login.getLoginId(mContext));
                                }

                            }
                        });

                        int subCount = subscription.getSubcount();

                    } else {
                        template217_img_order
                                .setBackgroundResource(R.drawable.feed_mag_sub);
                    }

                    PingBackBean bean = new PingBackBean("00021017", "",
                            "01165", "");
                    PingBackExtra extra = new PingBackExtra();
                    extra.setMap("e48", subscription.getId() + "");
                    extra.setMap("e44", subscription.getName());
                    extra.setMap("e51", 0 + "");
                    // 取消订阅为0
                    extra.setMap("e83", "0");
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, mContext);
                }

                // Runs after either branch, whatever the result was.
                if (mContext instanceof MagazineActivity) {
                    ((MagazineActivity) mContext)
                            .refreshMagScrollSubData(subscription);
                }
            }
        };
    }

    /**
     * Finds the card's views once per holder and sizes the cover to the column size given at
     * construction.
     */
    public class MagListBrandViewHolder extends
            RecyclerView.ViewHolder {
        ImageView template217_img_cover;
        TextView template217_text_title;
        TextView template217_text_person_count;
        CheckBox template217_img_order;

        public MagListBrandViewHolder(View view) {
            super(view);
            template217_img_cover = (ImageView) view
                    .findViewById(R.id.tempalte217_magazine_list_item_cover_img);

            template217_text_title = (TextView) view
                    .findViewById(R.id.tempalte217_magazine_list_item_catpion);

            template217_text_person_count = (TextView) view
                    .findViewById(R.id.template217_magazine_order_count);

            template217_img_order = (CheckBox) view
                    .findViewById(R.id.tempalte217_magazine_order_button);

            // The cast requires the cover's parent in the template to be a LinearLayout.
            LinearLayout.LayoutParams coLayoutParams = (android.widget.LinearLayout.LayoutParams) template217_img_cover
                    .getLayoutParams();
            coLayoutParams.width = mCloWidth;
            coLayoutParams.height = mCloHeight;
            template217_img_cover.setLayoutParams(coLayoutParams);
        }
    }

}
