/*
 * Builds an article-type ShareModel from a TopicItem or an Article and shows the share menu
 * fragment on the given activity. Both paths fill title, image and text the same way and use the
 * configured default text when there is no description. The share link is the item's URL with
 * share, install version, type and action parameters appended.
 */
package viva.ch.util;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import viva.ch.activity.ArticleActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.meta.ShareModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.recordset.bean.Article;

public class ShareUtil {

    /**
     * 分享TopicItem
     */
    public static void intentToShare(TopicItem item, FragmentActivity activity) {
        int type = item.getStypeid();

        ShareModel sm= new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
        // The trimmed TopicItem URL serves as the share id, so getUrl must not return null.
        sm.setId(item.getUrl().trim());
        sm.setType(String.valueOf(type));
        sm.title = item.getTitle() == null ? "":item.getTitle();
        sm.imageUrl = item.getImg();
        // A description that is empty or the literal text "null" is replaced by
        // config.adShareDefaultContent.
        if (TextUtils.isEmpty(item.getDesc()) || item.getDesc().equals("null")) {
            sm.content = VivaApplication.config.adShareDefaultContent;
        } else {
            sm.content = item.getDesc();
        }

        // For a TopicItem, the parameters go straight after fileurl with a leading &, with no
        // check for a ?.
        sm.link = item.getFileurl() + "&share=true&installversion="+VivaApplication.sVersion + "&type=" + type + "&action=101";
        sm.picPath = "";

        ShareMenuFragment share = ShareMenuFragment.newInstance(sm,ArticleActivity.TAG,false,item.getBlockid(),item.getUrl());
        share.show(activity.getSupportFragmentManager());
    }

    /**
     * 从文章->分享
     */
    public static void intentToShare(Article article, FragmentActivity activity) {
        int type = article.getType();

        ShareModel sm= new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
        sm.setId(article.getId());  //文章id
        sm.setType(String.valueOf(type));
        sm.title = article.getTitle() == null ? "":article.getTitle();
        sm.imageUrl = article.getImg();
        if (TextUtils.isEmpty(article.getDesc()) || article.getDesc().equals("null")) {
            sm.content = VivaApplication.config.adShareDefaultContent;
        } else {
            sm.content = article.getDesc();
        }

        // The ? is written back into the Article itself, so later reads of its URL see it; a URL
        // of page becomes page?&share=true...
        if (!article.getUrl().contains("?")) {
            article.setUrl(article.getUrl() + "?");
        }
        sm.link = article.getUrl() + "&share=true&installversion="+VivaApplication.sVersion + "&type=" + type + "&action=101";
        sm.picPath = "";

        ShareMenuFragment share = ShareMenuFragment.newInstance(sm,ArticleActivity.TAG,false,"",article.getId());
        share.show(activity.getSupportFragmentManager());
    }
}
