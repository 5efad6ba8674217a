/*
 * Displays an update prompt for the UpdateInfoModel passed as the "updatemodel" extra. A data type
 * of 2 gives a picture pager with an install button, and a data type of 1 gives a scrollable
 * message with confirm and cancel buttons. Confirming opens the model URL, either through
 * UpdateService for network .apk links or in a viewer intent for other network URLs. Every close
 * path calls finish, which clears the static isShowing flag, and a forced update also calls
 * TabHome's confirmExit. DownloadManager helpers keep a download id in default shared preferences
 * under DL_ID, and install the downloaded APK only when its signature matches the running app.
 */
package viva.ch.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.update.UpdateService;

public class UpdateActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Compared with model.getDataType() to pick the layout; NORMAL_UPDATE and FORCE_UPDATE are
     * instead compared with model.getType().
     */
    public static final int UPDATE_TYPE_NOMAL = 1;
    public static final int UPDATE_TYPE_GALLERY = 2;
    public static final int NORMAL_UPDATE = 0; // 常规更新
    public static final int FORCE_UPDATE = 1; // 强制更新
    public static final String SHAREPREFERENCE_UPDATE = "update_perenference";
    /**
     * Static, so other code can tell whether the prompt is on screen; true from onCreate until
     * finish.
     */
    public static boolean isShowing = false;

    private TextView mCurrentPage;
    private TextView mTotalPage;
    /**
     * Number of pager pages, and the value the adapter returns from getCount.
     */
    private int mTotalSize;
    private UpdateInfoModel model;
    /**
     * Preference key holding the DownloadManager id of the enqueued APK download, which download
     * and queryDownloadStatus share.
     */
    private static final String DL_ID = "vivadownloadid";
    private DownloadManager downloadManager;
    private SharedPreferences prefs;
    private boolean isMeUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.translucent);
        isShowing = true;
        VivaApplication.config.showUpdate = true;

        // getExtras() must not be null here, or this line throws; a missing model leaves the
        // activity with no content view.
        model = (UpdateInfoModel) getIntent().getExtras().getSerializable(
                "updatemodel");
        isMeUpdate = getIntent().getBooleanExtra("from_me", false);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (model != null) {
            // A data type other than 1 or 2 sets no layout, so nothing is shown.
            if (model.getDataType() == UPDATE_TYPE_GALLERY) {
                setContentView(R.layout.update_new);
                Button button = (Button) findViewById(R.id.update_new_install_button);
                button.setOnClickListener(this);
                ImageView imageView = (ImageView) findViewById(R.id.update_new_close);
                imageView.setOnClickListener(this);
                mCurrentPage = (TextView) findViewById(R.id.update_new_currentpage);
                mTotalPage = (TextView) findViewById(R.id.update_new_totalpage);
                ViewPager pager = (ViewPager) findViewById(R.id.update_new_pager);
                // With no pictures, the counter reads 0 of 0 and the pager is empty; with three
                // pictures it starts at 1 of 3.
                if (model == null || model.getPicList() == null
                        || model.getPicList().isEmpty()) {
                    mCurrentPage.setText("0");
                    mTotalSize = 0;
                } else {
                    mCurrentPage.setText("1");
                    mTotalSize = model.getPicList().size();
                }
                mTotalPage.setText(String.valueOf(mTotalSize));
                pager.setAdapter(new PagerAdapter());
                pager.setOnPageChangeListener(new PagerLisenter());
            } else if (model.getDataType() == UPDATE_TYPE_NOMAL) {
                setContentView(R.layout.update_old);
                Button cancelButton = (Button) findViewById(R.id.update_old_cancel);
                Button cComfirmButton = (Button) findViewById(R.id.update_old_comfirm);
                cancelButton.setOnClickListener(this);
                cComfirmButton.setOnClickListener(this);
                TextView content = (TextView) findViewById(R.id.update_old_message);
                content.setText(model.getMsg());
                content.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }

    }

    @Override
    public void finish() {
        isShowing = false;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_new_install_button:
                // With an empty URL nothing happens and the prompt stays open; a URL that is not a
                // network URL launches nothing but still closes the prompt below.
                if (model != null && !TextUtils.isEmpty(model.getUrl())) {
                    if (model.getUrl().endsWith(".apk")
                            && URLUtil.isNetworkUrl(model.getUrl())) {
                        UpdateService.startService(this, model.getUrl());
                    } else {
                        if (URLUtil.isNetworkUrl(model.getUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(model.getUrl()));
                            startActivity(intent);
                        }
                    }
                    // For a forced update, the app's exit path in TabHome runs right after
                    // closing, and tabHomeInstance must be set at that point.
                    if (model.getType() == FORCE_UPDATE) {
                        finish();
                        TabHome.tabHomeInstance
                                .confirmExit("00010001", false);
                    } else {
                        finish();
                    }
                }
                break;
            // This case has no break, so after launching the URL it falls through to the close
            // handling below, which finishes and, for forced updates, calls confirmExit.
            case R.id.update_old_comfirm:
                if (model != null && !TextUtils.isEmpty(model.getUrl())) {
                    if (model.getUrl().endsWith(".apk")
                            && URLUtil.isNetworkUrl(model.getUrl())) {
                        UpdateService.startService(this, model.getUrl());
                    } else {
                        if (URLUtil.isNetworkUrl(model.getUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(model.getUrl()));
                            startActivity(intent);
                        }
                    }
                }
            case R.id.update_old_cancel:
            case R.id.update_new_close:
                // model is assumed non-null here because these buttons exist only in layouts set
                // when a model was present.
                if (model.getType() == FORCE_UPDATE) {
                    finish();
                    TabHome.tabHomeInstance.confirmExit("00010001", false);
                } else {
                    finish();
                }
                break;
        }
    }

    private void download(String url) {
        // Only one download is tracked: once an id is stored, later calls query that download
        // instead of enqueuing a new one.
        if (!prefs.contains(DL_ID)) {

            // The URL is re-encoded with encodeGB so that non-ASCII path segments form a valid
            // URI.
            Uri uri = Uri.parse(encodeGB(url));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap
                    .getMimeTypeFromExtension(MimeTypeMap
                            .getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            request.setVisibleInDownloadsUi(true);
            // The file always lands at download/viva.apk in public external storage, the same path
            // queryDownloadStatus later looks for.
            request.setDestinationInExternalPublicDir("/download/", "viva.apk");
            request.setTitle(getText(R.string.app_name));
            long id = downloadManager.enqueue(request);
            // The id is saved so queryDownloadStatus can later find this download.
            prefs.edit().putLong(DL_ID, id).apply();
        } else {
            queryDownloadStatus(this);
        }
    }

    public String encodeGB(String string) {
        // 转换中文编码
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder turns spaces into "+", which is not a space in a URL path, so they are
        // rewritten as %20.
        split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
        return split[0];
    }

    public static void queryDownloadStatus(Context context) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // With no stored id, the filter uses 0, which normally matches no download and leads to an
        // empty cursor.
        query.setFilterById(prefs.getLong(DL_ID, 0L));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // A failed download is removed from DownloadManager; the paused, pending and
                // running states are left alone.
                case DownloadManager.STATUS_FAILED:
                    downloadManager.remove(prefs.getLong(DL_ID, 0L));
                    break;
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The path is rebuilt from the same public directory and file name used by
                    // download, not read from the cursor.
                    String destinationUri = Environment
                            .getExternalStoragePublicDirectory("/download")
                            .toString() + "/viva.apk";
                    File file = new File(destinationUri);
                    // The installer opens only if the file exists and hasSameSignature passes.
                    if (file.exists() && hasSameSignature(context, file)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }

                    break;
            }
        }
        // Closed after the switch, so the cursor is released whether or not a row was found.
        c.close();
    }

    /**
     * Returns true only when the archive can be parsed, has signatures, declares this app's
     * package name, and its signature array equals the installed one element by element and in
     * order.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class PagerLisenter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Page indexes start at 0, so the counter shows index plus one; for example, page 2
            // displays "3".
            mCurrentPage.setText(String.valueOf(index + 1));

        }
    }

    class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            // Uses mTotalSize, which is 0 when there is no picture list.
            return mTotalSize;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated without a parent, then added to the container by hand below.
            View view = LayoutInflater.from(UpdateActivity.this).inflate(
                    R.layout.update_pager_item, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.update_pager_item_image);
            // Loads the picture for this position from the model's list; position is always below
            // mTotalSize, which is that list's size.
            GlideUtil.loadImage(UpdateActivity.this, model.getPicList().get(
                    position), 0.1f, 0, imageView, null);

            ((ViewPager) container).addView(view);
            // The page view itself serves as the key, which is why isViewFromObject compares with
            // identity and destroyItem removes the object as a View.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
