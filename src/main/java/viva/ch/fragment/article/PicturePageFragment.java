/*
 * Shows one gallery picture in a zoomable image view, with a round progress indicator on top that
 * follows the picture's download. newInstance puts the item into the arguments, and onCreate reads
 * it back. onCreate also registers a broadcast receiver for progress broadcasts and creates a
 * Handler bound to the main thread; the receiver passes each broadcast on to that Handler. The
 * handler changes the indicator only when the broadcast URL contains this item's image address, so
 * every page can hear the same broadcast without reacting to the others. onCreateView hides the
 * indicator at once if a cached copy already exists and then starts the load through GlideUtil.
 * onDetach unregisters the receiver and drops pending handler work.
 */
package viva.ch.fragment.article;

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
import viva.ch.activity.PictureActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.article.GalleryListItem;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.MD5;
import viva.ch.widget.ImageRoundProgress;

/**
 * Per pager fragment
 *
 */
public class PicturePageFragment extends Fragment {

    private SubsamplingScaleImageView scaleImageView;
    private GalleryListItem mGalleryListItem;
    /**
     * Stays null until onCreateView runs. The handler checks it, so progress that arrives before
     * the view exists is dropped.
     */
    ImageRoundProgress mProgress;
    private BroadcastReceiver mbr;
    private Handler mHandler;
    /**
     * The receiver acts on intents with this action and reads the extras imageurl (a String) and
     * progress (an int, 0 when absent).
     */
    public final static String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";

    /**
     * Both values go into the arguments Bundle, so they survive the fragment being recreated. The
     * item therefore has to be Serializable.
     */
    public static PicturePageFragment newInstance(GalleryListItem item ,boolean frompicture) {
        PicturePageFragment fragment = new PicturePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("gallery_list_item", item);
        args.putBoolean("frompicture", frompicture);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments were set, and onCreateView then dereferences it. Build
            // the fragment through newInstance.
            mGalleryListItem = (GalleryListItem) bundle.getSerializable("gallery_list_item");

        }
        mbr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(ACTION_NOTIFY_IMAGE_PROGRESS.equals(intent.getAction())){
                    Log.d("PicturePageFragment","onRecive:");
                    String url = intent.getStringExtra("imageurl");
                    int progress = intent.getIntExtra("progress",0);
                    // onReceive runs on the main thread, and so does onCreate. No broadcast can be
                    // delivered until onCreate returns, so mHandler, assigned just below, is
                    // already set when this line uses it.
                    Message msg = new Message();
                    // what = 1 is the only message the handler acts on. arg1 carries the
                    // percentage and obj carries the URL.
                    msg.what = 1;
                    msg.arg1 = progress;
                    msg.obj = url;
                    mHandler.sendMessage(msg);
                }
            }
        };
        IntentFilter filters = new IntentFilter();
        filters.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
        getActivity().registerReceiver(mbr,filters);
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    Log.d("","image progress:"+msg.arg1);
                    String url = (String) msg.obj;
                    if(null != mProgress){
                        // Matches by substring, so a broadcast URL that contains this item's image
                        // address plus extra text still counts for this page.
                        if(url != null && url.contains(mGalleryListItem.getImg())){
                            // Any value of 99 or more counts as done: the global finish flag is
                            // set and the indicator hides after 500 ms. For example, 99 hides it,
                            // while 98 clears the flag and draws 98.
                            if(msg.arg1 >= 99  ){
                                VivaApplication.isFinish = true;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        mProgress.setVisibility(View.GONE);
                                    }
                                }, 500);

                                Log.e("","image progress: gone");
                            } else {
                                VivaApplication.isFinish = false;
                                mProgress.setProgress(msg.arg1);
                            }
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);

        scaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.picture_scale_img);

        // ring show
        mProgress = (ImageRoundProgress) v.findViewById(R.id.picture_view_progress);

        // Set view visible
        scaleImageView.setVisibility(View.VISIBLE);
        // Clicks go to the host activity, which is cast to PictureActivity, so this fragment works
        // only inside that activity.
        scaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureActivity parentActivity = (PictureActivity) getActivity();
                parentActivity.handlePictureClick();
            }
        });

        // The custom minimum scale type lets the 0.5 minimum apply, so zoom ranges from half size
        // to three times size.
        scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        scaleImageView.setMaxScale(3f);
        scaleImageView.setMinScale(0.5f);

        //whether img is downloaded ,if so ,no need to show progress
        String url = mGalleryListItem.getImg();
        String fileName = MD5.md5(url);
        // The cached file is named by the MD5 of the full image URL and lives in the news image
        // directory. If it exists, no download progress will follow.
        File cachedFile = new File(FileUtil.instance().getNewsImgDir(), fileName);
        boolean isExists = cachedFile.exists();
        if(isExists) mProgress.setVisibility(View.GONE);


        // The overlay is not touched here; after this point it changes only through broadcasts
        // handled by mHandler.
        GlideUtil.loadScalImage(getActivity(),this, url,
                0.1f, scaleImageView, null);


        return v;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the same activity used for registration in onCreate.
        // removeCallbacksAndMessages(null) also cancels a pending 500 ms hide runnable.
        if(mbr != null){
            getActivity().unregisterReceiver(mbr);
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
