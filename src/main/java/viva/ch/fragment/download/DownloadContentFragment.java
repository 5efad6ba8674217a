/*
 * Shows downloads in an expandable list, keeps each item's progress in step with download
 * broadcasts, and runs a two-stage delete with a timed undo bar. onAttach must run first: it
 * stores the activity, the CallBack and the DAO, and registers DownloadReceiver. onCreateView then
 * starts a loader class, which queries the DAO on a new thread and binds the grouped result back
 * through a Handler. Deletes go to DownloadService and mark rows. The service's broadcast with
 * message status 11 drops those rows from the adapter and shows the bar, whose timer or tap purges
 * files and marked rows, while its cancel button restores them.
 */
package viva.ch.fragment.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.DownloadListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.db.DownloadDAO;
import viva.ch.download.Download;
import viva.ch.download.DownloadGroup;
import viva.ch.download.DownloadService;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.meta.Login;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.FileUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.RoundProgress;

/**
 * The hosting activity must implement CallBack, or onAttach throws ClassCastException. The
 * fragment must also be added under TAG, because DownloadReceiver forwards updates only to the
 * fragment it finds by that tag.
 */
public class DownloadContentFragment extends Fragment {
    public static final String TAG = DownloadContentFragment.class
	    .getSimpleName();
    public ExpandableListView downloadList;
    CallBack callBack = null;
    Activity activity = null;
    DownloadReceiver downloadReceiver = null;
    DownloadDAO downloadDAO = null;
    /**
     * Downloads handed to the service for removal. The list grows with each delete click and is
     * emptied only when a broadcast with message status 11 reaches refreshList.
     */
    ArrayList<Download> willRemovedownloads = new ArrayList<Download>();
    /**
     * Loading dialog shown while the service deletes. refreshList closes it, and so does
     * dismissDialogRunnable on the cancel path.
     */
    LoadingDialogFragment dialogDelete = LoadingDialogFragment
	    .getLoadingDialogInstance();
    private DownloadListAdapter listAdapter = null;
    private View currenView;
    private RelativeLayout download_delete;
    private Button download_delete_cancel;
    private RelativeLayout download_delete_r;
    /**
     * First visible position, recorded only when scrolling stops. It is restored after each reload
     * and after a delete.
     */
    int pos;
    /**
     * Posted with a delay from the undo bar's cancel button, so the dialog stays up while the list
     * reloads.
     */
    private Runnable dismissDialogRunnable = new Runnable() {
	public void run() {
	    if (dialogDelete != null) {
		dialogDelete.dismissAllowingStateLoss1();
	    }
	}
    };

    /**
     * Set true whenever the undo bar is shown, and false once the user taps the bar or its cancel
     * button.
     */
    Boolean ddel = true;
    Handler handler = new Handler();
    /**
     * The pending CancelRunnable, kept so that a new del() call or a tap on the bar can remove it
     * before it fires.
     */
    private Runnable mCurRunnable;
    /**
     * Does the same purge as CancelRunnable, but is posted with no delay when the user taps the
     * undo bar, so the delete happens at once instead of waiting for the timer.
     */
    private Runnable mRunnable = new Runnable() {
	@Override
	public void run() {
	    download_delete.setVisibility(View.INVISIBLE);
	    // 删除类型为22的记录对应的文件

	    Cursor cursor = VivaApplication
		    .getAppContext()
		    .getContentResolver()
		    .query(VivaDBContract.MAGAZINE_URI, null,
			    "user_id =? AND type =?",
			    new String[] { "" + Login.getLoginId(VivaApplication.getAppContext()), "22" }, null);

	    if (cursor != null) {
		while (cursor.moveToNext()) {

		    String path = cursor.getString(cursor
			    .getColumnIndex("file_uri"));

		    // Concatenating with an empty string turns a null file_uri into the path "null" rather
		    // than passing null to the File constructor.
		    FileUtil.deleteFileTree(new File(path + ""));

		}

	    }
	    if (cursor != null) {
		cursor.close();
	    }
	    // -- 保证文件首先被删除，
	    DAOFactory.getDownloadDAO().deleteDownloadsMarkedForDeletion();
	}
    };

    /**
     * Loads all downloads on a worker thread, then groups and binds the result on the thread that
     * created the handler, so the shown list is never changed off that thread. The handler is built
     * in the constructor, so construct this on the main thread.
     */
    public static class MyAsyncTaskTime {
	Handler handler = null;
	DownloadContentFragment df = null;

