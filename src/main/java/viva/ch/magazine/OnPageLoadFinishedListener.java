package viva.ch.magazine;

/**
 * TaskThread calls this on the thread that created the TaskThread. The path is null for positions
 * that are neither catalog nor magazine pages, and when reading the page fails.
 */
public interface OnPageLoadFinishedListener {
    /**
     * 页面加载完成后的回调方法
     * @param path 加载结果
     */
    void onLoadFinished(String path);
}
