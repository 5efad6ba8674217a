/*
 * Handles a link opened from a web page by reading its query parameters (action, id, type,
 * duration, assembleId, vvideoId, title), opening the matching screen, and finishing itself. A
 * missing required parameter, an unmatched action, or a non-numeric number caught in onCreate all
 * lead to InterestPageFragmentActivity.invokeFromHtml instead. Several parameters accept the
 * literal "false", which becomes 0 or null. mH5OpenAppDataId holds the id being handled and is
 * cleared again in finish().
 */
package viva.ch.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solnorix.player.model.VivaVideo;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.Login;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.NetworkUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.DateUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

public class H5LinkJumpActivity extends FragmentActivity{
    public static final String TAG = "H5LinkJumpActivity";
    /**
     * Compared against the incoming id; a match sends the user to the fallback screen instead of
     * routing again.
     */
    private String mH5OpenAppDataId;// 记录id 防止多次跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_link_jump);
        // Integer.valueOf and Long.valueOf throw NumberFormatException for non-numeric action, id,
        // type or duration values. Catching it here turns any such link into the fallback screen.
        try {
            getH5OpenAppData(this);
        } catch (NumberFormatException e) {
            InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
            finish();
        }
    }
    /**
     * 从跳转类H5过来的处理方法
     */
    private void getH5OpenAppData(Context context) {
        Uri uri = getIntent().getData();
        if (mH5OpenAppDataId != null && mH5OpenAppDataId.equals(uri.getQueryParameter("id"))) {
            InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
            finish();
            return;        }
        if (uri != null) {
            // A missing or empty action always ends in the fallback screen.
            if (StringUtil.isEmpty(uri.getQueryParameter("action"))) {
                InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                finish();
                return;
            }
            // For example, action=101 parses to 101, while action=false becomes 0, which matches
            // no case and reaches default.
            int action = !uri.getQueryParameter("action").equals("false") ? Integer.valueOf(uri.getQueryParameter("action")) : 0;
            // The id is recorded before it is validated, so the recorded value is whatever the
            // link carried.
            mH5OpenAppDataId=uri.getQueryParameter("id");
            // Only action 120 may omit the id, because the record-set screen is driven by
            // assembleId instead.
            if (StringUtil.isEmpty(mH5OpenAppDataId) && action != 120) {
                InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                finish();
                return;
            } else {
                // An empty or "false" id becomes 0. For example, action=120 with no id passes "0"
                // to RecordSetActivity.
                long id = StringUtil.isEmpty(mH5OpenAppDataId) || mH5OpenAppDataId.equals("false") ? 0 : Long.valueOf(mH5OpenAppDataId);
                // The type parameter is required for every action.
                if (StringUtil.isEmpty(uri.getQueryParameter("type"))) {
                    InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                    finish();
                    return;
                } else {
                    int interactionType = !uri.getQueryParameter("type").equals("false") ? Integer.valueOf(uri.getQueryParameter("type")) : 0;
                    long duration = StringUtil.isEmpty(uri.getQueryParameter("duration")) || (uri.getQueryParameter("duration").equals("false")) ? 0 : Long.valueOf(uri.getQueryParameter("duration"));
                    String folderId = StringUtil.isEmpty(uri.getQueryParameter("assembleId")) || uri.getQueryParameter("assembleId").equals("false") ? null : uri.getQueryParameter("assembleId");
                    String vvideoId = uri.getQueryParameter("vvideoId");
                    // Any link of type 4 must carry vvideoId, whatever its action. Action 101 uses
                    // that value as the video source.
                    if (TextUtils.isEmpty(vvideoId) && interactionType == 4) {
                        InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                        finish();
                        return;
                    }
                    String title = uri.getQueryParameter("title");
                    // Set before dispatching; only the default branch resets it to false, so every
                    // matched action leaves it true.
                    VivaApplication.config.isFromH5Link = true;
                    switch (action) {
                        case 104:
                            ReflashListActivity.invoke(context,ReflashListActivity.TYPE_TOPIC,String.valueOf(id),false,title);
                            break;
                        case 102:
                            PictureActivity.invoke(context, id + "", String.valueOf(interactionType), true, "", null, false, "1");
                            break;
                        //文章新闻
                        case 101:
                            // Type 4 opens the article with a VivaVideo built from the link's
                            // title, vvideoId and formatted duration plus a fixed cover. Other
                            // types open the article without a video.
                            if (interactionType == 4) {
                                VivaVideo vivaVideo = new VivaVideo();
                                vivaVideo.videoTitle = title;
                                // 默认封面
                                vivaVideo.videoCoverUrl = "http://static.example/pmsV5/communityBackgrounds/upload/file/20150818/ec6421c2-6b0e-467f-a12b-6df5d90e0f31.jpg";
                                vivaVideo.videoSource = vvideoId;
                                vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(duration);
                                ArticleActivity.invoke(context, id + "", 4, false, "", "419280", vivaVideo, "", false, null, false, "");
                            } else {
                                ArticleActivity.invoke(context, id + "", interactionType, false, "", "419280", null, "", "");
                            }
                            break;
                        // 直播详情
                        case 115:
                            // The live detail screen opens only when the network is connected;
                            // otherwise a toast is shown and the fallback screen opens.
                            if (NetworkUtil.isNetConnected(context)) {
                                LiveDetailActivity.invoke(context, id + "", interactionType, "18", null, null);
                            } else {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                                InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                                finish();
                            }
                            break;
                        case 107:
                            // The long id is cast to int here and in cases 106 and 108, so values
                            // beyond int range wrap.
                            PersonalHomePageActivity.invoke(context, (int) id, 20);
                            break;
                        case 106:
                            PersonalHomePageActivity.invoke(context, (int) id, 2, Login.getLoginId(context), 2);
                            break;
                        case 108:
                            InterestActivity.invoke(context, (int) id, 1, Login.getLoginId(context), 108, "");
                            break;
                        case 120:
                            // folderId is null when assembleId is missing or "false".
                            RecordSetActivity.invoke(context,folderId,interactionType,String.valueOf(id),true);
                            break;
                        // 主题详情
                        case 112:
                            // Topic details travel in a Bundle, with the logged-in user's id as
                            // createdId and an empty article URL.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", interactionType);
                            bundle.putString("title", title);
                            bundle.putString("topicId", id + "");
                            bundle.putString("createdId", Login.getLoginId(H5LinkJumpActivity.this) + "");
                            bundle.putString("topicArticleUrl", "");
                            TopicContentActivity.invoke(context, bundle, 0);
                            break;
                        default://其他
                            InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
                            VivaApplication.config.isFromH5Link = false;
                            break;
                    }
                }
            }

        } else {
            // A link with no data URI goes straight to the fallback screen.
            InterestPageFragmentActivity.invokeFromHtml(H5LinkJumpActivity.this);
        }
        // Every path ends here, so this activity never stays open. Early-return branches have
        // already called finish themselves.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the id after super.finish() leaves no recorded id on this instance once it
        // closes.
        mH5OpenAppDataId = null;
    }
}