	MyAsyncTaskTime(DownloadContentFragment df) {
	    this.df = df;
	    handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    // Runs on the handler's thread with the list from getAllDownload. The adapter regroups
		    // it before the empty check, so isEmpty reflects the new data.
		    df.listAdapter.resetDownloadGroup((List<Download>) msg.obj);
		    if (df.listAdapter.isEmpty()) {
			// With nothing loaded, nno writes a placeholder row and reloads through MyAsyncTaskNo,
			// and this loader binds nothing itself.
			df.nno();
			Intent it = new Intent();
			it.setAction("asd");
			it.putExtra("a", -1);
			it.putExtra("b", 0);
			// Sent with sendBroadcast on the application, not through LocalBroadcastManager, so
			// only receivers registered with the system for action asd get it.
			VivaApplication.getInstance().sendBroadcast(it);

		    } else {
			df.downloadList.setAdapter(df.listAdapter);
			df.listAdapter.notifyDataSetChanged();
			df.downloadList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				    @Override
				    public boolean onGroupClick(
					    ExpandableListView arg0, View arg1,
					    int arg2, long arg3) {
					// Returning true consumes header clicks, so the user cannot collapse groups
					// and they stay as expandGroup left them.
					return true;
				    }
				});
			// Expanding follows setAdapter because the group count is read from the adapter just
			// bound.
			df.expandGroup();
			df.restoreScrollPosition();

		    }
		}

	    };
	}

	public void execute() {
	    Thread t = new Thread() {
		public void run() {

		    // Only the DAO read runs on this thread. The list travels as msg.obj with what 0, and
		    // all view work happens in handleMessage.
		    handler.sendMessage(handler.obtainMessage(0, df.downloadDAO.getAllDownload()));
		};

	    };
	    t.start();
	}
    }

    /**
     * Same flow as MyAsyncTaskTime, but it reads getAllDownloadIncludingMarked and groups with
     * resetDownloadGroup2. Unlike that loader, it still binds the adapter and restores scrolling
     * after the empty branch has run nno.
     */
    public static class MyAsyncTaskType {
	Handler handler = null;
	DownloadContentFragment df = null;

	MyAsyncTaskType(DownloadContentFragment df) {
	    this.df = df;
	    handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		    df.listAdapter.resetDownloadGroup2((List<Download>) msg.obj);
		    if (df.listAdapter.isEmpty()) {
			df.nno();
			Intent it = new Intent();
			it.setAction("asd");
			it.putExtra("a", -1);
			it.putExtra("b", 0);
			VivaApplication.getInstance().sendBroadcast(it);

		    }

		    df.downloadList.setAdapter(df.listAdapter);
		    df.listAdapter.notifyDataSetChanged();
		    df.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0,
				View arg1, int arg2, long arg3) {
			    return true;
			}
		    });
		    df.expandGroup();
		    df.restoreScrollPosition();

		}

	    };
	}

	public void execute() {
	    Thread t = new Thread() {
		public void run() {

		    handler.sendMessage(handler.obtainMessage(0, df.downloadDAO
			    .getAllDownloadIncludingMarked()));
		};

	    };
	    t.start();
	}
    }

    /**
     * Loader started by nno. It reads getAllDownloadByLastRead, groups with resetDownloadGroup3
     * and binds with no empty check, no notifyDataSetChanged and no scroll restore.
     */
    public static class MyAsyncTaskNo {
	Handler handler = null;
	DownloadContentFragment df = null;

	MyAsyncTaskNo(DownloadContentFragment df) {
	    this.df = df;
	    handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		    df.listAdapter.resetDownloadGroup3((List<Download>) msg.obj);
		    df.downloadList.setAdapter(df.listAdapter);

		    df.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0,
				View arg1, int arg2, long arg3) {
			    return true;
			}
		    });
		    df.expandGroup();

		}

	    };
	}

	public void execute() {
	    Thread t = new Thread() {
		public void run() {

		    handler.sendMessage(handler.obtainMessage(0, df.downloadDAO
			    .getAllDownloadByLastRead()));
		};

	    };
	    t.start();
	}
    }

    /**
     * Stores the activity and DAO that the loaders and the receiver use later, so it must complete
     * before onCreateView.
     */
    public void onAttach(Activity activity) {
	super.onAttach(activity);

	this.activity = activity;
	try {
	    callBack = (CallBack) activity;
	} catch (ClassCastException e) {
	    // Rethrown with the activity's string form, so the failing host shows in the message.
	    throw new ClassCastException(activity.toString()
		    + " must implement CallBack");
	}

	// Registered here, again in onCreateView after a view teardown, and unregistered in onDestroyView.
	IntentFilter intentFilter = new IntentFilter("download_action");
	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	downloadReceiver = new DownloadReceiver();
	LocalBroadcastManager.getInstance(activity).registerReceiver(
		downloadReceiver, intentFilter);
	downloadDAO = DAOFactory.getDownloadDAO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	// Non-null only while the receiver from onAttach is still registered. After onDestroyView
	// nulls it, a fresh receiver is registered here.
	if (downloadReceiver == null) {
	    IntentFilter intentFilter = new IntentFilter("download_action");
	    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    downloadReceiver = new DownloadReceiver();
	    LocalBroadcastManager.getInstance(activity).registerReceiver(
		    downloadReceiver, intentFilter);
	}
	currenView = inflater.inflate(R.layout.fragment_download_content,
		container, false);
	download_delete = (RelativeLayout) currenView
		.findViewById(R.id.download_delete);
	download_delete_r = (RelativeLayout) currenView
		.findViewById(R.id.download_delete_r);
	download_delete_cancel = (Button) currenView
		.findViewById(R.id.download_delete_success_cancel);
	downloadList = (ExpandableListView) currenView
		.findViewById(R.id.activity_download_listview);
	// The adapter is rebuilt with each view and holds the fragment, the list and the CallBack; the
	// loaders below fill it.
	listAdapter = new DownloadListAdapter(this, downloadList, callBack);

	downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0)// 加这个判断，些值只记录静止的滚动，过程值不关心
		    pos = view.getFirstVisiblePosition();

	    }

	    @Override
	    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	    }
	});

	// 设置排序:1以时间排序,2以类型排序
	int order = SharedPreferencesUtil.getOrder(getActivity());
	if (order == 1) {
	    // Any other stored order starts no loader, so the list stays unbound.
	    aaTime();
	} else if (order == 2) {
	    aaType();
	}

	// 设置背景
	int i = SharedPreferencesUtil.getChangeBackgound(getActivity());

	// Styles 1 to 4 use the same colors as changeBackground; any other value keeps the layout's
	// color.
	if (i == 1) {

	    if (currenView != null) {
		downloadList.setBackgroundColor(getActivity().getResources()
			.getColor(R.color.down_load_bacground_color1));

	    }
	} else if (i == 2) {
	    if (currenView != null) {
		downloadList.setBackgroundColor(getActivity().getResources()
			.getColor(R.color.down_load_bacground_color2));

	    }
	} else if (i == 3) {
	    if (currenView != null) {
		downloadList.setBackgroundColor(getActivity().getResources()
			.getColor(R.color.down_load_bacground_color3));

	    }
	} else if (i == 4) {
	    if (currenView != null) {
		downloadList.setBackgroundColor(getActivity().getResources()
			.getColor(R.color.down_load_bacground_color4));

	    }

	}

	return currenView;

    }

    // 从数据库中删除垃圾数据
    public void del() {

	// Shows the undo bar over the list and arms a 5000 ms timer that purges marked downloads
	// unless the user acts first. Both listeners are attached again on every call.
	ddel = true;
	download_delete.setVisibility(View.VISIBLE);

	// 背景透明
	download_delete_r.getBackground().setAlpha(150);

	// Tapping the bar commits at once: the timer is removed and mRunnable runs on the handler's
	// next pass.
	download_delete.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ddel = false;
		download_delete.setVisibility(View.INVISIBLE);
		handler.removeCallbacks(mCurRunnable);
		 handler.postDelayed(mRunnable, 0);
	    }
	});
	// This path calls restoreDownloadsMarkedForDeletion and reloads the list without deleting the type-22 files.
	download_delete_cancel.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		String loginId = "" + Login.getLoginId(VivaApplication.getAppContext());
		Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null,
				"user_id =? AND type =?",
				new String[]{loginId, "22"}, null);
		// The dialog time grows with the number of type-22 rows, at 500 ms per full ten plus 500
		// ms. For 25 rows, 25 / 10 + 1 = 3, so m = 1500 ms; zero rows still give 500 ms.
		int total = cursor.getCount();
		int mdt = total / 10 + 1;
		int m = mdt * 500;

		cursor.close();
		ddel = false;
		download_delete.setVisibility(View.INVISIBLE);

		// Removing the timer before restoring keeps CancelRunnable from purging the rows being
		// brought back.
		handler.removeCallbacks(mCurRunnable);
		// 显示加载对话框
		dialogDelete.setText(" ");
		dialogDelete
			.show(getFragmentManager(), "download_delete");

		// Called before the reload is started, so the reloaded list can include the restored
		// downloads.
		DAOFactory.getDownloadDAO().restoreDownloadsMarkedForDeletion();
		int order = SharedPreferencesUtil.getOrder(getActivity());
		if (order == 1) {
		    aaTime();
		} else if (order == 2) {
		    aaType();
		}

		Intent it = new Intent();
		it.setAction("asd");
		it.putExtra("a", -2);
		it.putExtra("b", -2);
		VivaApplication.getInstance().sendBroadcast(it);
		handler.postDelayed(dismissDialogRunnable, m);

	    }
	});
	// Any earlier timer is removed first, so repeated del() calls leave a single pending purge,
	// timed from the latest call.
	if (ddel) {
	    handler.removeCallbacks(mCurRunnable);
	    mCurRunnable = new CancelRunnable();
	    handler.postDelayed(mCurRunnable, 5000);
	}

    }

    /**
     * Timer body for the undo bar. It hides the bar, deletes the file trees listed by the current
     * login's type-22 rows, then has the DAO delete marked downloads.
     */
    public class CancelRunnable implements Runnable {
	@Override
	public void run() {
	    download_delete.setVisibility(View.INVISIBLE);
	    // 删除类型为22的记录对应的文件

	    Cursor cursor = VivaApplication
		    .getAppContext()
		    .getContentResolver()
		    .query(VivaDBContract.MAGAZINE_URI, null,
			    "user_id =? AND type =?",
			    new String[] { "" + Login.getLoginId(VivaApplication.getAppContext()), "22" }, null);

	    if (cursor != null) {
		while (cursor.moveToNext()) {

		    String path = cursor.getString(cursor
			    .getColumnIndex("file_uri"));

		    FileUtil.deleteFileTree(new File(path + ""));

		}

	    }
	    if (cursor != null) {
		cursor.close();
	    }
	    // -- 保证文件首先被删除，
	    DAOFactory.getDownloadDAO().deleteDownloadsMarkedForDeletion();
	}
    }

    /**
     * Hides the bar without touching the timer, so a pending purge still runs.
     */
    public void delete_ok() {
	download_delete.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call starts a new loader and thread. Results are bound in the order they reach the
     * handler.
     */
    public void aaTime() {
	new MyAsyncTaskTime(this).execute();
    }

    public void aaType() {
	new MyAsyncTaskType(this).execute();
    }

    public void aaNo() {
	new MyAsyncTaskNo(this).execute();

    }

    /**
     * Only redraws through the adapter; the request code, result code and data are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	listAdapter.notifyDataSetChanged();
    }

    /**
     * Unregistering here and nulling the field lets onCreateView register a fresh receiver when
     * the view is rebuilt.
     */
    public void onDestroyView() {
	if (downloadReceiver != null) {
	    LocalBroadcastManager.getInstance(activity).unregisterReceiver(
		    downloadReceiver);
	    downloadReceiver = null;
	}
	super.onDestroyView();
    }

    public void setVisibilityItemCheckBox(int state) {
	listAdapter.setVisibilityCheckBox(state);
    }

    public void setVisibilityItemCheckBox2(int state) {
	listAdapter.setVisibilityCheckBox2(state);

    }

    public void setCancleCheckBox(int state) {
	listAdapter.setVisibilityCheckBox(state);
    }

    public void clickButtonDelete() {
	// The adapter's selection is appended, so entries from an earlier click that refreshList has
	// not yet cleared are included again.
	willRemovedownloads.addAll(listAdapter.getWillRemoveDownloads());

	// Action code 4 passes the whole list to the service along with a Download built from null.
	// The dialog stays up until refreshList or a timed dismiss closes it.
	if (!willRemovedownloads.isEmpty()) {
	    // 显示加载对话框
	    dialogDelete.setText(" ");
	    dialogDelete.show(getFragmentManager(), "download_delete");

	    // 通知服务删除任务
	    DownloadService.startService(activity, new Download(null),
		    4, willRemovedownloads);
	}

	// Each entry is marked by its magazine item id. An empty list marks nothing and starts no
	// service.
	for (Download d : willRemovedownloads) {
	    DAOFactory.getDownloadDAO()
		    .markDownloadForDeletion(d.getMagItem().getId());
	}

	listAdapter.oo();
	callBack.setDeleteTextColor(false);
	expandGroup();
	// Jumps back to the last idle scroll position after the adapter reset.
	downloadList.setSelection(pos);
    }

    public void clickButtonDeleteAll() {
	// Takes every download from the DAO instead of the adapter's selection. Unlike
	// clickButtonDelete, it leaves the adapter and the scroll position alone.
	willRemovedownloads.addAll(downloadDAO.getAllDownload());

	if (!willRemovedownloads.isEmpty()) {
	    // 显示加载对话框
	    dialogDelete.setText(" ");
	    dialogDelete.show(getFragmentManager(), "download_delete");

	    // 通知服务删除任务
	    DownloadService.startService(activity, new Download(null),
		    4, willRemovedownloads);
	}

	for (Download d : willRemovedownloads) {
	    DAOFactory.getDownloadDAO()
		    .markDownloadForDeletion(d.getMagItem().getId());
	}

	callBack.setDeleteTextColor(false);
	expandGroup();
    }

    public void clickButtonCancel() {
	listAdapter.clickButtonCancel();
    }

    public void clickButtonOk() {
	listAdapter.clickButtonOk();
    }

    public void clickRequestStartDownload(Download download,
	    RoundProgress roundProgress) {
	// ping
	PingBackBean pingDownLoad = new PingBackBean("011170006",
		"", "01117", "");
	PingBackUtil.JsonToString(pingDownLoad, getActivity());

	// Status 105 and the waiting text are set before the service is started with action code 2, so
	// the item shows its new state at once.
	download.setStatus((byte) 105);
	roundProgress.setTextStatus(getString(R.string.download_waiting));
	roundProgress.setVisibility(View.VISIBLE);
	roundProgress.invalidate();
	DownloadService.startService(getActivity(), download,
		2, null);

    }

    public void clickRequestStopDownload(Download download,
	    RoundProgress roundProgress) {
	// Status 102 and the stop text are set before the service is started with action code 3; the
	// progress text is hidden first.
	download.setStatus((byte) 102);
	roundProgress.hideTextProgress();
	roundProgress.setTextStatus(getString(R.string.download_stop));
	roundProgress.invalidate();
	DownloadService.startService(getActivity(), download,
		3, null);

	// ping
	PingBackBean pingStopDownLoad = new PingBackBean("011170005",
		"", "01117", "");
	PingBackUtil.JsonToString(pingStopDownLoad, getActivity());
    }

    public void expandGroup() {
	int groupCount = listAdapter.getGroupCount();
	for (int i = 0; i < groupCount; i++) {
	    downloadList.expandGroup(i);
	}

    }

    private void restoreScrollPosition() {

	downloadList.setSelection(pos);
    }

    public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Intents without a download extra are dropped, and so are those that arrive while the
	    // fragment has no FragmentManager. The TAG lookup sends the update to whichever fragment
	    // is registered under that tag.
	    Download downloadTemp = intent.getParcelableExtra("download");
	    if (downloadTemp == null) {
		return;
	    }
	    FragmentManager fm = getFragmentManager();
	    if (fm == null) {
		return;
	    }

	    DownloadContentFragment downloadContentFragment = (DownloadContentFragment) fm
		    .findFragmentByTag(TAG);
	    if (downloadContentFragment != null) {
		downloadContentFragment.refreshList(downloadTemp);

	    }
	}

    }

    public void refreshList(Download dd) {
	// Message status 11 ends a delete batch. Every download sent to the service leaves the
	// adapter, both pending lists are emptied, the dialog closes, and del() shows the undo bar.
	if (dd.getMsgStatus() == 11) {

	    Iterator<Download> iterator = willRemovedownloads.iterator();
	    Download d = null;
	    while (iterator.hasNext()) {
		d = iterator.next();
		listAdapter.removeDownload(d);
	    }
	    willRemovedownloads.clear();
	    listAdapter.clearWillRemoveDownloadList();
	    // 关闭加载对话框

	    if (dialogDelete != null) {
		dialogDelete.dismissAllowingStateLoss1();

	    }

	    del();

	    listAdapter.notifyDataSetChanged();
	} else {
	    // 更新列表
	    List<DownloadGroup> downloadGroups = listAdapter.getGroupList();
	    Iterator<DownloadGroup> iterator = downloadGroups.iterator();
	    DownloadGroup downloadGroup = null;
	    int col = listAdapter.colNum;
	    Download downloadTemp;
	    while (iterator.hasNext()) {
		downloadGroup = iterator.next();
		List<Download> downloads = downloadGroup.getList();

		Iterator<Download> downloadIterator = downloads.iterator();
		int j = 0;
		while (downloadIterator.hasNext()) {
		    downloadTemp = downloadIterator.next();

		    if (dd.equals(downloadTemp)) {
			downloads.set(j, dd);

			int i = 0;
			int row = 0;
			// Rows hold col items, so index j sits at column j % col; with col = 3, j = 7 is
			// column 1. The visible row layouts are then scanned for the one whose progress view
			// carries the same magazine id.
			i = j / col;

			row = j % col;
			int len = downloadList.getChildCount();
			for (int x = 0; x < len; x++) {
			    View v = downloadList.getChildAt(x);
			    if (v instanceof LinearLayout) {
				LinearLayout rootLayout = (LinearLayout) v;
				LinearLayout itemLayout = (LinearLayout) rootLayout.getChildAt(row);
				RoundProgress progresspBar = (RoundProgress) itemLayout
					.findViewById(R.id.download_item_cover_progress);
				String magId = progresspBar.getMagId();
				// Only a matching magazine id is updated; items in the same column of other
				// visible rows are skipped.
				if (magId.equals(dd.getMagItem().getId())) {

				    int status = dd.getStatus();
				    // Any status other than 100 redraws the whole list. With 100, the item view is
				    // patched; a zero download size still redraws everything, and a nonzero size
				    // redraws only the progress ring.
				    if (status != 100) {
					listAdapter.notifyDataSetChanged();
				    } else {
					listAdapter.modifyItemView(dd, itemLayout);
					long a = dd.getDownloadSize();
					if (a == 0) {
					    listAdapter.notifyDataSetChanged();
					} else {

					    progresspBar.postInvalidate();
					}

				    }
				}

			    }
			}
			// Stops after the first equal download, so later groups are not searched.
			return;
		    }

		    j++;
		}
	    }
	}
    }

    /**
     * Implemented by the host activity; this fragment calls setDeleteTextColor(false) after each
     * delete.
     */
    public interface CallBack {
	public void setDeleteTextColor(boolean isEnabled);

	public void closeEdit();
    }

    // 清除未登录用户的数据并插入一条占位记录
    public void nno() {

	// Deleting rows with user_id 0 first means repeated calls leave one placeholder from this
	// method rather than a growing pile.
	VivaApplication
		.getAppContext()
		.getContentResolver()
		.delete(VivaDBContract.MAGAZINE_URI,
			"user_id =?",
			new String[] { "0" });

	ContentValues values = new ContentValues();
	values.put("brand_id", 0);
	values.put("brand_name", "");
	values.put("brand_period", 0);
	values.put("caption", "");
	values.put("desc", 0);
	values.put("download_time", 0);
	values.put("download_size", 0);
	values.put("download_status", 0);
	values.put("down_type", 0);
	values.put("file_size", 0);
	values.put("file_uri", 0);
	values.put("file_url", 0);
	values.put("finish_time", 0);
	values.put("group_name", 0);
	values.put("id", 0);
	values.put("img_uri", 0);
	values.put("img_url", 0);
	values.put("lastread_time", 0);
	values.put("mag_time", 0);
	values.put("node_id", 0);
	values.put("node_name", 0);
	values.put("page_count", 0);
	values.put("page_last_num ", 0);
	values.put("pv", 0);
	values.put("real_size", 0);
	values.put("size", 0);
	values.put("type", 0);
	values.put("user_id", 0);
	values.put("vmag_type", 0);

	VivaApplication.getAppContext().getContentResolver()
		.insert(VivaDBContract.MAGAZINE_URI, values);

	// Reloads through getAllDownloadByLastRead and binds without the empty check, so the placeholder path
	// is not entered again.
	aaNo();
    }

    /**
     * Applies styles 1 to 4 to the views now on screen, then notifies the adapter so the list
     * redraws. Any other style changes no views.
     */
    public void changeBackground(int style) {

	// First pass: each visible LinearLayout child gets the item drawable, and the list gets the
	// matching color.
	int len = downloadList.getChildCount();
	if (style == 1) {
	    for (int j = 0; j < len; j++) {
		View v = downloadList.getChildAt(j);
		if (v instanceof LinearLayout) {
		    LinearLayout rootLayout = (LinearLayout) v;
		    rootLayout
			    .setBackgroundResource(R.drawable.down_load_bacground_item1);
		    downloadList.setBackgroundColor(getActivity()
			    .getResources()
			    .getColor(R.color.down_load_bacground_color1));

		}
	    }
	} else if (style == 2) {
	    for (int np = 0; np < len; np++) {
		View v = downloadList.getChildAt(np);
		if (v instanceof LinearLayout) {
		    LinearLayout rootLayout = (LinearLayout) v;
		    rootLayout
			    .setBackgroundResource(R.drawable.down_load_bacground_item2);
		    downloadList.setBackgroundColor(getActivity()
			    .getResources()
			    .getColor(R.color.down_load_bacground_color2));

		}
	    }
	} else if (style == 3) {
	    for (int k = 0; k < len; k++) {
		View v = downloadList.getChildAt(k);
		if (v instanceof LinearLayout) {
		    LinearLayout rootLayout = (LinearLayout) v;
		    rootLayout
			    .setBackgroundResource(R.drawable.down_load_bacground_item3);
		    downloadList.setBackgroundColor(getActivity()
			    .getResources()
			    .getColor(R.color.down_load_bacground_color3));

		}
	    }
	} else if (style == 4) {
	    for (int m = 0; m < len; m++) {
		View v = downloadList.getChildAt(m);
		if (v instanceof LinearLayout) {
		    LinearLayout rootLayout = (LinearLayout) v;
		    rootLayout
			    .setBackgroundResource(R.drawable.down_load_bacground_item4);
		    downloadList.setBackgroundColor(getActivity()
			    .getResources()
			    .getColor(R.color.down_load_bacground_color4));

		}
	    }
	}

	// The second pass runs to getCount, which can exceed the visible children. getChildAt returns
	// null past them and the instanceof check skips it. Visible RelativeLayout children get the
	// plain color.
	int end = downloadList.getCount();

	if (style == 1) {
	    for (int i = 0; i < end; i++) {
		View relativeLayout = downloadList.getChildAt(i);

		if (relativeLayout instanceof RelativeLayout) {
		    RelativeLayout rl = (RelativeLayout) relativeLayout;

		    rl.setBackgroundColor(getActivity().getResources()
			    .getColor(R.color.down_load_bacground_color1));

		}
	    }
	} else if (style == 2) {
	    for (int i = 0; i < end; i++) {
		View relativeLayout = downloadList.getChildAt(i);

		if (relativeLayout instanceof RelativeLayout) {
		    RelativeLayout rl = (RelativeLayout) relativeLayout;

		    rl.setBackgroundColor(getActivity().getResources()
			    .getColor(R.color.down_load_bacground_color2));

		}
	    }
	} else if (style == 3) {
	    for (int i = 0; i < end; i++) {
		View relativeLayout = downloadList.getChildAt(i);

		if (relativeLayout instanceof RelativeLayout) {
		    RelativeLayout rl = (RelativeLayout) relativeLayout;

		    rl.setBackgroundColor(getActivity().getResources()
			    .getColor(R.color.down_load_bacground_color3));

		}
	    }
	} else if (style == 4) {
	    for (int i = 0; i < end; i++) {
		View relativeLayout = downloadList.getChildAt(i);

		if (relativeLayout instanceof RelativeLayout) {
		    RelativeLayout rl = (RelativeLayout) relativeLayout;

		    rl.setBackgroundColor(getActivity().getResources()
			    .getColor(R.color.down_load_bacground_color4));

		}
	    }
	}
	listAdapter.notifyDataSetChanged();

    }
}
