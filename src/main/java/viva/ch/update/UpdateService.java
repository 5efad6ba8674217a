/*
 * Downloads an APK from the URL in the intent, then opens the system install screen for it.
 * IntentService handles one intent at a time on a worker thread, so the blocking download runs off
 * the main thread and later requests wait in line. A single ongoing notification shows progress in
 * 5% steps. On failure it becomes a dismissible failure notice plus a toast. On success the notice
 * is cancelled, the file is kept in lastFile, and the installer receives a FileProvider URI. Bytes
 * go to a .tmp file that takes the final name only after the stream has ended.
 */
package viva.ch.update;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viva.ch.R;
import viva.ch.widget.ToastUtils;

/**
 * 下载新版本安装包：通知栏显示进度，下完后打开系统的安装界面。
 * 文件存在应用自己的 update 目录，名字取地址的最后一段。
 */
public class UpdateService extends IntentService {

    public static final String EXTRA_URL = "url";
    /**
     * Authority given to FileProvider.getUriForFile, which throws if the file lies outside the
     * paths that provider is configured to share.
     */
    public static final String FILE_PROVIDER = "viva.ch.update.fileprovider";
    private static final String CHANNEL_ID = "viva_update";
    private static final int NOTIFY_ID = 0x7570;

    /** 最近一次下载成功的文件（没有时为 null） */
    public static File lastFile;

    public UpdateService() {
        super("UpdateService");
    }

    public static void startService(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing url ends the work before any notification is shown.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (url == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; low importance keeps the repeated progress updates
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setProgress(100, 0, false);
        nm.notify(NOTIFY_ID, builder.build());

        File file = download(url, nm, builder);
        // Clearing ongoing and the progress bar lets the failure notice be swiped away.
        builder.setOngoing(false).setProgress(0, 0, false);
        if (file == null) {
            builder.setContentText(getString(R.string.update_fail));
            nm.notify(NOTIFY_ID, builder.build());
            ToastUtils.instance().showTextToast(R.string.update_fail);
            return;
        }
        lastFile = file;
        nm.cancel(NOTIFY_ID);
        install(file);
    }

    private File download(String url, NotificationManager nm, NotificationCompat.Builder builder) {
        // The external files dir can be null when shared storage is unavailable, in which case
        // internal storage is used.
        File dir = getExternalFilesDir(null);
        dir = new File(dir != null ? dir : getFilesDir(), "update");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null ? "update.apk" : name);
        File part = new File(dir, file.getName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Returns -1 when the server sends no length; progress then stays at 0 until the end.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // For total 20,000,000 and done 3,000,000 this gives 15. Doing the math in
                    // long keeps done * 100 from overflowing an int.
                    int percent = (int) (done * 100 / total);
                    // 每多 5% 才更新一次通知
                    if (percent - lastPercent >= 5) {
                        // Steps are measured from the last shown value: if one read moves from 4%
                        // to 11%, 11 is shown and the next update waits for 16.
                        lastPercent = percent;
                        builder.setProgress(100, percent, false).setContentText(percent + "%");
                        nm.notify(NOTIFY_ID, builder.build());
                    }
                }
            }
            // Closed before renaming so all bytes are on disk; nulling it keeps the finally block
            // from closing it again.
            out.close();
            out = null;
            if (file.exists()) {
                // An older file with the same name is removed so the rename can take its place.
                file.delete();
            }
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // After success the part file has been renamed away, so this only removes what a
            // failed or interrupted download left behind.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A new task is needed to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER, file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
