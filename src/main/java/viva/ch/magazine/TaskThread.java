/*
 * Loads magazine pages away from the calling thread. A HandlerThread worker runs the queued
 * AsyncTaskRunnables. Each one resolves its position through PageMapping, reads the file through
 * Zine, and posts the path back to the thread that constructed this TaskThread; a ZineException
 * posts null instead. After that, it removes itself from the pending list on that same thread.
 * mTaskRunnableList is only changed on the constructing thread, so addTask and the cancel methods
 * belong on that thread too.
 */
package viva.ch.magazine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

import viva.ch.util.Log;

/**
 * 管理异步执行的任务
 */
public class TaskThread {
    private static final String TAG = "TaskThread";
    private Zine mZine;
    private PageMapping mPageMapping;
    private Handler mAsyncHandler;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one.
     */
    private Handler mUiThreadHandler = new Handler();

    private ArrayList<AsyncTaskRunnable> mTaskRunnableList;

    public TaskThread(PageMapping pageMapping, Zine zine) {
        mPageMapping = pageMapping;
        mZine = zine;
        mTaskRunnableList = new ArrayList<>();
        //启动一个异步线程，执行异步操作
        HandlerThread workThread = new HandlerThread("work-thread");
        workThread.start();
        Looper looper = workThread.getLooper();
        mAsyncHandler = new Handler(looper);
    }

    /**
     * index is a ViewPager position, since handleTask passes it to PageMapping as one. atFront
     * puts this task ahead of the tasks already queued on the worker.
     */
    public void addTask(int index, OnPageLoadFinishedListener listener, boolean atFront) {
        AsyncTaskRunnable taskRunnable = new AsyncTaskRunnable(index, listener);
        if (atFront) {
            mAsyncHandler.postAtFrontOfQueue(taskRunnable);
        } else {
            mAsyncHandler.post(taskRunnable);
        }
        mTaskRunnableList.add(taskRunnable);
    }

    /**
     * Removes every queued task for this position, including duplicates. A task that is already
     * running cannot be removed, and it still delivers its result.
     */
    public void cancelTask(int index) {
        Iterator<AsyncTaskRunnable> iterator = mTaskRunnableList.iterator();
        while (iterator.hasNext()) {
            AsyncTaskRunnable taskRunnable = iterator.next();
            if (taskRunnable.pageIndex == index) {
                mAsyncHandler.removeCallbacks(taskRunnable);
                iterator.remove();
            }
        }
    }

    public void cancelAllTask() {
        for (AsyncTaskRunnable taskRunnable : mTaskRunnableList) {
            mAsyncHandler.removeCallbacks(taskRunnable);
        }
        mTaskRunnableList.clear();
    }

    /**
     * Ends the worker thread; tasks still queued are dropped. Called when the reader is destroyed.
     */
    public void quit() {
        // The worker thread ends once its Looper stops; tasks added after this never run.
        mAsyncHandler.getLooper().quit();
    }

    /**
     * 处理异步任务
     */
    private String handleTask(int position) throws ZineException {
        // Positions of any other type, such as the insert-page ad, match no case and give null
        // without reading anything.
        String path = null;
        switch (mPageMapping.getPageType(position)) {
            case PageMapping.TYPE_CATALOG:
                path = mZine.readCatalog(position);
                break;
            case PageMapping.TYPE_BACKCOVER:
            case PageMapping.TYPE_COVER:
            case PageMapping.TYPE_ARTICLE:
                path = mZine.readPage(mPageMapping.getPageIndexFromPosition(position));
                break;
        }
        return path;
    }

    class AsyncTaskRunnable implements Runnable {
        int pageIndex;
        OnPageLoadFinishedListener listener;

        public AsyncTaskRunnable(int pageIndex, OnPageLoadFinishedListener listener) {
            this.pageIndex = pageIndex;
            this.listener = listener;
        }

        @Override
        public void run() {
            Log.d(TAG, "download page:" + pageIndex);
            try {
                String path = handleTask(pageIndex);
                // Posting the result keeps the listener call on the constructing thread instead of
                // the worker.
                mUiThreadHandler.post(new UiCallbackRunnable(listener,path));
            } catch (ZineException e) {
                e.printStackTrace();
                mUiThreadHandler.post(new UiCallbackRunnable(listener, null));
            } finally {
                // The removal is posted after the result, so it runs after the listener, and the
                // list is only ever touched on the constructing thread.
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskRunnableList.remove(AsyncTaskRunnable.this);
                    }
                });
            }
        }
    }

    class UiCallbackRunnable implements Runnable {

        OnPageLoadFinishedListener listener;
        String path;

        public UiCallbackRunnable(OnPageLoadFinishedListener listener, String path) {
            this.listener = listener;
            this.path = path;
        }

        @Override
        public void run() {
            // A null listener means the result is dropped.
            if (listener != null) {
                listener.onLoadFinished(path);
            }
        }
    }
}
