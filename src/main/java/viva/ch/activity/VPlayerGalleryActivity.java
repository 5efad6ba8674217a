/*
 * Full-screen image viewer with two modes. It either pages through an array of image paths passed
 * in the launching Intent, or shows one zoomable image when a nonzero image id is given. onCreate
 * picks the mode from that id. In pager mode an inner adapter loads each page through GlideUtil
 * and, for topic launches, drives a per-page progress ring through a Handler. Share and save take
 * the picture from the pager's current index, or from the id in single-image mode. Saving looks
 * for an MD5-named copy in the photo directory, copies the cached file there on a background task,
 * then registers the copy with the media store.
 */
package viva.ch.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.ShareModel;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.MD5;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.image.LoadImageListener;
import viva.ch.widget.ImageRoundProgress;
import viva.ch.widget.ToastUtils;

/**
 * Handles its own button clicks and pager page changes, so onClick and onPageSelected are both
 * wired to this activity in onCreate.
 */
public class VPlayerGalleryActivity extends BaseFragmentActivity implements OnClickListener, OnPageChangeListener {
    public static final String TAG = "VPlayerGalleryActivity";

    public static final String KEY_CUR_ITEM = "cur_item";
    public static final String KEY_IMAGE_PATHS = "image_paths";
    public static final String FROM_WHERE = "from_where";
    /**
     * Both invoke helpers send this value. The adapter shows a loading progress ring only when
     * mFromWhere equals it; the default 0 hides the ring.
     */
    public static final int FROM_TOPIC = -1;
    private int mFromWhere = 0;

    public static final String KEY_LINK = "share_link";
    public static final String KEY_TITLE = "share_title";
    /**
     * Private, so among the shown code only invoke(Context, int) can put this extra into an
     * Intent.
     */
    private static final String KEY_IMG_ID = "img_id";

    private ViewPager mViewPager;
    private TextView mPageIndexView;

    private SubsamplingScaleImageView picture_scale_local_img;

