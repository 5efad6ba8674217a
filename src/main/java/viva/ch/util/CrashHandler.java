/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes each crash as a text
 * log on external storage, then passes the crash on to whatever handler was installed before. On
 * the next init, a non-empty log from an earlier crash is read and posted to the server on a
 * background thread with device and login query parameters, and the file is then deleted. init
 * must run first, because the crash and upload paths read the context it stores. Device details
 * gathered at crash time go into a shared map that later crashes overwrite key by key.
 */
package viva.ch.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    public static final String LOGFILENAME = "crash-viva.log";

    /**
     * Handler that was in place when init ran; may be null, in which case uncaughtException ends
     * after saving the log.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    // 单例
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * Null until init runs; collectDeviceInfo, buildPublicParams and HttpReq all depend on it.
     */
    private Context mContext;
    // 存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();
    // 时间格式
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 设置为默认处理器，并上传上次保存的崩溃日志
     */
    public void init(Context context) {
        mContext = context;
        // 获取系统默认的UncaughtExceptionHandler
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The file is read on the calling thread, but the post and delete run on a new thread so
        // init does not wait; any failure is printed and ignored, and this handler stays
        // installed.
        try {
            final String exception = readException();
            if (exception != null && !"".equals(exception)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sendException(exception);

                            // Deletion is reached only if sendException returns without throwing,
                            // so a failed post keeps the log for the next start.
                            deleteFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当未捕获异常时，该函数会被调用
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 处理异常
        handleException(ex);
        // 系统提供的处理方式
        if (mDefaultHandler != null) {
            // Runs after the log is written so the earlier handler's behaviour still follows once
            // the crash is recorded.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public String buildPublicParams() {
        return this.buildPublicParams(null);
    }

    /**
     * Appends platform, version, channel, device id and location; a null model adds login id and
     * session id. A model adds sign=15 and a type: when its type is -1 and it has no share id, the
     * type comes from the stored user for the login id and is written back into the model, with
     * the share id sent as uid only for types 2 to 5 and type=1 otherwise. Values are appended
     * without URL encoding.
     */
    private String buildPublicParams(AuthorizeModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append("platform=android");
        sb.append("&installversion=").append(VivaApplication.sVersion);
        sb.append("&channelno=").append(VivaApplication.sChannel);
        sb.append("&mid=").append(DeviceUtil.getIMEI(mContext));
        double attitute = VivaApplication.getInstance().getTitude();
        double gitude = VivaApplication.getInstance().getGitude();
        sb.append("&latlng=").append(attitute).append(",").append(gitude);

        if (model == null) {
            sb.append("&uid=").append(Login.getLoginId(mContext));
            sb.append("&sid=").append(Login.getSessionId(mContext));
        } else {
            sb.append("&sign=").append(15);
            if (model.getType() == -1 && model.getShare_id() == null) {
                UserInfoModel user = DAOFactory.getUserDAO().getUser(Login
                        .getLoginId(mContext));
                int type = user.getUser_type();
                model.setType(type);
                if (type == 3 || type == 2 || type == 4 || type == 5) {
                    sb.append("&uid=").append(user.getShare_id());
                    sb.append("&").append("type=").append(user.getUser_type());
                } else {
                    sb.append("&").append("type=").append(1);
                }
            } else {
                sb.append("&type=").append(model.getType());
                if (model.getShare_id() != null) {
                    sb.append("&uid=").append(model.getShare_id());
                }
            }
        }

        return sb.toString();
    }

    /**
     * The crash text goes in the body as a UTF-8 form-encoded data field, with the public
     * parameters appended straight onto the endpoint URL; if UTF-8 were unsupported, the raw text
     * is sent instead.
     */
    public void sendException(String str) {
        String url = HttpHelper.URL_SENDEXCEPTION;
        String postParam = buildPublicParams();
        String data;
        try {
            data = "data=" + URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = "data=" + str;
        }
        HttpReq httpReq = new HttpReq(mContext);

        httpReq.getPostResult(url + postParam, data, false);
    }

    /**
     * 自定义错误处理，收集错误信息并保存到文件.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // A null throwable returns false and leaves the log alone; device info is collected before
        // writing because the file content is built from the map.
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo(mContext);
        // 保存日志文件
        saveCrashInfo2File(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        // Version info is best effort: a missing package only logs a warning, and the Build fields
        // are still collected.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "an error occured when collect package info", e);
        }
        // get(null) reads the static fields of Build; a field whose value is null or unreadable
        // throws inside the loop and is logged and skipped, leaving the rest in the map.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.w(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到外存文件
     *
     * @return 返回外存文件名
     */
    private String saveCrashInfo2File(Throwable ex) {
        // Entries come out in HashMap order, one key=value line each, before the stack trace.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the full trace, each cause in the chain is printed again with its own trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            String state = Environment.getExternalStorageState();
            // When storage is not mounted nothing is written, yet the file name is still returned.
            if (state.equals(Environment.MEDIA_MOUNTED)) {

                File dir = new File(Environment.getExternalStorageDirectory(),
                        "viva5/crash");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File files = new File(dir, LOGFILENAME);
                if (files.exists()) {
                    files.createNewFile();
                }
                // 将错误信息写入文件
                FileOutputStream fos = new FileOutputStream(files);
                // The stream is opened without append, so only the latest crash is kept; getBytes
                // uses the platform default charset.
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return LOGFILENAME;
        } catch (Exception e) {
            // Failures are only logged and null is returned, so uncaughtException still reaches
            // the earlier handler.
            Log.w(TAG, "an error occured while writing file...::"
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the whole log with each line ended by \r\n, or null when storage is unmounted or no
     * file exists; an empty file gives an empty string, which init treats like null. IOException
     * propagates to init, which prints it.
     */
    private String readException() throws IOException {
        String str = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    "viva5/crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, LOGFILENAME);

            if (file.exists()) {
                file.createNewFile();
            }

            if (file.exists()) {
                FileReader fReader = new FileReader(file);

                BufferedReader bReader = new BufferedReader(fReader);

                try {
                    StringBuffer sb = new StringBuffer();
                    while ((str = bReader.readLine()) != null) {
                        sb.append(str);
                        sb.append("\r\n");
                    }

                    return sb.toString();
                } finally {
                    bReader.close();
                }
            }

        }

        return null;
    }

    /**
     * The result of delete is not checked; a file that stays in place is read and sent again on
     * the next init.
     */
    private void deleteFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "viva5/crash");
        File files = new File(dir, LOGFILENAME);

        if (files.exists()) {
            files.createNewFile();
        }
        files.delete();
    }
}
