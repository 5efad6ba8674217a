/*
 * Opens a report screen: onCreate copies the report target ids and a live flag from the intent
 * extras into public fields, then adds a ReportFragment to the container. Three invoke overloads
 * build the intent, one with a user id alone, one with a topic id plus an optional bundle of
 * further extras, and one with the same plus the live flag.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.ch.R;
import viva.ch.fragment.ReportFragment;
import viva.ch.util.AppUtil;

public class ReportActivity extends BaseFragmentActivity {

    public static final String TAG = "ReportActivity";

    /**
     * Extra keys shared by the invoke overloads and onCreate, which reads each one back into the
     * field of the same meaning.
     */
    public static final String REPORT_UID = "report_uid";
    public static final String REPORT_COMMENT_ID = "report_comment_id";
    public static final String REPORT_SECOND_COMMENT_ID = "report_second_comment_id";
    public static final String REPORT_TOPIC_ID = "report_topic_id";
    public static final String ISLIVE = "islive"; // 直播评论举报

    public String uid;
    public String commentId;
    public String secCommentId;
    public String topicId;
    /**
     * Stays false unless the live overload of invoke put the flag in the extras.
     */
    public boolean isLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除动画
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_report);

        // The extras that invoke sets are copied into the fields that ReportFragment reads.
        topicId = null;
        // The ids stay null when the intent carries no extras or lacks a key.
        commentId = null;
        secCommentId = null;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                commentId = args.getString(REPORT_COMMENT_ID);
                secCommentId = args.getString(REPORT_SECOND_COMMENT_ID);
                topicId = args.getString(REPORT_TOPIC_ID);
                uid = args.getString(REPORT_UID);
                // getBoolean returns false when the key is missing, so only the live overload sets
                // isLive.
                isLive = args.getBoolean(ISLIVE);
            }
        }

        // The fragment is added after all fields are filled from the extras.
        ReportFragment reportFragment = new ReportFragment();
        AppUtil.addFrament(R.id.report_container_fl, getSupportFragmentManager(),
                reportFragment, false);
    }

    /**
     * 举报 入口
     *
     * @param context
     */
    public static void invoke(Context context, String uid) {
        Intent i = new Intent(context, ReportActivity.class);
        // Only the user id is sent; the other ids stay null in onCreate.
        i.putExtra(REPORT_UID, uid);
        context.startActivity(i);
    }

    /**
     * 举报帖子 入口
     *
     * @param context
     * @param args
     * @param topicId
     */
    public static void invoke(Context context, Bundle args, String topicId) {
        Intent i = new Intent(context, ReportActivity.class);
        // The topic id is put before putExtras, so a REPORT_TOPIC_ID key inside args replaces the
        // one passed as topicId.
        i.putExtra(REPORT_TOPIC_ID, topicId);
        if (args != null) {
            i.putExtras(args);
        }
        context.startActivity(i);
    }

    /**
     * 直播评论举报帖子 入口
     *
     * @param context
     * @param args
     * @param topicId
     * @param isLive
     */
    public static void invoke(Context context, Bundle args, String topicId,boolean isLive) {
        Intent i = new Intent(context, ReportActivity.class);
        i.putExtra(REPORT_TOPIC_ID, topicId);
        // Same as the overload above, plus the live flag under ISLIVE.
        i.putExtra(ISLIVE, isLive);
        if (args != null) {
            i.putExtras(args);
        }
        context.startActivity(i);
    }
}
