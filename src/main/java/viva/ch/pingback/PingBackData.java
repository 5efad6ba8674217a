/*
 * Buffers ping-back records and turns them into gzip files for PingBackService. addRecord parses
 * each record into the pending batch of a RecordPull. At MAX_RECORD records, or while the
 * application's isFirstStartHomePage flag is set, packRecord seals the batch and hands all sealed
 * batches to a task started through AppUtil.startUnImportTask. That task wraps each batch with the
 * header from genHeader, writes it to its own file named by nextFileName in the ping-back
 * directory, then starts PingBackService.
 */
package viva.ch.pingback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.service.PingBackService;
import viva.ch.util.AppUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.NetHelper;
import viva.ch.util.StringUtil;

public class PingBackData {

    /**
     * Holds the pending records in mJSONArray and the sealed batches, each a JSON array string, in
     * list.
     */
    static final class RecordPull {
        private int mCount = 0;

        private JSONArray mJSONArray = new JSONArray();

        List<String> list = new ArrayList<String>();

        public RecordPull() {
        }


        public void add(String s) {
            // 含有 011100007 的记录不写入文件
            if (s != null && s.contains("011100007")) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(s);
                mJSONArray.put(jo);
                // Only records that parse as JSON objects are counted; others are logged and
                // skipped.
                mCount++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Seals even an empty array, so packing with nothing pending still queues a "[]" batch
         * that becomes a file with no records.
         */
        public void pack() {
            String s = mJSONArray.toString();
            list.add(s);
            mJSONArray = null;
            mJSONArray = new JSONArray();
            mCount = 0;
        }

        public int getCount() {
            return mCount;
        }

    }

    /**
     * Pending count at which addRecord seals a batch: the 100th parsed record triggers packRecord.
     */
    private static final int MAX_RECORD = 100;

    private RecordPull mRecord;

    private static PingBackData pingBackData;


    public static PingBackData instance() {
        if (pingBackData == null) {
            pingBackData = new PingBackData();
        }
        return pingBackData;
    }

    public void addRecord(final Context c, String s) {

        if (StringUtil.isEmpty(s)) {
            return;
        }

        if (mRecord == null) {
            mRecord = new RecordPull();
        }

        if (!StringUtil.isEmpty(s)) {
            mRecord.add(s);
        }
        
        // While isFirstStartHomePage is true, every record is packed alone; packRecord clears the
        // flag after scheduling a write.
        if (mRecord.getCount() >= MAX_RECORD || VivaApplication.getInstance().isFirstStartHomePage) {
            packRecord(c);
        }
    }

    public void clearData(Context context) {
        // Pending records are scheduled for writing before the buffer and the instance are
        // dropped; the next instance() call builds a fresh one.
        packRecord(context);
        mRecord = null;
        pingBackData=null;
    }


    private void packRecord(final Context context) {
        if (mRecord == null) {
            mRecord = new RecordPull();
        }
        mRecord.pack();
        
        if(mRecord.list != null && mRecord.list.size()>0){
            // The task works on a copy of the packed batches; the shared list is emptied here.
            final List<String> list = new ArrayList<String>(mRecord.list);
            mRecord.list.clear();
            AppUtil.startUnImportTask(new Runnable() {
                
                @Override
                public void run() {
                    // Batches go oldest first; each is removed after one attempt whether or not
                    // its write succeeded, so none is retried.
                    while (list.size() > 0) {
                        String records = list.get(0);
                        String json = genJSON(records);

                        Log.d("pingback", json);
                        // genJSON returns null for a batch that is not valid JSON, and such a
                        // batch gets no file.
                        if (!TextUtils.isEmpty(json)) {
                            OutputStream os = null;
                            String filename = nextFileName();
                            File file = new File(FileUtil.instance().getPingBackDir(), filename);
                            try {
                                os = new GZIPOutputStream(new FileOutputStream(file));
                                os.write(json.getBytes());
                                os.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                       
                        if(list != null && list.size()>0){
                            list.remove(0);
                            
                        }
                        if(list.size() == 0){
                            break;
                        }
                        
                    }

                    // Started once per task, after all its batches have been tried, with the
                    // context given to packRecord.
                    Intent intent = new Intent(context,PingBackService.class);
                    context.startService(intent);
                }
            });
            
            VivaApplication.getInstance().isFirstStartHomePage = false;
        }
    }

    private static long sLastFileTime;

    /**
     * Synchronized so concurrent callers get distinct names; when the clock has not advanced, the
     * name is bumped past the last one, e.g. last 1000 and now 1000 gives 1001.gzip.
     */
    private static synchronized String nextFileName() {
        long t = System.currentTimeMillis();
        if (t <= sLastFileTime) {
            t = sLastFileTime + 1;
        }
        sLastFileTime = t;
        return t + ".gzip";
    }

    String genJSON(String records) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("header", genHeader());
            JSONArray recordArray = new JSONArray(records);
            jo.put("records", recordArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo.toString();
    }

    /**
     * On a JSONException, filling stops and the header holds only the keys put so far.
     */
    JSONObject genHeader() {
        JSONObject h = new JSONObject();
        try {
            h.put("h1", VivaApplication.sChannel);
            h.put("h2", android.os.Build.MODEL);
            h.put("h3", VivaApplication.config.getWidth() + "x" + VivaApplication.config.getHeight() + "x" + VivaApplication.config.getDensity());
            h.put("h4", Build.VERSION.RELEASE);
            h.put("h5", VivaApplication.sVersion);
            h.put("h8", "android");
            h.put("h7", Login.getLoginId(VivaApplication.context));
            h.put("h9", DeviceUtil.getIMEI(VivaApplication.context));
            h.put("h10","03");
            h.put("h11", NetHelper.getNetType(VivaApplication.context));
            h.put("h12", VivaApplication.getInstance().getTitude() + "," + VivaApplication.getInstance().getGitude());//经纬度
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return h;
    }
}
