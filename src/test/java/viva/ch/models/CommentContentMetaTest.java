/*
 * Checks that a comment item built from JSON turns its "contentMeta" string into mention spans and
 * skips entries it cannot read, and that a reply without that key gives an empty list.
 */
package viva.ch.models;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;

/**
 * The @-mention spans of a comment come from the server's "contentMeta" text.
 */
public class CommentContentMetaTest {

    @Test
    public void mentionsAreReadAndBadEntriesSkipped() throws Exception {
        JSONObject json = new JSONObject();
        json.put("content", "@Ann hi @Bob");
        // Four comma-separated start:end:uid entries; the middle two are malformed (one has no
        // colon-separated fields, one has a non-numeric uid) and are expected to be skipped, which
        // leaves the first and last.
        json.put("contentMeta", "0:4:1001,bad,8:12:x,8:12:1002");
        CommentListNewModel.CommentListNewModelItem item = new CommentListNewModel.CommentListNewModelItem(json);

        List<CommentListNewModel.ContentMeta> metas = item.getContentMeta();
        assertEquals(2, metas.size());
        assertEquals(0, metas.get(0).getStartIndex());
        assertEquals(4, metas.get(0).getEndIndex());
        assertEquals(1001L, metas.get(0).getUid());
        assertEquals(8, metas.get(1).getStartIndex());
        assertEquals(1002L, metas.get(1).getUid());

        JSONObject reply = new JSONObject();
        reply.put("commentContent", "no mention");
        // The reply JSON has no "contentMeta" key at all, and size() is called directly, so the
        // list must be empty rather than null.
        assertEquals(0, new CommentList(reply).getContentMeta().size());
    }
}
