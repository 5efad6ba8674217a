/*
 * Stand-in for the Youzan shop SDK's GoodsShareModel (com.youzan.sdk.model.goods), which no
 * registry serves: what a shop page offers to share.
 */
package com.youzan.sdk.model.goods;

public class GoodsShareModel {

    private final String mLink;
    private final String mTitle;
    private final String mDesc;
    private final String mImgUrl;

    public GoodsShareModel(String link, String title, String desc, String imgUrl) {
        mLink = link;
        mTitle = title;
        mDesc = desc;
        mImgUrl = imgUrl;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getImgUrl() {
        return mImgUrl;
    }
}
