/*
 * Runs magazine downloads as a started service. Callers use startService or startDownload, which
 * pack a type (ADD, START, PAUSE or REMOVE) and a parcelled Download into an Intent, and
 * onStartCommand dispatches on that type. onCreate makes one DownloadTask on a worker pool. The
 * task reports back through its callback to sendDownladMsg, which updates the database, sends a
 * local DOWNLOAD_ACTION broadcast and posts toasts through a main-thread Handler.
 */
package viva.ch.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.ch.R;
import viva.ch.db.DAOFactory;
import viva.ch.db.DownloadDAO;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.CommonUtils;
import viva.ch.widget.ToastUtils;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getName();
    public static final int MSG_WHAT_UPDATE_DB = 339;

    private DownloadTask mDownloadTask;
    ExecutorService mWorkerPool = Executors.newCachedThreadPool();

    public static final String DOWNLOAD_ACTION = "download_action";
    /**
     * Set from the application context on every onStartCommand before dispatch, and read later by
     * the toast and broadcast code.
     */
    private Context context;

    /**
     * 增加下载
     */
    public static final byte ADD = 1;
    /**
     * 继续下载
     */
    public static final byte START = 2;
    /**
     * 暂停下载
     */
    public static final byte PAUSE = 3;
    /**
     * 删除下载
     */
    public static final byte REMOVE = 4;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The task object is assigned here, before any onStartCommand, so command handling always
        // finds it in place.
        startTask();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The fallback 0x7F matches no command, so an Intent without a type does nothing.
        int type = intent.getIntExtra("type", 0x7F);
        Download download = intent.getParcelableExtra("download");
        switch (type) {
            case ADD:
                addDownload2DB_AND_StartDownload(download);
                break;
            case START:
                // Re-queues the download and stores whatever status the caller put into the
                // parcelled copy.
                this.mDownloadTask.addDownloadToStack(download);
                DAOFactory.getDownloadDAO().postUpdateDownload(download.getMagItem().getId(), download.getStatus());
                break;
            case PAUSE:
                // stopDownload first sets the status to STOP unless it is REMOVE, so the update
                // that follows stores the paused state.
                this.stopDownload(download);
                DAOFactory.getDownloadDAO().postUpdateDownload(download.getMagItem().getId(), download.getStatus());
                break;
            case REMOVE:
                this.removeDownloa2DB(intent.getParcelableArrayListExtra("other"));
                break;
            default:
                break;

        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startService(Context context, Download download,
                                    int type, ArrayList<Download> otherList) {
        if (REMOVE != type) {
            CommonUtils.getCommonInstance().countTask(context, CommonUtils.TaskType.task_download);
        }
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra("download", download);
        i.putExtra("type", type);
        i.putParcelableArrayListExtra("other", otherList);
        context.startService(i);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DownloadService.class));
    }

    public static void startDownload(Context context, String id, int type) {
        // Builds a MagazineItem that carries only an id and a vmag type, and issues an ADD for it.
        MagazineItem item = new MagazineItem();
        item.setId(id);
        item.setVmagtype(type);
        startDownload(context, item);
    }

    public static void startDownload(Context context, MagazineItem item) {
        Download download = new Download(item);
        startService(context, download, ADD, null);
    }

    /**
     * 开始下载
     */
    private void startTask() {
        // Only one DownloadTask is made per service instance. The low priority applies to the
        // thread that submits the task; the task itself runs on a pool thread.
        if (null == mDownloadTask) {
            mDownloadTask = new DownloadTask(new DownloadTask.Callback() {
                @Override
                public void onDownloadMsg(Download download, boolean showText) {
                    sendDownladMsg(download, showText);
                }
            });
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mWorkerPool.execute(mDownloadTask);
                }
            };
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * 停止下载
     *
     *
     */
    private void stopDownload(Download download) {

        if (mDownloadTask == null) {
            return;
        }
        // A download already flagged REMOVE keeps that status; any other download becomes STOP.
        if (download.getStatus() != Download.REMOVE) {
            download.setStatus(Download.STOP);
        }
        /**
         * 如果当前下载的是要暂停的则改变当前下载的状态为暂停状态。否则为取消状态。
         */
        if (mDownloadTask.getCurrentDownload() != null
                && download.equals(mDownloadTask.getCurrentDownload())) {
            // The parcelled Download is a different object from the one the task holds. Its status
            // therefore has to be copied onto the running instance to take effect.
            mDownloadTask.getCurrentDownload().setStatus(download.getStatus());
        } else {
            mDownloadTask.removeDownloadInStack(download);
        }

    }

    /**
     * 删除数据库
     */
    private void removeDownloa2DB(final ArrayList<Download> downloadList) {
        // Runs off the calling thread. It drops the listed downloads from the queue (matched by id
        // through equals), stops each one with msgStatus REMOVE and marks it for deletion in the
        // database. A placeholder Download with no item is then broadcast with msgStatus REMOVE.
        // Its status is still WAITING, so sendDownladMsg reaches neither the FINISH branch nor the
        // ERROR branch, and the first of those reads the item.
        Thread t = new Thread() {
            @Override
            public void run() {
                mDownloadTask.getDownloadQueue().removeAll(downloadList);
                for (Download d : downloadList) {
                    d.setMsgStatus(Download.REMOVE);
                    stopDownload(d);
                    DAOFactory.getDownloadDAO().markDownloadForDeletion(d.getMagItem().getId());
                }
                Download d = new Download(null);
                d.setMsgStatus(Download.REMOVE);
                sendDownladMsg(d, false);
            }
        };
        t.start();
    }

    /**
     * 添加下载的文件到数据库
     */
    private void addDownload2DB_AND_StartDownload(final Download download) {
        // The loading dialog opens on the calling thread and is dismissed from the worker once
        // addDownload returns.
        ToastUtils.instance().showLoadingDialog(context);
        Thread t = new Thread() {
            @Override
            public void run() {
                // isSleep is held true while the insert runs and is cleared after the result has
                // been handled.
                mDownloadTask.isSleep = true;
                download.setDownloadTime(System.currentTimeMillis());
                int result = DAOFactory.getDownloadDAO().addDownload(download);
                ToastUtils.instance().dismissLoadingDialog();
                // Only DAO_SUCCEED queues the download. An existing downloading or stopped entry
                // shows the in-progress message, and an existing finished or failed entry shows
                // the file-exists message.
                switch (result) {
                    case DownloadDAO.DAO_SUCCEED:
                        showTost(context.getString(R.string.download_add_success));
                        mDownloadTask.addDownloadToStack(download);
                        break;
                    case DownloadDAO.DAO_ALREADY_EXIST_DOWNLOADING:
                        showTost(context.getString(R.string.file_is_downloading));
                        break;
                    case DownloadDAO.DAO_ALREADY_EXIST_FINISH:
                        showTost(context.getString(R.string.file_exists));
                        break;
                    case DownloadDAO.DAO_ALREADY_EXIST_STOP:
                        showTost(context.getString(R.string.file_is_downloading));
                        break;
                    case DownloadDAO.DAO_ALREADY_EXIST_FAILED:
                        showTost(context.getString(R.string.file_exists));
                        break;
                    case DownloadDAO.DAO_FAILED:
                        showTost(context.getString(R.string.download_add_failed));
                        break;
                    default:
                        break;
                }
                mDownloadTask.isSleep = false;
            }
        };
        t.start();
    }

    /**
     * Created when the service is constructed on the main thread, so toasts requested from worker
     * threads are shown on the main thread.
     */
    Handler hanDownlaodMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String content = data.getString("msgStr");
            ToastUtils.instance().showTextToast(context, content);
            super.handleMessage(msg);
        }
    };


    public void showTost(String msg) {
        Message m = Message.obtain();
        Bundle b = new Bundle();
        b.putString("msgStr", msg);
        m.setData(b);
        hanDownlaodMsg.sendMessage(m);
    }

    private void sendDownladMsg(Download download, boolean needUpdateDb) {
        // With needUpdateDb set, the download is saved first. A msgStatus of REMOVE then returns
        // with no broadcast and no toast. FREE_SPACE adds a low-space toast. FAILED_REMOVE deletes
        // the database row and still goes on to the broadcast.
        if (needUpdateDb) {
            DAOFactory.getDownloadDAO().updateDownload(download);
            switch (download.getMsgStatus()) {
                case Download.REMOVE:
                    return;
                case Download.FREE_SPACE:
                    showTost(context.getString(R.string.error_free_space_lack));
                    break;
                case Download.FAILED_REMOVE:
                    DAOFactory.getDownloadDAO().deleteDownload(download.getMagItem().getId());
                    break;
                default:
                    break;
            }
        }
        // Receivers registered for DOWNLOAD_ACTION with the local broadcast manager get the
        // Download. A FINISH status adds a toast built from the brand name, caption and finish
        // text, and an ERROR status adds a failure toast.
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        if (Download.FINISH == download.getStatus()) {
            showTost(download.getMagItem().getBrandname() + " " +
                    download.getMagItem().getCatpion() +
                    context.getString(R.string.download_finish));
        } else if (Download.ERROR == download.getStatus()) {
            showTost(context.getString(R.string.download_add_failed));
        }

    }

    @Override
    public void onDestroy() {
        // Sets every queued download to STOP and saves it, empties the queue, then sets the
        // download in progress to STOP and clears the task's mRunning. Any exception is swallowed,
        // so super.onDestroy always runs.
        try {
            for (Download download : mDownloadTask.getDownloadQueue()) {
                download.setStatus(Download.STOP);
                DAOFactory.getDownloadDAO().updateDownload(download);
            }
            mDownloadTask.getDownloadQueue().clear();
            if (mDownloadTask != null
                    && mDownloadTask.getCurrentDownload() != null) {
                mDownloadTask.getCurrentDownload().setStatus(Download.STOP);
                mDownloadTask.mRunning = false;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
