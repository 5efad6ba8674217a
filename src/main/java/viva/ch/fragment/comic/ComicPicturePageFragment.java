/*
 * Shows one comic page image in a zoomable SubsamplingScaleImageView, with a progress ring that
 * tracks its download. Image-progress broadcasts arrive in a receiver registered in onCreate,
 * which posts them to a Handler. The Handler strips any "?pic_x=" suffix from the URL and updates
 * the ring only when the URL matches this page's image. The receiver is unregistered and pending
 * messages are dropped in onDetach, while taps on the image are passed to the hosting
 * ComicPictureActivity.
 */
package viva.ch.fragment.comic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import viva.ch.R;
import viva.ch.activity.ComicPictureActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.comic.ChapterItem;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.MD5;
import viva.ch.widget.ImageRoundProgress;

public class ComicPicturePageFragment extends Fragment {
    /**
     * Broadcast action whose intents carry the "imageurl" and "progress" extras for an image that
     * is loading.
     */
    public final static String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";
    private ChapterItem mGalleryListItem;

    private boolean fromPictureActivity;

    ImageRoundProgress mProgress;

    private BroadcastReceiver mbr;

    private Handler mHandler;

    private SubsamplingScaleImageView scaleImageView;

    /**
     * Packs the page item and the fromArticle flag into the arguments under "gallery_list_item"
     * and "frompicture", which onCreate reads back.
     */
    public static ComicPicturePageFragment newInstance(final ChapterItem item, boolean fromArticle) {
        final ComicPicturePageFragment fragment = new ComicPicturePageFragment();

        Bundle args = new Bundle();
        args.putSerializable("gallery_list_item", item);
        args.putBoolean("frompicture", fromArticle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mGalleryListItem = (ChapterItem) args.getSerializable("gallery_list_item");
            fromPictureActivity = args.getBoolean("frompicture", false);

        }

        mbr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 更新进度环
                if (ACTION_NOTIFY_IMAGE_PROGRESS.equals(intent.getAction())){
                    Log.d("PicturePageFragment", "onRecive:");
                    String url =intent.getStringExtra("imageurl");
                    int progress = intent.getIntExtra("progress",0);

                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = progress;
                    m.obj = url;
                    // Broadcasts registered this way are delivered on the main thread, so they can
                    // only arrive after onCreate has finished and mHandler, created below, is
                    // already assigned.
                    mHandler.sendMessage(m);
                }
            }
        };

        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
        getActivity().registerReceiver(mbr,filter);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String imageurl = (String) msg.obj;

                    // Only a "?pic_x=" found past the first character is stripped; for example,
                    // "p.jpg?pic_x=2" becomes "p.jpg", which can then be compared with the item's
                    // plain image URL.
                    if (imageurl != null && imageurl.indexOf("?pic_x=") > 0) {
                        imageurl = imageurl.substring(0, imageurl.indexOf("?pic_x="));
                    }

                    if (mProgress != null && imageurl.equals(mGalleryListItem.getImg())) {
                        // Progress of 99 or more counts as done, so the ring is hidden and
                        // VivaApplication.isFinish is set; lower values, e.g. 40, update the ring
                        // and clear the flag.
                        if (msg.arg1 >= 99) {
                            VivaApplication.isFinish = true;
                            mProgress.setVisibility(View.GONE);
                            Log.d("","image progress: gone");
                        } else {
                            VivaApplication.isFinish = false;
                            mProgress.setProgress(msg.arg1);
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);
        scaleImageView = (SubsamplingScaleImageView) ll.findViewById(R.id.picture_scale_img);
        mProgress = (ImageRoundProgress) ll.findViewById(R.id.picture_view_progress);
        // The ring is shown only for pages opened with the frompicture flag, and it is hidden
        // again below if the image is already cached.
        mProgress.setVisibility(View.GONE);
        if(fromPictureActivity){
            mProgress.setVisibility(View.VISIBLE);
        }
        scaleImageView.setVisibility(View.VISIBLE);
        scaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {((ComicPictureActivity) getActivity()).handlePictureClick();
            }
        });
        scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        scaleImageView.setMaxScale(3);
        String loadUrl = mGalleryListItem.getImg();
        // The cache file name is the MD5 of the image URL inside the news image directory, and the
        // ring is hidden when that file already exists.
        String md5Url = MD5.md5(loadUrl);
        File newsImgDir = FileUtil.instance().getNewsImgDir();
        File cachedFile =new File(newsImgDir,md5Url);
        if(cachedFile.exists()){
            mProgress.setVisibility(View.GONE);
        }
        GlideUtil.loadScalImage(getActivity(), this, loadUrl,0.1f, scaleImageView, null);
        return ll;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mbr != null){
            getActivity().unregisterReceiver(mbr);
        }
        if(mHandler != null) {
            // Passing null removes every queued progress message, so none of them reaches the ring
            // after detach.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