    /**
     * Set only from the Intent; the adapter, the page label and the pager-mode save and share all
     * index into it with the pager's current item.
     */
    private String[] paths;
    private String imgLink = null;
    private String imgTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vp_layout_gallary);
        Intent intent = getIntent();
        // Zero-based start page, 0 when the extra is absent.
        int index = intent.getIntExtra(KEY_CUR_ITEM, 0);
        paths = (String[]) intent.getSerializableExtra(KEY_IMAGE_PATHS);
        imgLink = intent.getStringExtra(KEY_LINK);
        imgTitle = intent.getStringExtra(KEY_TITLE);
        mFromWhere = intent.getIntExtra(FROM_WHERE, 0);
        // A nonzero id selects single-image mode below; 0, the default, selects pager mode.
        imgId = intent.getIntExtra(KEY_IMG_ID, 0);

        findViewById(R.id.share_picture).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.gally_linearlayout).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.gallery);
        picture_scale_local_img = (SubsamplingScaleImageView) findViewById(R.id.picture_scale_local_img);

        // Single-image mode: the pager is hidden and never given an adapter, and tapping the image
        // closes the activity.
        if(imgId != 0){
            mViewPager.setVisibility(View.GONE);
            picture_scale_local_img.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(this,imgId,1,picture_scale_local_img);
            picture_scale_local_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            mPageIndexView = (TextView) findViewById(R.id.page_index_textview);
            // Shows the start page before any page change fires, e.g. index 2 of 5 paths reads "3
            // / 5".
            mPageIndexView.setText(buildPageIndex(index, paths.length));
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setAdapter(new GalleryAdapter());
            // Applied after setAdapter, since the pager needs an adapter before it can select a
            // page.
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Opens pager mode at initCur with the given paths; no link or title is passed, so sharing
     * sends empty ones.
     */
    public static void invoke(Context context, int initCur, String[] imagePaths){
        Intent intent = new Intent(context, VPlayerGalleryActivity.class);
        intent.putExtra(KEY_CUR_ITEM, initCur);
        intent.putExtra(KEY_IMAGE_PATHS, imagePaths);
        intent.putExtra(FROM_WHERE, FROM_TOPIC);
        context.startActivity(intent);
    }

    private int imgId;
    /**
     * Opens single-image mode for a nonzero id; no paths are passed, so the pager branch of
     * onCreate must not run.
     */
    public static void invoke(Context context,int imgId){
        Intent intent = new Intent(context, VPlayerGalleryActivity.class);
        intent.putExtra(FROM_WHERE, FROM_TOPIC);
        intent.putExtra(KEY_IMG_ID,imgId);
        context.startActivity(intent);
    }


    /**
     * Converts the zero-based index to a one-based label, e.g. (0, 12) gives "1 / 12".
     */
    public static String buildPageIndex(int current, int total) {
        return (current + 1) + " / " + total;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void sharePicture() {
        ShareModel shareModel = new ShareModel(2);
        // The shared picture is the pager's current page, or in single-image mode the one picture (as save finds it).
        int current = mViewPager.getCurrentItem();
        shareModel.picPath = imgId != 0 ? GlideUtil.getImageCacheFile("" + imgId).getAbsolutePath() : paths[current];
        // The version is appended with "&", so imgLink is expected to already contain a query
        // string. Opened through invoke, the gallery has no link or title, and shares none.
        shareModel.link = imgLink == null ? "" : imgLink + "&installversion=" + VivaApplication.sVersion;
        shareModel.title = imgTitle == null ? "" : imgTitle;
        ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_picture:
                sharePicture();
                // Logs the share tap after the share menu is shown.
                PingBackUtil.JsonToString(new PingBackBean("011350002", "", "01134", ""), this);
                break;
            case R.id.save:
                if(imgId != 0){
                    // In single-image mode the source is the cache file for the id, the same file
                    // that sharePicture uses.
                    saveImg(this, GlideUtil.getImageCacheFile(""+imgId).getAbsolutePath(), "");
                } else {

                    // The cache file is looked up by the page's path, and the path is also passed
                    // as the url that saveImg falls back to for a cached bitmap.
                    saveImg(this, GlideUtil.getImageCacheFile(paths[mViewPager.getCurrentItem()]).getAbsolutePath(), paths[mViewPager.getCurrentItem()]);
                }


                PingBackUtil.JsonToString(new PingBackBean("011350003", "", "01134", ""), this);
                break;
            case R.id.gally_linearlayout:
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Sends the exit event on every close, including taps on an image.
        PingBackUtil.JsonToString(new PingBackBean("011350001", "", "01134", ""), this);
        super.finish();
    }

    /**
     * cacheKey is a file path, and isImageSaved names the saved copy from it. If that cache file
     * is missing, it is first written from the bitmap cached under url. SaveImageTask then copies
     * the file into the photo directory under the same MD5 name, so a second save of the same
     * picture reports it as already saved.
     */
    public static void saveImg(Context context, String cacheKey, String url) {
        if (isImageSaved(cacheKey, url)) {
            ToastUtils.instance().showTextToast(R.string.picture_already_saved);
        } else {
            File file = new File(cacheKey);
            if(!file.exists()){
                // bitmap变为文件.
                Bitmap bitmap = VivaGeneralUtil.getCacheBitmap(url);
                if(null != bitmap){
                    try {
                        file.createNewFile();
                        // The bitmap is written only into a new, empty file, at JPEG quality 90.
                        // An IOException removes the partial file and shows the failure toast, and
                        // nothing is copied.
                        if(file.length() == 0){
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG,90,out);
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        Log.d(TAG,e.getMessage());
                        file.delete();
                        ToastUtils.instance().showTextToast(R.string.save_picture_fail);
                        return;
                    }

                    // Runs only after the cache file was written; the copy happens off the main
                    // thread.
                    new SaveImageTask(context).execute(cacheKey);
                }
            } else {
                // The cache file already exists, so it is copied as is.
                new SaveImageTask(context).execute(cacheKey);
            }
        }
    }

    /**
     * Copies one file into the photo directory in doInBackground, then shows the result toast and
     * registers the copy on the main thread. destPath is set in the background step and read in
     * onPostExecute.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        private Context mContext;
        private String destPath = null;

        public SaveImageTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a photo directory nothing is copied, and the failure toast follows.
            File dirFile = FileUtil.instance().getSavePhotoDir();
            if (dirFile == null) {
                return false;
            }
            // The name is the MD5 of the source path plus ".jpg", matching the name isImageSaved
            // checks.
            String imgName = MD5.md5(params[0]) + ".jpg";
            File srcFile = new File(params[0]);
            destPath = dirFile.getAbsolutePath() + "/" + imgName;
            return FileUtil.instance().copyFile(srcFile, destPath);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                ToastUtils.instance().showTextToast(R.string.save_picture_succ);
                // The returned Uri is not kept; the toast has already reported success.
                exportToGallery(destPath);
            } else {
                ToastUtils.instance().showTextToast(R.string.save_picture_fail);
            }
        }

        /**
         * Inserts a media store row with the JPEG type and file path, then asks the media scanner
         * to scan the file. Any exception is printed and null is returned, so a failed insert does
         * not change the success toast.
         */
        private Uri exportToGallery(String filePath) {
            try {
                ContentValues values = new ContentValues(2);
                values.put(Images.Media.MIME_TYPE, "image/jpeg");
                values.put(Images.Media.DATA, filePath);
                Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));// 更新图库
                return uri;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the bitmap cached under cacheKey straight into the photo directory as
     * MD5(cacheKey).jpg at JPEG quality 90, with no intermediate cache file. It then registers the
     * file and shows one toast for the outcome.
     */
    public void saveTopicImg(Context context,String cacheKey,String url){
        if (isImageSaved(cacheKey, url)) {
            ToastUtils.instance().showTextToast(R.string.picture_already_saved);
        } else {
            isSaveSuccess = false;
            Bitmap bitmap = VivaGeneralUtil.getCacheBitmap(cacheKey);
            if(null != bitmap){

                File mImgDir = FileUtil.instance().getSavePhotoDir();
                String imgName = MD5.md5(cacheKey) + ".jpg";

                File mImgFile = new File(mImgDir, imgName);
                if(!mImgFile.exists()) {
                    try {
                        mImgFile.createNewFile();
                        // The stream is buffered. Success is set only after close, so an
                        // IOException during compress or close leaves it false.
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(mImgFile));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        isSaveSuccess = true;
                        exportToGallery(mImgFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        isSaveSuccess = false;
                    }
                }
            }

            // isSaveSuccess is a field, cleared before each attempt. When no bitmap is cached, or
            // the file already exists, it stays false and the failure toast is shown.
            if(isSaveSuccess){
                ToastUtils.instance().showTextToast(R.string.save_picture_succ);
            } else {
                ToastUtils.instance().showTextToast(R.string.save_picture_fail);
            }
        }


    }

    /**
     * Read and written only by saveTopicImg.
     */
    private boolean isSaveSuccess;
    /**
     * Same steps as SaveImageTask.exportToGallery, but through this activity's own content
     * resolver and broadcast.
     */
    private Uri exportToGallery(String filePath) {
        try {
            ContentValues values = new ContentValues(2);
            values.put(Images.Media.MIME_TYPE, "image/jpeg");
            values.put(Images.Media.DATA, filePath);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));// 更新图库
            return uri;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Decides only from cacheKey; url is not read. It returns true only when the photo directory
     * exists, is a directory and holds MD5(cacheKey).jpg. A null or missing directory gives false,
     * so saving is attempted and then fails in the copy task.
     */
    private static boolean isImageSaved(String cacheKey, String url) {
        File dirFile = FileUtil.instance().getSavePhotoDir();

        Log.w(TAG,"isImageSaved的dirFile:"+(dirFile == null ? null : dirFile.getAbsolutePath()));

        if (dirFile == null || !dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        String imgName = MD5.md5(cacheKey) + ".jpg";

        File imgFile = new File(dirFile, imgName);

        Log.w(TAG,"isImageSaved的imgFile:"+imgFile.getAbsolutePath());

        if (imgFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    private void savePicture() {
        // Adds the current page's path to the album through addBitmapToAlbum.
        addBitmapToAlbum(this, paths[mViewPager.getCurrentItem()]);
    }

    @Deprecated
    public static boolean addBitmapToAlbum(Context context, String path) {
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, "viva pictures", "");
            if (uri != null) {
                ToastUtils.instance().showTextToast(R.string.save_img_succ);
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ToastUtils.instance().showTextToast(R.string.save_img_fail);
        return false;
    }

    /**
     * One page per path. Each page is inflated on demand and removed in destroyItem, and the page
     * view itself is the key object, so isViewFromObject compares by identity.
     */
    class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.picture_view, container, false);

            SubsamplingScaleImageView picture_scale_img = (SubsamplingScaleImageView) view.findViewById(R.id.picture_scale_img);
            picture_scale_img.setMinimumScaleType(3);
            picture_scale_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            picture_scale_img.setVisibility(View.VISIBLE);
            final ImageRoundProgress picture_view_progress = (ImageRoundProgress) view.findViewById(R.id.picture_view_progress);

            if (mFromWhere == FROM_TOPIC) {
                // Created in instantiateItem, which the pager calls on the UI thread, so the
                // progress ring is updated on that thread whatever thread the listener reports
                // from.
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        switch (msg.what) {
                            case 1:
                                String tag = (String) msg.obj;
                                // Each listener sends its own page's path as obj, so a message
                                // changes only the ring of the page that sent it.
                                if (picture_view_progress != null && tag.contains(paths[position])) {
                                    // 99 or more hides the ring; onLoadingComplete sends 100 for
                                    // exactly this.
                                    if (msg.arg1 >= 99) {
                                        picture_view_progress.setVisibility(View.GONE);
                                    } else {
                                        picture_view_progress.setProgress(msg.arg1);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                GlideUtil.loadScaleImage(VPlayerGalleryActivity.this, paths[position],1,picture_scale_img,new LoadImageListener() {
                    // Step counter for this page only.
                    int mMaxCount;

                    @Override
                    public void onLoadingStarted(final String uri, Context context) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = paths[position];
                        message.arg1 = 10;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onLoadingComplete(String uri, Context context) {

                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = paths[position];
                        message.arg1 = 100;
                        mHandler.sendMessage(message);

                    }

                    @Override
                    public void onLoadingFailed(final String uri, String key, Context context) {
                    }

                    @Override
                    public void onLoadingProgressChanged(int current, int total, int step, Context context) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = paths[position];
                        if (current < 0 || total <= 0) {
                            // Total size unknown: advance the progress by one per callback.
                            mMaxCount++;
                            // E.g. the first ten callbacks all send 10, later ones send the count
                            // itself, and the ring hides once the count reaches 99.
                            if(mMaxCount<10){
                                message.arg1 = 10;
                            }else {
                                message.arg1 = mMaxCount;
                            }
                            mHandler.sendMessage(message);
                            return;

                        }
                        // mMaxCount is the number of steps, at least 1, taken from the first
                        // callback that reports a known total. Each page's listener holds its own
                        // count, starting at 0.
                        if (mMaxCount == 0) {
                            mMaxCount = Math.max(1, total / step);
                        }
                        // Integer maths. With total 1000 and step 100, mMaxCount is 10; current
                        // 350 gives 350/100 = 3, then 3*100/10 = 30. current 50 gives 0, raised to
                        // 10 below.
                        int desc = ((current / step * 100) / mMaxCount);
                        if (desc < 10) {
                            desc = 10;
                        }
                        message.arg1 = desc;
                        mHandler.sendMessage(message);
                    }
                });

            } else {
                // Other launches show no ring and pass no listener.
                picture_view_progress.setVisibility(View.GONE);
                GlideUtil.loadScaleImage(VPlayerGalleryActivity.this, paths[position], 1, picture_scale_img,null);
            }
            // The page must be added to the container before it is returned, as PagerAdapter
            // expects.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the label in step with swipes, e.g. selecting index 4 of 7 shows "5 / 7".
        mPageIndexView.setText(buildPageIndex(arg0, paths.length));
    }

}
