/*
 * Stores magazine download records through a ContentResolver on VivaDBContract.MAGAZINE_URI,
 * scoping every read and write to the current login id. values() builds rows from a Download and
 * its MagazineItem, and fromCursor() rebuilds them, passing the magazine fields through a
 * JSONObject into the MagazineItem constructor. The type column doubles as a pending-delete
 * marker: the listing methods, except getAllDownloadIncludingMarked, hide type 22, while
 * getDownload does not. The post* methods hand the work to AppUtil.startUnImportTask, except the
 * one taking a whole Download, which runs at once.
 */
package viva.ch.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import viva.ch.app.VivaApplication;
import viva.ch.download.Download;
import viva.ch.meta.Login;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;

/**
 * 杂志下载记录（viva_magazine 表，按当前登录用户）的读写，经由 VivaProvider。
 * 删除分两步：markDownloadForDeletion 先把记录标为待删（type 22，原 type 记在 down_type），
 * restoreDownloadsMarkedForDeletion 撤销待删，deleteDownloadsMarkedForDeletion 真正删掉待删的记录。
 */
public class DownloadDAOImpl implements DownloadDAO {

	/** 待删记录的 type */
	static final int TYPE_PENDING_DELETE = 22;

	/**
	 * A row is identified by magazine id and user id together, so the same magazine can be stored
	 * once per user.
	 */
	private static final String WHERE_ONE = "id =? AND user_id =?";
	private static final String WHERE_USER = "user_id =?";

	private ContentResolver resolver() {
		return VivaApplication.getAppContext().getContentResolver();
	}

	/**
	 * Read on each call, so a login change takes effect on the next operation.
	 */
	private static String userId() {
		return String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
	}

	/**
	 * Fills every stored column except down_type; user_id is the id passed in rather than the
	 * current login, which lets copyDownloadListFromAnonymity write rows for the current user from
	 * another user's records.
	 */
	private static ContentValues values(Download d, String userId) {
		ContentValues v = new ContentValues();
		MagazineItem m = d.getMagItem();
		v.put("id", m.getId());
		v.put("caption", m.getCatpion());
		v.put("brand_name", m.getBrandname());
		v.put("node_name", m.getNodename());
		v.put("img_url", m.getImg());
		v.put("file_url", m.getUrl());
		v.put("desc", m.getDesc());
		v.put("mag_time", m.getTime());
		v.put("type", m.getType());
		v.put("vmag_type", m.getVmagtype());
		v.put("file_size", d.getFilesize());
		v.put("download_size", d.getDownloadSize());
		v.put("download_time", d.getDownloadTime());
		v.put("lastread_time", d.getLastReadTime());
		v.put("finish_time", d.getFinishTime());
		v.put("download_status", d.getStatus());
		v.put("group_name", d.getGroupName());
		v.put("img_uri", d.getDestCoverUri());
		v.put("file_uri", d.getDestMagUri());
		v.put("page_count", d.getPageCount());
		v.put("page_last_num", d.getPageLastRead());
		v.put("user_id", userId);
		return v;
	}

