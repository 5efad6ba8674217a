/*
 * Footer tag model that adds no fields to SelfMediaCategoryEntry; its JSON constructor leaves all
 * parsing to the parent.
 */
package viva.ch.meta.article;

import org.json.JSONObject;

import viva.ch.bean.SelfMediaCategoryEntry;

/**
 * 文章底部的标签（与自媒体分类同为 id 与 name 两项）
 */
public class ContentFootVo extends SelfMediaCategoryEntry {

    private static final long serialVersionUID = 3680239685007L;

    public ContentFootVo() {
    }

    public ContentFootVo(JSONObject json) {
        super(json);
    }
}
