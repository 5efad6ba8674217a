/*
 * Declares the store for download records: adding, updating by URL or by record, deleting outright
 * or by marking and later restoring or purging marked rows, single and list lookups in several
 * orders, copying lists from a 4.X database or from anonymous use, and post-prefixed add and
 * update variants.
 */
package viva.ch.db;

import java.util.List;

import viva.ch.download.Download;

public interface DownloadDAO {
	
	/**
	 * Six distinct int codes, 0 through 5, declared alongside addDownload, whose result is an int.
	 */
	public static final int DAO_SUCCEED = 0;
	public static final int DAO_ALREADY_EXIST_DOWNLOADING = 1;
	public static final int DAO_ALREADY_EXIST_FINISH = 2;
	public static final int DAO_ALREADY_EXIST_STOP = 3;
	public static final int DAO_ALREADY_EXIST_FAILED = 4;
	public static final int DAO_FAILED = 5;
	
	int addDownload(Download thisDownload);
	
	void updateDownload(String url, int status);
	
	void updateDownload(String url, int status, int percent);
	
	void updateDownload(Download downloadUpdate);
	
	boolean deleteDownload(String id);
	
	boolean markDownloadForDeletion(String id);
	
	boolean restoreDownloadsMarkedForDeletion();
	
	boolean deleteDownloadsMarkedForDeletion();
	
	Download getDownload(String id);
	
	List<Download> getAllDownload();
	
	List<Download> getAllDownloadIncludingMarked();
	
	List<Download> getAllDownloadByLastRead();

	boolean deleteAllDownload();
	
	List<Download> getOrderDownload();
	
	// 从4.X版本合并下载列表
	boolean copyDownloadListFrom4X(String userKey);

	boolean copyDownloadListFromAnonymity(String userKey);
	
	public void postAddDownload(Download download);
	
	public void postUpdateDownload(Download download);
	
	public void postUpdateDownload(String url, int status);
	
	public void postUpdateDownload(String url, int status, int percent);
	
	boolean isExist(String id);
}
