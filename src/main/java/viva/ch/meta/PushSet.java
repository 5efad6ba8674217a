/*
 * Singleton that checks a comma-separated tag string and hands the resulting tag set to JPush
 * through a Handler. If the JPush callback reports a timeout and the device is online, it posts
 * the same tags again after 60 seconds. The context stored by the most recent setTags call is
 * shared by the handler and the callback.
 */
package viva.ch.meta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

import viva.ch.util.JPushUtil;
import viva.ch.util.Log;

/*
 *  通过该类完成jpush-tags的超时处理
 *  
 */
public class PushSet {
    private static final String TAG = "PushSet";
    /**
     * Matching this value changes only the log text; the string is still split and sent as tags
     * like any other.
     */
    String ONLY_TEST_CHANNELS = "CSTSA2480800100";                  //锁定此渠道包为只供测试使用
    private static final int MSG_SET_TAGS = 1002;
    private Context context;
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_TIMEOUT = 6002;
    private static PushSet instance = new PushSet();
    
    public static PushSet getInstance(){
    	return instance;
    }
    /**
     * tagStr must be non-null, because equals runs before the emptiness check. One invalid tag
     * aborts the whole call and no tags are sent. Duplicates collapse in the LinkedHashSet, which
     * keeps first-seen order; for example, 'a,b,a' sends {a, b}.
     */
    public void setTags(Context context,String tagStr){
    	this.context=context;
        String logMsg;
        if(tagStr.equals(ONLY_TEST_CHANNELS)){
      	  logMsg = "ONLY_TEST_CHANNELS："+tagStr;
        }else{
        	logMsg="push-tags:"+tagStr;
        }
        Log.d(TAG, logMsg);
        if (TextUtils.isEmpty(tagStr)) {
            Log.d(TAG,  "jpush-tag can't be empty");
            return;
        }
        String[] sArray = tagStr.split(",");

        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
            	String toastmsg="jpush-tag format is wrong:"+sTagItme;
                Log.d(TAG,toastmsg);
                return;
            }
            tagSet.add(sTagItme);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Only code 6002 leads to a retry, and retries keep coming as long as timeouts repeat and the
     * network is up; every other failure code is only logged.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case CODE_SUCCESS:
                Log.i(TAG, "Set tag and alias success");
                break;
            case CODE_TIMEOUT:
                Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                if (JPushUtil.isConnected(context)) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;

            default:
                String logs = "Failed with errorCode = " + code;
                Log.d(TAG, logs);
            }

        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class and
     * builds the singleton, so the JPush calls run on that thread, not on the caller's.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_TAGS:
                Log.d(TAG, "Set tags in handler.");
                if(context != null && (Set<String>) msg.obj != null && mTagsCallback != null)
                	JPushInterface.setTags(context, (Set<String>) msg.obj, mTagsCallback);
                break;

            default:
                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    
}
