/*
 * Runs the topic submission on a new thread and reports a single integer to the handler. submit
 * uploads each existing file in picList as a raw octet-stream body and collects the returned
 * addresses. It stops with 404 at the first failed upload, so no topic is submitted with images
 * missing. It then posts a URL-encoded form to the submit endpoint and maps the JSON code field to
 * the result.
 */
package viva.ch.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import viva.ch.bean.TopicBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkManager;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;

/**
 * 提交话题：先在后台线程里把话题的本地图片逐张上传（URL_UPLOAD_PIC），再把标题、内容、
 * 图片地址等提交为新话题（isNewTopic）或修改 topicId 对应的话题。
 * 结果发给 handler：200 成功，-1605 被禁言，404 失败.
 */
public class UploadImgUtils {

    private static final String TAG = "UploadImgUtils";

    /** 提交话题（新建，或带 topicid 时修改）. */
    public static final String URL_TOPIC_SUBMIT = HttpHelper.URL_PREFIX + "/topic/submit";

    /** 禁言. */
    private static final int CODE_BANNED = -1605;

    private Context mContext;
    private Handler mHandler;
    private TopicBean mBean;
    private boolean mIsNewTopic;

    public UploadImgUtils(Context context, Handler handler, TopicBean bean, boolean isNewTopic) {
        // Keeps only the application context, so the upload thread holds no Activity.
        mContext = context.getApplicationContext();
        mHandler = handler;
        mBean = bean;
        mIsNewTopic = isNewTopic;
    }

    public void uploadImg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what = submit();
                if (mHandler != null) {
                    // The result travels as msg.what; the handler handles it on its own looper's
                    // thread.
                    mHandler.sendEmptyMessage(what);
                }
            }
        }).start();
    }

    /** 上传图片并提交话题，返回发给 handler 的结果. */
    private int submit() {
        ArrayList<String> urls = new ArrayList<String>();
        if (mBean.picList != null) {
            for (String path : mBean.picList) {
                File file = new File(path);
                // Paths that do not name an existing regular file are skipped without failing the
                // submit.
                if (!file.isFile()) {
                    continue;
                }
                String url = upload(file);
                if (url == null) {
                    return 404;
                }
                urls.add(url);
            }
        }
        StringBuilder params = new StringBuilder();
        append(params, "title", mBean.title);
        append(params, "content", mBean.content);
        append(params, "isAnonymous", String.valueOf(mBean.permissionState));
        append(params, "type", String.valueOf(mBean.type));
        // With no uploaded images this joins to an empty string, so the form still carries
        // "imgs=".
        append(params, "imgs", TextUtils.join(",", urls));
        if (!mIsNewTopic) {
            // Only an edit sends topicid; append drops any of these fields whose value is null.
            append(params, "topicid", mBean.topicId);
        }
        append(params, "objId", mBean.objId);
        append(params, "objAction", mBean.objAction);
        append(params, "accessId", mBean.accessId);
        VivaHttpRequest req = new VivaHttpRequest(URL_TOPIC_SUBMIT + HttpReq.buildPublicParams(mContext, null, false),
                VivaHttpRequest.POST);
        req.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            // substring(1) drops the '&' that append writes before every pair, e.g.
            // "&title=a&type=1" becomes "title=a&type=1"; params is never empty here, because
            // imgs, type and isAnonymous are always appended.
            req.setBody(params.substring(1).getBytes(VivaHttpRequest.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            return 404;
        }
        JSONObject answer = answer(NetworkManager.execute(mContext, req, null));
        if (answer == null) {
            return 404;
        }
        // A missing code reads as -1 and counts as failure.
        int code = answer.optInt("code", -1);
        if (code == 0) {
            return 200;
        }
        // Only the banned code is passed through; every other nonzero code becomes 404.
        return code == CODE_BANNED ? CODE_BANNED : 404;
    }

    /** 上传一张图片，返回它在服务器上的地址；失败返回 null. */
    private String upload(File file) {
        byte[] data = read(file);
        if (data == null) {
            return null;
        }
        // The image bytes go in the body; only the file name, percent-encoded, travels as the img1
        // query parameter.
        String url = HttpHelper.URL_UPLOAD_PIC + HttpReq.buildPublicParams(mContext, null, false) + "&img1="
                + Uri.encode(file.getName());
        VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.POST);
        req.addHeader("Content-Type", "application/octet-stream");
        req.setBody(data);
        JSONObject answer = answer(NetworkManager.execute(mContext, req, null));
        if (answer == null || answer.optInt("code", -1) != 0) {
            return null;
        }
        JSONArray d = answer.optJSONArray("data");
        // Only the first address in data is used; optString gives an empty string for a missing
        // entry, and that becomes null.
        String imgUrl = d != null ? d.optString(0) : null;
        return TextUtils.isEmpty(imgUrl) ? null : imgUrl;
    }

    private static JSONObject answer(VivaHttpResponse response) {
        // A null response, any HTTP status other than 200 or a missing body counts as failure
        // before any parsing.
        if (response == null || response.getResponseCode() != 200 || response.getBytes() == null) {
            return null;
        }
        try {
            // Malformed JSON throws, is logged and gives null, the same as a network failure.
            return new JSONObject(new String(response.getBytes(), VivaHttpRequest.CHARSET_UTF8));
        } catch (Exception e) {
            Log.w(TAG, "answer: " + e.getMessage());
            return null;
        }
    }

    private static byte[] read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path; a failing close is ignored because the read has
            // already finished or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void append(StringBuilder sb, String name, String value) {
        // A null value leaves the field out of the form entirely, while an empty string still
        // sends "name=".
        if (value == null) {
            return;
        }
        try {
            sb.append('&').append(name).append('=').append(URLEncoder.encode(value, VivaHttpRequest.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this unencoded fallback is not reached in practice.
            sb.append('&').append(name).append('=').append(value);
        }
    }
}
