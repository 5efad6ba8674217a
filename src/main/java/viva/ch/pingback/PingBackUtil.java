/*
 * Serializes a PingBackBean into one flat JSON record and passes it to the shared PingBackData
 * buffer. The bean's four codes and stamp go to b1 to b5, the stored session id to b9, and the
 * extra entries to the b8 object; nothing is recorded when context is null.
 */
package viva.ch.pingback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.util.Log;

public class PingBackUtil {
    
    public static final boolean DEBUG = false;

    private static final String APP_KEY = "pingback";

    public static void JsonToString(PingBackBean actionEntity, Context context) {
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject extra_json = new JSONObject();
            if (context != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                
                // Reads the long stored under "session" in the default shared preferences, or 0
                // when none has been saved.
                long session = sp.getLong("session", 0);
                rootJson.put("b1", actionEntity.getTrace_id());
                rootJson.put("b2", actionEntity.getSource());
                rootJson.put("b3", actionEntity.getCurrent());
                rootJson.put("b4", actionEntity.getTarget());
                rootJson.put("b5", actionEntity.getStamp());
                rootJson.put("b9", session);
                
                if (actionEntity.getJsonBeanExtra() != null) {
                    HashMap<String, Object> extra = actionEntity.getJsonBeanExtra().getExtras();
                    for (Map.Entry<String, Object> entry : extra.entrySet()) {
                        String key = entry.getKey();
                        // setMap only stores String values, so the cast holds for entries added
                        // through it; a null or empty value is written as an empty string.
                        String value = (String) entry.getValue();

                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        }

                        extra_json.put(key, value);
                    }
                    // Consumes the extras: the map is emptied and detached, so passing the same
                    // bean again records an empty b8.
                    extra.clear();
                    actionEntity.setJsonBeanExtra(null);
                }
                rootJson.put("b8", extra_json);
                Log.d(APP_KEY, rootJson.toString());
                PingBackData.instance().addRecord(context, rootJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
