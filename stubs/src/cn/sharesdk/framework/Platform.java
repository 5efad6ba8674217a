/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves. A sign-in and
 * share service: every share and every authorization is answered, on the main thread, as one the
 * user cancelled (PlatformActionListener.onCancel). Nothing leaves the device.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    /** The fields of one share. */
    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setSite(String site) {
            mParams.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }
    }

    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSSODisabled;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disabled) {
        mSSODisabled = disabled;
    }

    /** Nothing is ever authorized here. */
    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    /** The client app counts as present, so that sign-in goes on to authorize() and its answer. */
    public boolean isClientValid() {
        return true;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void authorize() {
        cancelled(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        cancelled(ACTION_SHARE);
    }

    private void cancelled(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCancel(Platform.this, action);
                }
            }
        });
    }

    @Override
    public String toString() {
        return getName();
    }
}
