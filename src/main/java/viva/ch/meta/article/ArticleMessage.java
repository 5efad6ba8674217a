/*
 * Serializable pair of a page URL and a topic content model, set and read through setters and
 * getters; both start null. Serializing it also needs TopicGetContentModel to be serializable.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import viva.ch.meta.topicfeed.TopicGetContentModel;

/**
 * 话题详情的离线快照：网页地址与话题数据，无网络时用来重建页面
 */
public class ArticleMessage implements Serializable {

    private static final long serialVersionUID = 7712093450611L;

    private String articlUrl;
    private TopicGetContentModel contentModel;

    public String getArticlUrl() {
        return articlUrl;
    }

    public void setArticlUrl(String articlUrl) {
        this.articlUrl = articlUrl;
    }

    public TopicGetContentModel getContentModel() {
        return contentModel;
    }

    public void setContentModel(TopicGetContentModel contentModel) {
        this.contentModel = contentModel;
    }
}
