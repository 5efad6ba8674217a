/*
 * Adds parsed content metadata to the shared comment fields, and reads it only after the base
 * constructor has read the common keys.
 */
package viva.ch.meta.community;

import java.util.List;

import org.json.JSONObject;

import viva.ch.meta.article.CommentListNewModel;

/**
 * 一条评论（或回复）
 */
public class CommentList extends BaseCommentReply {

    private static final long serialVersionUID = 3771899005007L;

    private List<CommentListNewModel.ContentMeta> contentMeta;

    public CommentList() {
    }

    public CommentList(JSONObject json) {
        super(json);
        // This check is needed again: the early return in the base constructor ends only that
        // constructor, so this body still runs when the input is null.
        if (json == null) {
            return;
        }
        // The value arrives as a string under this key, and that string is handed to
        // ContentMeta.parse.
        contentMeta = CommentListNewModel.ContentMeta.parse(json.optString("contentMeta"));
    }

    public List<CommentListNewModel.ContentMeta> getContentMeta() {
        return contentMeta;
    }

    public void setContentMeta(List<CommentListNewModel.ContentMeta> contentMeta) {
        this.contentMeta = contentMeta;
    }
}
