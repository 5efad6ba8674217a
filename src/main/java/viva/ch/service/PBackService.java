/*
 * Collects pingback records from other components, batches them, and writes each batch as a gzip
 * file for upload. addRecord starts the service with one record; onStartCommand parses it into
 * RecordPull's JSON array. Once 100 records are held, or the application's first-home-page flag is
 * set, packRecord turns the array into a string batch and hands a copy of the pending batches to
 * PBackPacker. PBackPacker writes each batch with a device header on a background thread, then
 * starts PingBackService to send the files. onDestroy packs whatever is still held.
 */
package viva.ch.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.util.DeviceUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.NetHelper;

public class PBackService extends Service
{
  private static final String KEY_RECORD = "record";

  /**
   * This is the batch size; onStartCommand compares against the same value, 100, written as a
   * literal.
   */
  private static final int MAX_RECORD = 100;

  private RecordPull mRecord;

  /**
   * Empty or null records return before any service start; otherwise each call delivers exactly
   * one record to onStartCommand.
   */
  public static void addRecord(Context context, String record)
  {
    if (TextUtils.isEmpty(record))
      return;
    Intent intent = new Intent(context, PBackService.class);
    intent.putExtra("record", record);
    context.startService(intent);
  }

  public static void stop(Context context)
  {
    context.stopService(new Intent(context, PBackService.class));
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    this.mRecord = new RecordPull();
  }

  public void onDestroy()
  {
    super.onDestroy();
    // Packing here writes records held since the last batch even though the service is stopping.
    packRecord();
    this.mRecord = null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String record = intent.getStringExtra("record");
      if (!TextUtils.isEmpty(record))
        this.mRecord.add(record);
      // With the limit at 100, the 100th parsed record triggers a batch; records that
      // RecordPull.add rejects don't count toward it.
      if ((this.mRecord.getCount() >= 100) || (VivaApplication.getInstance().isFirstStartHomePage))
        packRecord();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private void packRecord()
  {
    // pack always appends one string, even an empty array, so the list holds at least this batch
    // when the size check runs.
    this.mRecord.pack();
    if ((this.mRecord.list != null) && (this.mRecord.list.size() > 0))
    {
      // The background task gets a copy of the list and removes entries from it as it writes
      // them.
      List<String> batches = new ArrayList<String>(this.mRecord.list);
      this.mRecord.list.clear();
      new PBackPacker().execute(new List[] { batches });
      // Clearing the flag means later start commands force no batch until something sets it again.
      VivaApplication.getInstance().isFirstStartHomePage = false;
    }
  }

  /**
   * Holds parsed records in a JSON array and packed batch strings in list; the service calls it
   * only from its lifecycle callbacks.
   */
  static final class RecordPull
  {
    private int mCount = 0;
    private JSONArray mJSONArray = new JSONArray();
    List<String> list = new ArrayList<String>();

    public RecordPull()
    {
    }

    public void add(String record)
    {
      // 含有 011100007 的记录直接丢弃, 不写入文件
      if (record.contains("011100007"))
        return;
      try
      {
        // A record that is not a valid JSON object throws here and is skipped without incrementing
        // mCount.
        this.mJSONArray.put(new JSONObject(record));
        this.mCount = (1 + this.mCount);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    public int getCount()
    {
      return this.mCount;
    }

    /**
     * Serializes the held records into one JSON array string, appends it to list, and starts a
     * fresh array with the count at zero.
     */
    public void pack()
    {
      String records = this.mJSONArray.toString();
      this.list.add(records);
      this.mJSONArray = null;
      this.mJSONArray = new JSONArray();
      this.mCount = 0;
    }
  }

  class PBackPacker extends AsyncTask<List<String>, Void, Void>
  {
    PBackPacker()
    {
    }

    /**
     * Works through lists[0] from the front and removes each batch after its write attempt. A
     * batch whose JSON fails to build or whose file fails to write is therefore dropped, not
     * retried.
     */
    protected Void doInBackground(List<String>[] lists)
    {
      while (true)
      {
        if (lists[0].size() <= 0)
          return null;
        String json = genJSON(lists[0].get(0));
        Log.d("pingback", json);
        if (!TextUtils.isEmpty(json))
        {
          // Files are named by the write time in milliseconds, moved past any name already in use.
          long time = System.currentTimeMillis();
          File file = new File(FileUtil.instance().getPingBackDir(), time + ".gzip");
          // If the name for time t exists, t+1, t+2 and so on are tried, so two batches written in
          // the same millisecond get separate files.
          while (file.exists())
          {
            time++;
            file = new File(FileUtil.instance().getPingBackDir(), time + ".gzip");
          }
          GZIPOutputStream stream = null;
          try
          {
            stream = new GZIPOutputStream(new FileOutputStream(file));
            // getBytes uses the platform default charset, and the whole document goes through the
            // gzip stream into the file.
            stream.write(json.getBytes());
            stream.flush();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          finally
          {
            if (stream != null)
            {
              try
              {
                stream.close();
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }
          }
        }
        if ((lists != null) && (lists[0] != null) && (lists[0].size() > 0))
          lists[0].remove(0);
        if (lists[0].size() == 0)
          return null;
      }
    }

    /**
     * Starting PingBackService after each run sends the new files together with any left by
     * earlier failed uploads.
     */
    protected void onPostExecute(Void result)
    {
      Intent intent = new Intent(PBackService.this, PingBackService.class);
      PBackService.this.startService(intent);
    }

    /**
     * Wraps a batch as an object with "header" and "records". It returns null if the batch isn't a
     * JSON array, and the caller treats null as nothing to write.
     */
    String genJSON(String records)
    {
      JSONObject object = new JSONObject();
      try
      {
        object.put("header", genHeader());
        object.put("records", new JSONArray(records));
        return object.toString();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * A JSONException stops filling at the failing key, and the header is returned with only the
     * keys put so far.
     */
    JSONObject genHeader()
    {
      JSONObject object = new JSONObject();
      try
      {
        object.put("h1", VivaApplication.sChannel);
        object.put("h2", Build.MODEL);
        DisplayMetrics displayMetrics = PBackService.this.getResources().getDisplayMetrics();
        // The screen value is width x height x density; for example 1080, 1920 and 3.0 give
        // "1080x1920x3.0".
        String screen = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + "x" + displayMetrics.density;
        object.put("h3", screen);
        object.put("h4", Build.VERSION.RELEASE);
        object.put("h5", VivaApplication.sVersion);
        object.put("h8", "android");
        object.put("h7", Login.getLoginId(PBackService.this));
        object.put("h9", DeviceUtil.getIMEI(PBackService.this));
        object.put("h10", "03");
        object.put("h11", NetHelper.getNetType(PBackService.this));
        object.put("h12", VivaApplication.getInstance().getTitude() + "," + VivaApplication.getInstance().getGitude());
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      return object;
    }
  }
}
