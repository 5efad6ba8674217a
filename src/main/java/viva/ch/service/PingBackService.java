/*
 * Uploads each file in the pingback directory to the server's ping_back.jsp endpoint, one at a
 * time, on the IntentService worker thread. A file is deleted only after its post returns a
 * non-null response, so failed files stay for the next start.
 */
package viva.ch.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import viva.ch.app.VivaApplication;
import viva.ch.network.NetworkUtil;
import viva.ch.util.FileUtil;

public class PingBackService extends IntentService
{
  private static final String SERVICE_NAME = "ping-back";

  public PingBackService()
  {
    super("ping-back");
  }

  private boolean commitFile(File file)
  {
    // Any non-null response from NetworkUtil.postFile counts as delivered, whatever its content.
    return postPingBackFile(file) != null;
  }

  public static String postPingBackFile(File file)
  {
    return NetworkUtil.postFile(VivaApplication.SERVER + "/log/interface/ping_back.jsp", file);
  }

  protected void onHandleIntent(Intent intent)
  {
    File pingBackDir = FileUtil.instance().getPingBackDir();
    if ((pingBackDir != null) && (pingBackDir.exists()) && (pingBackDir.isDirectory()))
    {
      File[] files = pingBackDir.listFiles();
      if (files != null)
      {
        for (File file : files)
        {
          if (commitFile(file))
            file.delete();
        }
      }
    }
  }
}
