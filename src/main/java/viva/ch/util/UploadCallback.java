/*
 * Callback pair for upload progress, in bytes sent of total, and for the final response.
 */
package viva.ch.util;

import viva.ch.network.VivaHttpResponse;

/**
 * 文件上传的进度和结果回调（在后台线程调用）.
 */
public interface UploadCallback {

	void onUploadProgress(long sent, long total);

	void onUploadFinish(VivaHttpResponse response);
}