	/**
	 * Returns null when the column is absent from the cursor or holds NULL.
	 */
	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? null : c.getString(i);
	}

	/**
	 * Absent, NULL or unreadable values read as 0, so a damaged row still loads, with zeros.
	 */
	private static long num(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		if (i < 0 || c.isNull(i)) {
			return 0;
		}
		try {
			return c.getLong(i);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The JSON keys differ from the column names (catpion for caption, vmagtype for vmag_type) and
	 * must match what MagazineItem's JSON constructor reads.
	 */
	private static Download fromCursor(Cursor c) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", str(c, "id"));
			json.put("type", num(c, "type"));
			json.put("vmagtype", num(c, "vmag_type"));
			json.put("brandname", str(c, "brand_name"));
			json.put("catpion", str(c, "caption"));
			json.put("nodename", str(c, "node_name"));
			json.put("desc", str(c, "desc"));
			json.put("img", str(c, "img_url"));
			json.put("url", str(c, "file_url"));
			json.put("time", num(c, "mag_time"));
		} catch (JSONException e) {
			// put 只在键为空时出错
		}
		Download d = new Download(new MagazineItem(json));
		d.setFilesize(num(c, "file_size"));
		d.setDownloadSize(num(c, "download_size"));
		d.setDownloadTime(num(c, "download_time"));
		d.setLastReadTime(num(c, "lastread_time"));
		d.setFinishTime(num(c, "finish_time"));
		// Status is stored as a number and narrowed to byte.
		d.setStatus((byte) num(c, "download_status"));
		String group = str(c, "group_name");
		// A NULL group_name leaves the Download's own group name in place.
		if (group != null) {
			d.setGroupName(group);
		}
		d.setDestCoverUri(str(c, "img_uri"));
		d.setDestMagUri(str(c, "file_uri"));
		d.setPageCount((int) num(c, "page_count"));
		d.setPageLastRead((int) num(c, "page_last_num"));
		// Percent is derived, not stored: 512 of 2048 bytes gives 25, integer division rounds
		// down, and a file size of 0 leaves percent unset.
		if (d.getFilesize() > 0) {
			d.setPercent((int) (d.getDownloadSize() * 100 / d.getFilesize()));
		}
		return d;
	}

	private List<Download> query(String selection, String[] args, String order) {
		List<Download> list = new ArrayList<Download>();
		Cursor c = null;
		try {
			// A null projection returns all columns; a null order leaves row order to the
			// provider.
			c = resolver().query(VivaDBContract.MAGAZINE_URI, null, selection, args, order);
			while (c != null && c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			// Closed in finally, so the cursor is released even if fromCursor throws.
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	@Override
	public int addDownload(Download thisDownload) {
		String uid = userId();
		// An existing row for this id and user is not overwritten; its status picks the result
		// code, and any status other than FINISH, STOP or ERROR counts as still downloading.
		Download old = getDownload(thisDownload.getMagItem().getId());
		if (old != null) {
			switch (old.getStatus()) {
			case Download.FINISH:
				return DAO_ALREADY_EXIST_FINISH;
			case Download.STOP:
				return DAO_ALREADY_EXIST_STOP;
			case Download.ERROR:
				return DAO_ALREADY_EXIST_FAILED;
			default:
				return DAO_ALREADY_EXIST_DOWNLOADING;
			}
		}
		// insert returns null on failure, which gives DAO_FAILED.
		return resolver().insert(VivaDBContract.MAGAZINE_URI, values(thisDownload, uid)) != null ? DAO_SUCCEED
				: DAO_FAILED;
	}

	@Override
	public void updateDownload(String url, int status) {
		ContentValues v = new ContentValues();
		v.put("download_status", status);
		// url is matched against the id column; rows of other users are not touched.
		resolver().update(VivaDBContract.MAGAZINE_URI, v, WHERE_ONE, new String[] { url, userId() });
	}

	/** 更新状态与进度：进度按文件大小折成已下载字节数。 */
	@Override
	public void updateDownload(String url, int status, int percent) {
		Download d = getDownload(url);
		ContentValues v = new ContentValues();
		v.put("download_status", status);
		// file_size 2048 and percent 25 store a download_size of 512; with no row or no file size,
		// only the status changes.
		if (d != null && d.getFilesize() > 0) {
			v.put("download_size", d.getFilesize() * percent / 100);
		}
		resolver().update(VivaDBContract.MAGAZINE_URI, v, WHERE_ONE, new String[] { url, userId() });
	}

	@Override
	public void updateDownload(Download downloadUpdate) {
		String uid = userId();
		ContentValues v = values(downloadUpdate, uid);
		// type is left out of the update, so a row marked 22 keeps its mark when its progress is
		// saved.
		v.remove("type");
		resolver().update(VivaDBContract.MAGAZINE_URI, v, WHERE_ONE,
				new String[] { downloadUpdate.getMagItem().getId(), uid });
	}

	@Override
	public boolean deleteDownload(String id) {
		// True only if at least one row was removed.
		return resolver().delete(VivaDBContract.MAGAZINE_URI, WHERE_ONE, new String[] { id, userId() }) > 0;
	}

	/** 标为待删：type 改为 22，原来的 type 记在 down_type。 */
	@Override
	public boolean markDownloadForDeletion(String id) {
		Download d = getDownload(id);
		// No row for this id and user means there is nothing to mark.
		if (d == null) {
			return false;
		}
		ContentValues v = new ContentValues();
		// The original type is saved as text in down_type before type is overwritten; restoring
		// reads it back from there.
		v.put("down_type", String.valueOf(d.getMagItem().getType()));
		v.put("type", TYPE_PENDING_DELETE);
		return resolver().update(VivaDBContract.MAGAZINE_URI, v, WHERE_ONE, new String[] { id, userId() }) > 0;
	}

	/** 撤销待删：待删的记录恢复原来的 type。 */
	@Override
	public boolean restoreDownloadsMarkedForDeletion() {
		// Ids and saved types are collected first, and the cursor is closed before any update is
		// issued.
		List<String[]> pending = new ArrayList<String[]>();
		Cursor c = null;
		try {
			c = resolver().query(VivaDBContract.MAGAZINE_URI, new String[] { "id", "down_type" },
					"user_id =? AND type =?", new String[] { userId(), String.valueOf(TYPE_PENDING_DELETE) }, null);
			while (c != null && c.moveToNext()) {
				pending.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		for (String[] p : pending) {
			ContentValues v = new ContentValues();
			int type = 0;
			try {
				// A missing or non-numeric down_type restores type 0.
				type = p[1] == null ? 0 : Integer.parseInt(p[1]);
			} catch (NumberFormatException e) {
				type = 0;
			}
			v.put("type", type);
			resolver().update(VivaDBContract.MAGAZINE_URI, v, WHERE_ONE, new String[] { p[0], userId() });
		}
		// Returns true even when nothing was restored or an update matched no row.
		return true;
	}

	/** 删掉当前用户所有待删的记录（文件已由调用方删除）。 */
	@Override
	public boolean deleteDownloadsMarkedForDeletion() {
		// Rows are chosen by the marker alone, so rows marked by markDownloadForDeletion go and
		// unmarked ones stay; returns false when none were marked.
		return resolver().delete(VivaDBContract.MAGAZINE_URI, "user_id =? AND type =?",
				new String[] { userId(), String.valueOf(TYPE_PENDING_DELETE) }) > 0;
	}

	@Override
	public Download getDownload(String id) {
		// Does not filter on type, so a row marked for deletion is still returned here and by
		// isExist.
		List<Download> list = query(WHERE_ONE, new String[] { id, userId() }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 当前用户的下载（不含待删的），新下载的在前。 */
	@Override
	public List<Download> getAllDownload() {
		// In SQL, != also leaves out rows whose type is NULL, not only those marked 22.
		return query("user_id =? AND type !=?", new String[] { userId(), String.valueOf(TYPE_PENDING_DELETE) },
				"download_time DESC");
	}

	/** 当前用户的全部记录（含待删的），新下载的在前。 */
	@Override
	public List<Download> getAllDownloadIncludingMarked() {
		return query(WHERE_USER, new String[] { userId() }, "download_time DESC");
	}

	/** 当前用户的下载（不含待删的），最近读过的在前。 */
	@Override
	public List<Download> getAllDownloadByLastRead() {
		// Rows with equal lastread_time are ordered by download time, newest first.
		return query("user_id =? AND type !=?", new String[] { userId(), String.valueOf(TYPE_PENDING_DELETE) },
				"lastread_time DESC, download_time DESC");
	}

	@Override
	public boolean deleteAllDownload() {
		// Removes every row of the current user, marked or not.
		return resolver().delete(VivaDBContract.MAGAZINE_URI, WHERE_USER, new String[] { userId() }) > 0;
	}

	/** 按分组名排列的下载（不含待删的）。 */
	@Override
	public List<Download> getOrderDownload() {
		// Sorted by group_name ascending, then newest first within each group.
		return query("user_id =? AND type !=?", new String[] { userId(), String.valueOf(TYPE_PENDING_DELETE) },
				"group_name, download_time DESC");
	}

	/** 没有旧版数据库时无可合并，返回 true。 */
	@Override
	public boolean copyDownloadListFrom4X(String userKey) {
		android.database.sqlite.SQLiteDatabase db = SqlLiteUtil.instance().getDBFrom4X(userKey);
		if (db == null) {
			return true;
		}
		SqlLiteUtil.instance().closeDB(db);
		return false;
	}

	/** 把游客 userKey 的下载记录复制给当前登录用户（已有的不重复）。 */
	@Override
	public boolean copyDownloadListFromAnonymity(String userKey) {
		String uid = userId();
		// Nothing to copy when the source key is the current user id.
		if (uid.equals(userKey)) {
			return true;
		}
		for (Download d : query(WHERE_USER, new String[] { userKey }, null)) {
			// A magazine the current user already has keeps its own row.
			if (getDownload(d.getMagItem().getId()) == null) {
				// Stops at the first failed insert and returns false; rows inserted before it
				// stay.
				if (resolver().insert(VivaDBContract.MAGAZINE_URI, values(d, uid)) == null) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void postAddDownload(final Download download) {
		// The result code of addDownload is not passed back to the caller of this method.
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				addDownload(download);
			}
		});
	}

	@Override
	public void postUpdateDownload(final Download download) {
		// stored before the caller goes on: the list regroups right after from what is stored
		updateDownload(download);
	}

	@Override
	public void postUpdateDownload(final String url, final int status) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				updateDownload(url, status);
			}
		});
	}

	@Override
	public void postUpdateDownload(final String url, final int status, final int percent) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				updateDownload(url, status, percent);
			}
		});
	}

	@Override
	public boolean isExist(String id) {
		// True even for a row marked for deletion.
		return getDownload(id) != null;
	}
}
