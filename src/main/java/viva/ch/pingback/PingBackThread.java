/*
 * As a Handler.Callback on a HandlerThread, turns message codes into ping-back records: what 2, 3
 * and 4 each build a PingBackBean with fixed codes and pass it with the stored context to
 * PingBackUtil.JsonToString, and other codes are ignored.
 */
package viva.ch.pingback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class PingBackThread extends HandlerThread implements Handler.Callback {


    private Context context;

    public PingBackThread(String name, Context c) {
        super(name);
        context = c;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            	PingBackBean pingBackBean2= new PingBackBean("011080001", "01108", "01108", "01108");
                PingBackUtil.JsonToString(pingBackBean2,context);
                break;

            case 3:
            	PingBackBean pingBackBean3 = new PingBackBean("011080004", "01108", "01108", "01107");
                PingBackUtil.JsonToString(pingBackBean3, context);
                break;

            case 4:

                // For what 4, obj must be the event name String; arg1 and arg2 are joined as the
                // tag, e.g. arg1 3 and arg2 7 give "3_7".
                String eventName = (String) msg.obj;
                int eventOne = msg.arg1;
                int eventSec = msg.arg2;
                PingBackBean pingBackBean4 = new PingBackBean("011080005", "01108", "01108", "01107");
                PingBackExtra jsonBeanExtra = new PingBackExtra();
                jsonBeanExtra.setMap(PingBackExtra.EVENTNAME, eventName);
                jsonBeanExtra.setMap(PingBackExtra.TAGID, String.valueOf(eventOne) + "_" +eventSec);
                pingBackBean4.setJsonBeanExtra(jsonBeanExtra);
                PingBackUtil.JsonToString(pingBackBean4,context);
                break;
            default:
                break;
        }
        // Returning false leaves the message unclaimed, so a Handler given this callback also runs
        // its own handleMessage.
        return false;
    }
}
