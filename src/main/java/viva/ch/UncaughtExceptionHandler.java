/*
 * Installs itself as the process-wide uncaught-exception handler, writes each crash report to a
 * log file on external storage, and uploads any saved report the next time it is constructed. On a
 * crash, uncaughtException calls handleException. That method fills infos with the app version and
 * Build fields, appends them plus the stack trace to viva5/crash/crash-viva.log, then sends the
 * user to the home screen and kills the process. Writes append, so reports build up in that file.
 * The file is deleted only after the server answers with code 0, so a failed upload is tried again
 * on the next start.
 */
package viva.ch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.GetRandomCode;
import viva.ch.util.Log;
import viva.ch.util.StringUtil;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

    public static final String TAG = "CrashHandler";
    /** 系统默认的异常处理（默认情况下，系统会终止当前的异常程序） */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Name of the single crash log under viva5/crash in external storage; saveCrashInfo2File,
     * readException and deleteFile each build the same path from it.
     */
    public static final String LOGFILENAME ="crash-viva.log";
    /** 程序的Context对象 */
    Context context;
    /** 使用Map来保存设备的信息 */
    private Map<String, String> infos = new HashMap<String, String>();


    /**
     * Constructing an instance both installs it and starts the upload of any pending report; a
     * second instance would capture the first one as its default handler.
     */
    public UncaughtExceptionHandler(Context context) {
        super();
        this.context=context;
        // The previous default must be read before setDefaultUncaughtExceptionHandler replaces it,
        // otherwise mDefaultHandler would point at this object and the delegation in
        // uncaughtException would call itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Runs at construction, so a report left by an earlier crash is sent once the app is
        // running again.
        checkLogCommitToServer();
    }

    /**
     * 检测是否有错误日志需要提交到服务器
     */
    private void checkLogCommitToServer() {
        // The read-and-upload work is handed to AppUtil.startUnImportTask as a Runnable; any
        // exception from reading or sending is caught and logged inside it.
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String exceptionKey = readException();
                    // Only non-empty file contents are uploaded; a null from readException
                    // (storage not mounted or no file) also ends in the else branch.
                    if(!StringUtil.isEmpty(exceptionKey)){
                        sendException(exceptionKey);
                    }else{
                        Log.d("error_viva", "本地日志为空,十秒钟已经崩溃了两次不进行记录日志,只进行退出客户端操作");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("error_viva", "读取本地日志异常。捕捉到异常崩溃，只进行退出操作");
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if("release_edition".equals("release_edition")){
            handleException(ex);
            if (mDefaultHandler != null) {
                //交给系统默认的异常处理器处理
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }else{
            ex.printStackTrace();
        }
    }

    /**
     * Uploads errorInfo as a form-encoded POST to the exception endpoint and, on success, records
     * a pingback and removes the local log; on any other response nothing is deleted.
     */
    public void sendException(String errorInfo){
        GetRandomCode getRandomCode=new GetRandomCode();
        // The error code is derived from the stored error-back count plus one; the same code goes
        // into both the post body and the pingback extra.
        String errorCode=getRandomCode.createCode(VivaApplication.config.getErrorBackCount()+1L);
        // The public query string from buildPublicParams is appended directly to the endpoint URL.
        String extParams = HttpHelper.URL_SENDEXCEPTION +buildPublicParams();
        String postBody;

        String encodedInfo;
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-text fallback below
            // is not expected to run.
            encodedInfo = URLEncoder.encode(errorInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedInfo = errorInfo;
        }
        // Example: errorInfo "a=b c" with code X gives data=a%3Db+c&errorCode=X; encoding keeps
        // any '&' or '=' in the stack trace from splitting the form fields.
        postBody="data="+encodedInfo+"&errorCode="+errorCode;
        JSONObject object = new HttpReq(context).getPostResult(extParams, postBody,false);

        // Success requires a non-null response with a code field equal to 0; a missing field or a
        // null result leaves the file in place for the next attempt.
        if(object != null && object.has("code") && object.optInt("code") == 0) {
            PingBackBean bean = new PingBackBean("00010007", "", "", "");
            PingBackExtra beanExtra = new PingBackExtra();
            beanExtra.setMap("e84", errorCode);
            bean.setJsonBeanExtra(beanExtra);
            PingBackUtil.JsonToString(bean, context);

            try {
                // An IOException here is only printed, so a log that cannot be deleted is sent
                // again on the next start.
                deleteFile();
                Log.d("error_viva", "sendException-to-server");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件后退出程序.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // A null throwable writes nothing and does not exit; uncaughtException then goes straight
        // on to the default handler.
        if (ex == null) {
            return false;
        }
        //收集设备参数信息
        collectDeviceInfo(context);
        //保存日志文件
        saveCrashInfo2File(ex);
        Log.d("error_viva","saveCrashInfo2File");
        //退出程序
        exit(true);
        return true;

    }

    /**
     * 删除本地崩溃日志
     * @throws IOException
     */
    private void deleteFile() throws IOException {
        Log.d("error_viva","deleteFile");
        File homeDirectory = new File(Environment.getExternalStorageDirectory(),"viva5/crash");
        File file = new File(homeDirectory,LOGFILENAME);
        if(file.exists()){
            file.createNewFile();
        }
        file.delete();
        Log.d("error_viva","deleteFile_finish");
    }

    //奔溃时退出app
    private synchronized void exit(boolean b) {
        Log.d("error_viva", "退出");
        // Starting the home activity needs FLAG_ACTIVITY_NEW_TASK when the context is not an
        // Activity; it moves the user out of the app before the process is killed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /** 构建公共请求参数 */
    public String buildPublicParams() {
        // The public entry passes null, so callers get the uid and sid form of the parameters.
        return buildPublicParams(null);
    }

    private String buildPublicParams(AuthorizeModel authorizeModel) {
        // Version and channel are read from manifest meta-data once and cached in static
        // VivaApplication fields; later calls reuse them.
        if (VivaApplication.sVersion == null || VivaApplication.sChannel == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                VivaApplication.sChannel = appInfo.metaData.getString("CHANNEL");
                VivaApplication.sVersion = appInfo.metaData.getString("VERSION");
                VivaApplication.sJPUSH_APPKEY = appInfo.metaData.getString("JPUSH_APPKEY");
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, placeholder channel and version keep the query
                // string fully formed; the push app key is left unchanged.
                VivaApplication.sChannel = "Error001";
                VivaApplication.sVersion = "0.0.0";
                Log.d(TAG, e);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("platform=android");
        sb.append("&installversion=").append(VivaApplication.sVersion);
        sb.append("&channelno=").append(VivaApplication.sChannel);

        sb.append("&mid=").append(DeviceUtil.getIMEI(context));
        double titude = VivaApplication.getInstance().getTitude();
        double gitude = VivaApplication.getInstance().getGitude();
        // Location is sent as latlng=<latitude>,<longitude> using whatever values VivaApplication
        // currently holds.
        sb.append("&latlng=").append(titude).append(",").append(gitude);
        // With no authorization model, the logged-in user's id and session id identify the caller.
        if (authorizeModel == null) {
            sb.append("&uid=").append(Login.getLoginId(context));
            sb.append("&sid=").append(Login.getSessionId(context));
        } else {
            sb.append("&sign=15");
            // Type -1 with no share id means the type is not known yet. It is looked up from the
            // stored user and written back into the model. For user types 2 to 5 the user's share
            // id goes out as uid along with the type. Any other type sends type=1 and no uid.
            if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
                UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                int userType = userInfoModel.getUser_type();
                authorizeModel.setType(userType);
                if (userType == 3 || userType == 2 ||
                        userType == 5 || userType == 4) {
                    sb.append("&uid=").append(userInfoModel.getShare_id());
                    sb.append("&type=").append(userInfoModel.getUser_type());
                } else {
                    sb.append("&type=").append(1);
                }
            } else {
                // A known type is sent as it is, and uid only when a share id is present.
                sb.append("&type=").append(authorizeModel.getType());
                if (authorizeModel.getShare_id() != null) {
                    sb.append("&uid=").append(authorizeModel.getShare_id());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(Throwable throwable) {
        // Report layout: one key=value line per infos entry, in HashMap order, followed by the
        // stack trace text.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again with its own trace
        // until getCause returns null.
        Throwable cause = throwable.getCause();

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            String state=Environment.getExternalStorageState();
            // When external storage is not mounted, nothing is written for this crash.
            if(state.equals(Environment.MEDIA_MOUNTED)){
                File homeDirectory = new File(Environment.getExternalStorageDirectory(),"viva5/crash");
                if(!homeDirectory.exists()){
                    homeDirectory.mkdirs();
                }
                File file = new File(homeDirectory,LOGFILENAME);
                if(file.exists()){
                    file.createNewFile();
                }
                // Opening in append mode adds this crash after any reports not yet uploaded, so
                // one upload can carry several crashes.
                FileOutputStream fos = new FileOutputStream(file,true);
                String logInfo=sb.toString();
                byte[] logBuff=logInfo.getBytes();
                fos.write(logBuff);
                fos.close();
            }
            return LOGFILENAME;
        } catch (Exception e) {
            Log.d(TAG, "an error occured while writing file..." + "::" + e.getMessage());
        }
        return null;
    }

    /**
     * 读取本地崩溃日志
     */
    private String readException() throws IOException {
        // Returns null when storage is not mounted or the file is absent; otherwise it returns the
        // whole file, with each line ending in \r\n whatever the original line breaks were.
        String state=Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            File homeDirectory = new File(Environment.getExternalStorageDirectory(),"viva5/crash");
            if(!homeDirectory.exists()){
                homeDirectory.mkdirs();
            }
            File file = new File(homeDirectory,LOGFILENAME);
            if(file.exists()){
                file.createNewFile();
            }
            if(file.exists()){
                FileReader fileIS = new FileReader(file); //获得一个文件的输入流
                BufferedReader buf = new BufferedReader(fileIS); //读取文件
                StringBuffer sb = new StringBuffer(); //建立一个字符串缓冲区
                String readString = null;
                while ((readString = buf.readLine()) != null) {
                    sb = sb.append(readString);
                    sb.append("\r\n"); //添加换行符
                }
                buf.close();
                return sb.toString();
            }
            return null;
        }
        return null;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // PackageInfo.versionName may be null, so the string "null" is stored instead; put
            // replaces existing keys, so infos holds the latest values on each call.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e);
        }
        // Every declared field of Build is read through reflection with a null receiver; a field
        // that cannot be read or holds null throws, is logged and is skipped without stopping the
        // rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.d(TAG, e);
            }

        }
    }
}
