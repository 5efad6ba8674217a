/*
 * Parses a comment count and the list of comments, building one CommentList for each object entry.
 */
package viva.ch.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论数与评论列表
 */
public class CommunityCommentInfo implements Serializable {

    private static final long serialVersionUID = 1877266915007L;

    private int commentCount;
    private List<CommentList> commentList;

    public CommunityCommentInfo() {
    }

    public CommunityCommentInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Taken as given, not derived from the list, so it can exceed the number of parsed
        // comments.
        commentCount = json.optInt("commentCount");
        // Created only for non-null input; the no-argument constructor and the null path leave
        // commentList null.
        commentList = new ArrayList<CommentList>();
        JSONArray array = json.optJSONArray("commentList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // parse.
                if (item != null) {
                    commentList.add(new CommentList(item));
                }
            }
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CommentList> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentList> commentList) {
        this.commentList = commentList;
    }
}
