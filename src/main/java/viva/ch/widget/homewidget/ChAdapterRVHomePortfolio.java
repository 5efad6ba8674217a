/*
 * Drives a RecyclerView of mid-page banner images. Binding an item loads its image with Glide,
 * gives it a computed size and position-dependent margins, and sets a click listener. On click,
 * the listener routes by the banner's action code to an article, venue, campaign, live-room or
 * record-set screen. Two helpers copy the banner's fields into an Article or a TopicItem before
 * the matching activity opens. Both helpers take the current user's uid from ChUserInfor and parse
 * the banner's time string as a long.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChVenueDetailActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.bean.UserInfo;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChModelHome;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.bean.Article;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChWidgetUtil;

public class ChAdapterRVHomePortfolio extends RecyclerView.Adapter<ChAdapterRVHomePortfolio.ViewHolder> {

    /**
     * Items are bound by position, and this list's size also decides which item counts as last
     * when margins are set.
     */
    private List<ChModelHome.DataBean.MidBannerBean.ItemsBeanX> mItemList;
    private Context mContext;

    public ChAdapterRVHomePortfolio(List<ChModelHome.DataBean.MidBannerBean.ItemsBeanX> MidBannerBeenItems, Context context) {
        this.mItemList = MidBannerBeenItems;
        mContext = context;
    }

    /**
     * Holds only the banner image view; sizing and the click listener are applied to it in
     * onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.first_recycle_item_four_img);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, because the RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_item_rv_home_four, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The modulo folds any position into the list's range. Since getItemCount returns the list
        // size, it leaves position unchanged here. The margins below use the raw position.
        final int newposition = position % mItemList.size();
        final ChModelHome.DataBean.MidBannerBean.ItemsBeanX itemTwo = mItemList.get(newposition);
        Glide.with(mContext).load(itemTwo.getImg()).error(R.drawable.default_img).into(holder.imageView);
        // The image width is the screen width in pixels run through px2dip, less 38, then back
        // through dip2px. The 38 is the sum of the two 19-unit edge margins set below. The height
        // is dip2px of 102.
        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int WindowsHeight = ChWidgetUtil.px2dip(mContext, w);
        int width = WindowsHeight - 38;
        int pxWidth = ChWidgetUtil.dip2px(mContext, width);
        int pxHeight = ChWidgetUtil.dip2px(mContext, 102);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(pxWidth, pxHeight);
        // The first item gets 19 on the left and 5 on the right, the last item 5 and 19, and the
        // others 5 on each side, so neighbours sit 10 apart. With a single item only the first
        // branch runs, giving 19 and 5.
        if (position == 0) {
            linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 19), 0, ChWidgetUtil.dip2px(mContext, 5), 0);
        } else {
            if (position == mItemList.size() - 1) {
                linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 5), 0, ChWidgetUtil.dip2px(mContext, 19), 0);
            } else {
                linearParams.setMargins(ChWidgetUtil.dip2px(mContext, 5), 0, ChWidgetUtil.dip2px(mContext, 5), 0);
            }
        }
        holder.imageView.setLayoutParams(linearParams);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action codes 101 and 103 open an article of type 1 or 4. Code 10001 opens a
                // venue page and 10002 a campaign page, each by URL plus id. Code 115 opens a live
                // room and 120 a record set. Any other code makes the click do nothing.
                switch (itemTwo.getAction()) {
                    case 101:
                        Article article = new Article();
                        article.setType(1);
                        initArticle(itemTwo, article);
                        ArticleActivity.invoke(mContext, article, itemTwo.getId());
                        break;
                    case 103:
                        Article article2 = new Article();
                        article2.setType(4);
                        initArticle(itemTwo, article2);
                        ArticleActivity.invoke(mContext, article2, itemTwo.getId());
                        break;
                    case 10001:
                        Bundle venueBundle = new Bundle();
                        venueBundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + itemTwo.getId());
                        ChVenueDetailActivity.invoke(mContext, venueBundle);
                        break;
                    case 10002:
                        Bundle campaignBundle = new Bundle();
                        campaignBundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + itemTwo.getId());
                        ChCampaignDetailActivity.invoke(mContext, campaignBundle);
                        break;
                    case 115:
                        TopicItem item = new TopicItem();
                        initTopicItem(itemTwo, item);
                        // The id is the live's id (as in ChHomeBanner); type stays null.
                        LiveDetailActivity.invoke(mContext, itemTwo.getId(), 0, null, itemTwo.getId(), item);
                        break;
                    case 120:
                        // The id is passed as a string, together with the fixed values 20 and
                        // false.
                        RecordSetActivity.invoke(mContext, String.valueOf(itemTwo.getId()), 20, false);
                        break;
                }
            }
        });
    }

    /**
     * Copies the banner's display fields into the article. getTime must hold a decimal number, or
     * Long.parseLong throws NumberFormatException. The uid comes from the stored current-user
     * info, not from the banner.
     */
    private void initArticle(ChModelHome.DataBean.MidBannerBean.ItemsBeanX itemTwo, Article article) {
        article.setId(String.valueOf(itemTwo.getId()));
        article.setImg(itemTwo.getImg());
        article.setStatus(itemTwo.getStatus());
        article.setTime(Long.parseLong(itemTwo.getTime()));
        article.setTitle(itemTwo.getTitle());
        article.setUid(String.valueOf(ChUserInfor.instance().getData().getUid()));
        article.setUrl(itemTwo.getFileurl());
        article.setDesc(itemTwo.getDesc());
    }

    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Builds the TopicItem handed to the live room from the banner's fields. The id must parse as
     * an int and the time as a long. The user info carries only the type and the number of liked
     * users. So getUserInfo and its like list must be non-null, or the size() call throws a
     * NullPointerException.
     */
    private static void initTopicItem(ChModelHome.DataBean.MidBannerBean.ItemsBeanX itemTwo, TopicItem item) {
        item.setAction(itemTwo.getAction());
        item.setBigimg(itemTwo.getBigimg());
        item.setChannels(itemTwo.getChannels());
        item.setCommentCount(itemTwo.getCommentCount());
        item.setConer(itemTwo.getCorner());
        item.setDesc(itemTwo.getDesc());
        item.setDocs(itemTwo.getDocs());
        item.setExt(itemTwo.getExt());
        item.setFileurl(itemTwo.getFileurl());
        item.setFollowCount(itemTwo.getFollowCount());
        item.setHot(itemTwo.getHot());
        item.setId(Integer.parseInt(itemTwo.getId()));
        item.setImage02(itemTwo.getImg02());
        item.setImage03(itemTwo.getImg03());
        item.setImg(itemTwo.getImg());
        item.setImgheight(itemTwo.getImgHeight());
        item.setImgwidth(itemTwo.getImgWidth());
        item.setIsAnonymous(itemTwo.getIsAnonymous());
        item.setIsFollowed(itemTwo.getIsFollowed());
        item.setMimg(itemTwo.getMimg());
        item.setPiccount(itemTwo.getPiccount());
        item.setSource(itemTwo.getSource());
        item.setStatus(itemTwo.getStatus());
        item.setStypeid(itemTwo.getStypeid());
        item.setStypename(itemTwo.getStypename());
        item.setSubCount(itemTwo.getSubCount());
        item.setSubtitle(itemTwo.getSubtitle());
        item.setTemplate(itemTwo.getTemplet());
        item.setTime(Long.parseLong(itemTwo.getTime()));
        item.setTitle(itemTwo.getTitle());
        item.setUid(ChUserInfor.instance().getData().getUid());
        UserInfo userInfo = new UserInfo();
        userInfo.setLikeCount(itemTwo.getUserInfo().getLikeUserList().size());
        userInfo.setType(itemTwo.getUserInfo().getType());
        item.setUserInfo(userInfo);
    }
}
