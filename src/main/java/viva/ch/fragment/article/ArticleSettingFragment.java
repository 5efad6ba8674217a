/*
 * A full-screen reading-settings panel that lets the user pick one of six text sizes on a seek bar
 * and one of five background choices with radio buttons. A text-size change is written to
 * VivaApplication.config at once and broadcast locally after a 500 ms debounce. A background
 * change is saved through SharedPreferencesUtil, broadcast locally, and passed to the host
 * activity when it implements OnBackGroundChangedListener. The "activity" argument, copied into
 * comeFrom in onCreateView, selects the status-bar tint, the title handling and which pingback
 * events are reported.
 */
package viva.ch.fragment.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import viva.ch.Config;
import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.me.SettingFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;

/**
 * Acts as its own click, seek-bar and animation listener, so every handler below dispatches on the
 * view id.
 */
public class ArticleSettingFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener{
    private static final String TAG = "ArticleSettingFragment";
    /**
     * Sent by changeTextSize with the int extra "textsize", which holds the Config text-size
     * constant that was just applied.
     */
    public static final String ACTION_TEXTSIZE_CHANGED = "broadcast.action.textsize.changed";
    public static final String ACTION_THEME_CHANGED = "broadcast.action.theme.changed";
    /**
     * Sent with no extras from onBackGroundChange, always after the new background code has been
     * saved through SharedPreferencesUtil.
     */
    public static final String ACTION_BACKGROUND_CHANGED = "broadcast.action.backgroud.changed";
    /**
     * Argument key; when true, onCreateView plays the bottom_in animation on the content panel.
     */
    public static final String KEY_SHOW_ANIM = "anim";
    private CheckBox checkBoxBright;
    private BaseFragmentActivity baseFragmentActivity;
    private RadioButton mBlack;
    private RadioButton mBlack1;
    private RadioButton mBlack2;
    private RadioButton mBlack3;
    private RadioButton mWhite;
    SeekBar seekBarTextSize;
    private ViewGroup mLayout;
    private ViewGroup mContentPanel;
    
    private Button back;
    private TextView titleName;
    private OnBackGroundChangedListener mOnBackGroundChangedListener;
  
    
    /**
     * Tag of the host screen, read from the "activity" argument. It is compared against
     * ArticleActivity.TAG, VPlayerActivity.TAG and SettingFragment.TAG to choose the layout tweaks
     * and pingback ids.
     */
    private String comeFrom = "";

    /**
     * Seek-bar positions of the six size steps, 20 apart on a 0..100 scale. Their order matches
     * indicator positions 0..5 in showImg and the entries of text_id.
     */
    private final int small = 0;
    private final int medium = 20;
    private final int lager = 40;
    private final int very = 60;
    private final int surpass = 80;
    private final int huge = 100;
    /**
     * One indicator view per size step, indexed the same way as the step constants; showImg marks
     * exactly one of them selected.
     */
    private int[] text_id = {R.id.text_small_img, R.id.text_medium_img, R.id.text_lager_img, R.id.text_very_img, R.id.text_supress_img, R.id.text_huge_img};
    private LinearLayout grightL;
    private RelativeLayout titleBar;
    /**
     * Stays false until the touch listener first fires, so onProgressChanged ignores the
     * setProgress calls made while onCreateView restores the saved size and never writes config or
     * broadcasts for them.
     */
    private boolean isFirst = false;

    /**
     * Last Config size constant applied by changeTextSize. Starting at -1 lets the first real
     * change through; onCreateView declares a local of the same name that does not touch this
     * field.
     */
    private int defaultTextSize = -1;

    /**
     * Pending debounced broadcast, or null when none is queued; changeTextSize uses it to cancel a
     * send that has not run yet.
     */
    private Runnable sendBroadcastRunnable = null;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment.
     */
    private Handler handler = new Handler();

    /**
     * 接口用于监听主题改变.
     * @see #onThemeChanged
     */
    public static interface OnThemeChangedListener {
        /** 通知接口回调对象主题已经改变，设置新的主题 */
        public void onThemeChanged(boolean dayTheme);
    }

    /**
     * Implemented by a host activity that wants the new background code (0..4, the same values
     * stored in SharedPreferencesUtil) the moment a radio button is clicked.
     */
    public static interface OnBackGroundChangedListener {
        /** 通知接口回调对象背景已经改变，设置新的背景 */
        public void onBackGroundChange(int color);
    }

    /**
     * 在要显示设置面板的activity中调用这个方法
     *
     * @param anim             true为播放动画，false不播放动画
     * @param fgMgr
     * @param context
     * @param comeFrom
     */
    public static void showSettingPanel(boolean anim, FragmentManager fgMgr, Context context, String comeFrom) {
        // The fragment is added over android.R.id.content, so it covers the host's whole content
        // area. Because it goes on the back stack, the back key or close() removes it.
        // commitAllowingStateLoss avoids an exception when this is called after the host has saved
        // its state, at the cost of losing the transaction if state is later restored.
        ArticleSettingFragment fragment = new ArticleSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_ANIM, anim);
        args.putString("activity",comeFrom);
        fragment.setArguments(args);
        FragmentTransaction transaction = fgMgr.beginTransaction();

        transaction.add(android.R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // baseFragmentActivity stays null when the host is not a BaseFragmentActivity;
        // onDestroyView checks for that.
        if( activity instanceof BaseFragmentActivity ) {
            baseFragmentActivity = (BaseFragmentActivity )activity;
        }

        // The listener is optional: a host that does not implement the interface makes the cast
        // fail, and the field is left null.
        try {
            mOnBackGroundChangedListener = (OnBackGroundChangedListener)activity;
        } catch (ClassCastException e) {
            mOnBackGroundChangedListener = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_article_setting_new, container, false);
        mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
        // Default top padding of 45 pixels; the SettingFragment branch below resets it to 0.
        mContentPanel.setPadding(0,45,0,0);
        titleBar = (RelativeLayout) mLayout.findViewById(R.id.me_header);
        titleName = (TextView) mLayout.findViewById(R.id.me_center_title);
        back = (Button) mLayout.findViewById(R.id.me_title);
        titleName.setText(R.string.setting_read_set);
        back.setOnClickListener(this);

        Bundle bundle = getArguments();

        comeFrom = bundle.getString("activity");
        // The animation reports to this fragment through the AnimationListener methods.
        if (bundle != null && bundle.getBoolean(KEY_SHOW_ANIM)) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
            anim.setAnimationListener(this);
            mContentPanel.startAnimation(anim);
        }

        seekBarTextSize = (SeekBar)mLayout.findViewById(R.id.font_size_seekbar);
        seekBarTextSize.setOnSeekBarChangeListener(this);

        // Turns the x position of a touch into one of six equal-width bands and jumps straight to
        // that step. For a bar 600 px wide, a = 100, and a touch at x = 250 fails 100 and 200 but
        // passes 300, so it selects lager (40) and indicator 2. Returning false lets the SeekBar
        // still process the touch, which then reaches onProgressChanged and is snapped again.
        seekBarTextSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isFirst = true;
                // Band width is the view's width (right minus left) divided by the six steps,
                // using integer division.
                int a = (v.getRight()-v.getLeft())/6;
                if (a>event.getX()){
                    seekBarTextSize.setProgress(small);
                    showImg(0);
                } else if (a*2>event.getX()){
                    seekBarTextSize.setProgress(medium);
                    showImg(1);
                } else if (a*3>event.getX()){
                    seekBarTextSize.setProgress(lager);
                    showImg(2);
                } else if (a*4>event.getX()){
                    seekBarTextSize.setProgress(very);
                    showImg(3);
                } else if (a*5>event.getX()){
                    seekBarTextSize.setProgress(surpass);
                    showImg(4);
                }else {
                    seekBarTextSize.setProgress(huge);
                    showImg(5);
                }
                return false;
            }
        });
        // 初始化字体大小
        int defaultTextSize = VivaApplication.config.getDefaultFontSize(getActivity() == null ? VivaApplication.getAppContext() : getActivity());

        // Maps the stored Config constant to its step and indicator. Any unknown value falls back
        // to lager (40) and indicator 2. isFirst is still false here, so these calls do not
        // re-save the size.
        switch (defaultTextSize) {
            case Config.TEXTSIZE_SMALL:
                seekBarTextSize.setProgress(small);
                showImg(0);
                break;
            case Config.TEXTSIZE_MEDIUM:
                seekBarTextSize.setProgress(medium);
                showImg(1);
                break;
            case Config.TEXTSIZE_LARGE:
                seekBarTextSize.setProgress(lager);
                showImg(2);
                break;
            case Config.TEXTSIZE_VERY:
                seekBarTextSize.setProgress(very);
                showImg(3);
                break;
            case Config.TEXTSIZE_SURPASS:
                seekBarTextSize.setProgress(surpass);
                showImg(4);
                break;
            case Config.TEXTSIZE_HUGE:
                seekBarTextSize.setProgress(huge);
                showImg(5);
                break;
            default:
                seekBarTextSize.setProgress(lager);
                showImg(2);
                break;
        }

        mBlack = (RadioButton) mLayout.findViewById(R.id.black);
        mWhite = (RadioButton) mLayout.findViewById(R.id.day);
        mBlack1= (RadioButton) mLayout.findViewById(R.id.black1);
        mBlack2= (RadioButton) mLayout.findViewById(R.id.black2);
        mBlack3= (RadioButton) mLayout.findViewById(R.id.black3);
        mBlack.setOnClickListener(this);
        mWhite.setOnClickListener(this);
        mBlack1.setOnClickListener(this);
        mBlack2.setOnClickListener(this);
        mBlack3.setOnClickListener(this);

        // Host-specific setup. Article and video-player hosts get a day-coloured status-bar tint,
        // which onDestroyView resets, and a pageID used by later pingbacks. A SettingFragment host
        // hides this panel's own title bar, reuses the activity's me_title and me_center_title
        // views instead, and drops the top padding.
        if (comeFrom!=null){
            if (comeFrom.equals(ArticleActivity.TAG)){
                if (baseFragmentActivity.getTintManager()!=null){
                    baseFragmentActivity.getTintManager().setStatusBarTintColor(getResources().getColor(R.color.jingxuan_item_bg_pressed_day));
                }
                pageID="01123";
            } else if (comeFrom.equals(VPlayerActivity.TAG)){
                if (baseFragmentActivity.getTintManager()!=null){
                    baseFragmentActivity.getTintManager().setStatusBarTintColor(getResources().getColor(R.color.jingxuan_item_bg_pressed_day));
                }

                pageID = "01130";
            } else if (comeFrom.equals(SettingFragment.TAG)){
                titleBar.setVisibility(View.GONE);
                Button button = (Button) getActivity().findViewById(R.id.me_title);
                button.setBackgroundResource(R.drawable.my_activity_left_btn);
                TextView text = (TextView) getActivity().findViewById(R.id.me_center_title);
                text.setText(R.string.setting_read_set);
                button.setVisibility(View.VISIBLE);
                mContentPanel.setPadding(0, 0, 0, 0);
            }
        }
        return mLayout;
    }

    @Override
    public void onResume() {
        //判断白天还是黑夜模式,设置RadioGroup
        int whiteBackgound = SharedPreferencesUtil.getWhiteBackgound(getActivity());
        // Checks the radio button that matches the stored background code: 1 day, 2 black, 0
        // black1, 3 black2, 4 black3. Any other value leaves all of them unchanged.
        switch (whiteBackgound) {
            case 1:
                mWhite.setChecked(true);
                break;

            case 2:
                mBlack.setChecked(true);
                break;
            case 0:
                mBlack1.setChecked(true);
                break;
            case 3:
                mBlack2.setChecked(true);
                break;
            case 4:
                mBlack3.setChecked(true);
                break;
        }
        super.onResume();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (getActivity() == null) {
            return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // Background buttons map to codes day 1, black 2, black1 0, black2 3 and black3 4, which
        // are the same codes onResume reads back.
        switch (v.getId()){
            case R.id.me_title:
                close();
                // Only a VPlayerActivity host sends a pingback when the panel is closed.
                if (!comeFrom.equals(ArticleActivity.TAG)){
                    if (comeFrom.equals(VPlayerActivity.TAG)){
                        PingBackUtil.JsonToString(new PingBackBean("011310007", "", pageID, ""), getActivity());
                    }
                }
                break;
            case R.id.day:
                onBackGroundChange(1);
                dataReportingBackground(1);
                break;
            case R.id.black:
                onBackGroundChange(2);
                dataReportingBackground(2);
                break;
            case R.id.black1:
                onBackGroundChange(0);
                dataReportingBackground(0);
                break;
            case R.id.black2:
                onBackGroundChange(3);
                dataReportingBackground(3);
                break;
            case R.id.black3:
                onBackGroundChange(4);
                dataReportingBackground(4);
                break;
        }
    }
    /**
     * Pops the top back-stack entry, which is the one showSettingPanel added when the panel was
     * opened through it.
     */
    private void close(){
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Replaces the tint set in onCreateView with the article menu theme colour for every host
        // except SettingFragment, which never changed the tint.
        if (!comeFrom.equals(SettingFragment.TAG)){
            if (baseFragmentActivity!=null){
                if (baseFragmentActivity.getTintManager()!=null){
                    baseFragmentActivity.getTintManager().setStatusBarTintColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(baseFragmentActivity)));
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Takes a snapped step value (0, 20, ..., 100) and picks an event id for the host. Article
     * hosts use page "01123" and video-player hosts use the pageID set in onCreateView. Every
     * other host leaves eventID null, so nothing is sent.
     */
    private void dataReportingChangeTextSize(int progress){

        String eventID = null;
        String pageID = "";
        if (comeFrom.equals(ArticleActivity.TAG)){
            pageID = "01123";
            switch (progress){
                case small:
                    eventID = "011230001";
                    break;
                case medium:
                    eventID = "011230002";
                    break;
                case lager:
                    eventID = "011230003";
                    break;
                case very:
                    eventID = "011230009";
                    break;
                case surpass:
                    eventID = "011230010";
                    break;
                case huge:
                    eventID = "011230011";
                    break;
            }

        } else if (comeFrom.equals(PictureActivity.TAG)){

        } else if (comeFrom.equals(VPlayerActivity.TAG)){
            pageID = this.pageID;
           switch (progress){
               case small:
                   eventID = "011310001";
                   break;
               case medium:
                   eventID = "011310002";
                   break;
               case lager:
                   eventID = "011230003";
                   break;
               case very:
                   eventID = "011310010";
                   break;
               case surpass:
                   eventID = "011310011";
                   break;
               case huge:
                   eventID = "011310012";
                   break;
           }
        } else if (comeFrom.equals(VPlayerGalleryActivity.TAG)){

        } else if (comeFrom.equals("BrandFragment")){

        }

        if (eventID!=null){
            PingBackBean pingBackBean = new PingBackBean(eventID,"",pageID,"");
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        }
    }

    /**
     * Same host selection as the text-size report, but with fixed ids and an empty extra attached.
     * Hosts without a branch send nothing.
     */
    private void dataReportingScreenBrightness(){
        String eventID = null;
        String pageID = "";
        if (comeFrom.equals(ArticleActivity.TAG)){
            pageID = "01123";
            eventID = "011230004";
        } else if (comeFrom.equals(PictureActivity.TAG)){

        } else if (comeFrom.equals(VPlayerActivity.TAG)){
            pageID="01131";
            eventID = "011310004";
        } else if (comeFrom.equals(VPlayerGalleryActivity.TAG)){

        } else if (comeFrom.equals("BrandFragment")){

        }
        if (eventID!=null){
            PingBackBean pingBackBean = new PingBackBean(eventID,"",pageID,"");
            PingBackExtra extra = new PingBackExtra();
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        }
    }

    /**
     * Returns early when the size equals the last applied one, so moving within a single band does
     * not repeat the write. The config is updated at once, but each new size cancels any queued
     * broadcast and schedules a new one 500 ms later. The runnable reads defaultTextSize when it
     * runs, so choosing large and then very within 300 ms produces one broadcast carrying very.
     */
    private void changeTextSize(int textSize) {
        if( textSize == defaultTextSize ) return;
        defaultTextSize = textSize;
        VivaApplication.config.setFontSize(textSize);
        if( sendBroadcastRunnable != null ) handler.removeCallbacks(sendBroadcastRunnable);
        sendBroadcastRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_TEXTSIZE_CHANGED).putExtra("textsize", defaultTextSize);
                LocalBroadcastManager.getInstance(VivaApplication.getAppContext()).sendBroadcast(intent);
                sendBroadcastRunnable = null;
            }
        };
        handler.postDelayed(sendBroadcastRunnable, 500);
    }

    /**
     * Saves the choice before broadcasting, so anything reacting to the broadcast or the listener
     * call already sees the new value in SharedPreferencesUtil.
     */
    private void onBackGroundChange(int background) {
        // 改变背景
        SharedPreferencesUtil.setWhiteBackgound(getActivity(), background);
        Intent intent = new Intent(ACTION_BACKGROUND_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if( mOnBackGroundChangedListener != null) {

            mOnBackGroundChangedListener.onBackGroundChange(background);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snaps any progress to the nearest step using bands 20 wide centred on each step: below
        // 10 is small, 10–29 medium, 30–49 lager, 50–69 very, 70–89 surpass, and 90 or more huge.
        // For example, 47 becomes lager (40) with TEXTSIZE_LARGE and indicator 2. The
        // setProgress(font) call at the end moves the thumb onto the step; if that changes the
        // value, this method runs again with the step value, lands in the same band, and
        // changeTextSize returns early.
        switch (seekBar.getId()) {
            case R.id.font_size_seekbar:
                int fontSize = Config.TEXTSIZE_SMALL;
                //判断是否是第一次点击的,seekbar是否被用户点击
                if (!isFirst){
                    return;
                }
                if (progress >= 10 && progress < 30){
                    font = medium;
                    fontSize = Config.TEXTSIZE_MEDIUM;
                    changeTextSize(fontSize);
                    showImg(1);
                } else if(progress >= 30 && progress < 50){
                    font = lager;
                    fontSize = Config.TEXTSIZE_LARGE;
                    changeTextSize(fontSize);
                    showImg(2);
                } else if(progress >= 50 && progress < 70){
                    font = very;
                    fontSize = Config.TEXTSIZE_VERY;
                    changeTextSize(fontSize);
                    showImg(3);
                } else if (progress >= 70 && progress < 90){
                    font = surpass;
                    fontSize = Config.TEXTSIZE_SURPASS;
                    changeTextSize(fontSize);
                    showImg(4);
                } else if (progress >= 90){
                    font = huge;
                    fontSize = Config.TEXTSIZE_HUGE;
                    changeTextSize(fontSize);
                    showImg(5);
                } else{
                    font = small;
                    fontSize = Config.TEXTSIZE_SMALL;
                    changeTextSize(fontSize);
                    showImg(0);
                }
                seekBarTextSize.setProgress(font);
                break;

            default:
                break;
        }
    }

    /**
     * Last snapped step from onProgressChanged. onStopTrackingTouch reads it so that one report
     * goes out per drag or tap, not per progress event.
     */
    int font = 0;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.font_size_seekbar:
                switch (font){
                    case 0:
                        dataReportingChangeTextSize(small);
                        break;
                    case 20:
                        dataReportingChangeTextSize(medium);
                        break;
                    case 40:
                        dataReportingChangeTextSize(lager);
                        break;
                    case 60:
                        dataReportingChangeTextSize(very);
                        break;
                    case 80:
                        dataReportingChangeTextSize(surpass);
                        break;
                    case 100:
                        dataReportingChangeTextSize(huge);
                        break;
                }
                break;
            default:
                break;
        }
    }

    ContentObserver myContentObserver = new ContentObserver(null) {

    };

    /**
     * Reads the system-wide brightness setting and returns 0 when the read throws, for example
     * when the setting is missing.
     */
    public int getSysScreenBrightness() {
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.d(TAG, "获得当前系统的亮度值失败：");
        }
        return screenBrightness;
    }

    /**
     * Writes the system brightness, then applies the same value to this window. Any exception,
     * such as a SecurityException when writing settings is not allowed, is only logged.
     */
    public void setSysScreenBrightness(int Brightness) {
        try {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Brightness);
            setAppScreenBrightness(Brightness);
        } catch (Exception e) {
            Log.d(TAG, "设置当前系统的亮度值失败：");
        }
    }

    /**
     * Overrides brightness for this window only, scaling the system 0..255 range to 0..1, so 128
     * becomes about 0.502. Values of 1 or less return early and leave the window's current setting
     * in place.
     */
    public void setAppScreenBrightness(int Brightness) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        if (Brightness <= 1)
            return;

        layoutParams.screenBrightness = (Brightness / 255.0F);
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns 0 when the read fails; 0 is the value of SCREEN_BRIGHTNESS_MODE_MANUAL.
     */
    public int getBrightnessMode() {
        int screenBrightnessMode = 0;
        try {
            screenBrightnessMode = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d(TAG, "获得当前屏幕的亮度模式失败：");
        }
        return screenBrightnessMode;
    }

    /**
     * After storing the mode, sets the window brightness to 100 (about 0.39 after scaling) when
     * the mode is automatic, and otherwise to the current system brightness. Failures are logged.
     */
    public void setBrightnessMode(int BrightnessMode) {
        try {
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    BrightnessMode);
            int brightness = getSysScreenBrightness();
            if (BrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                brightness = 100;
            setAppScreenBrightness(brightness);
        } catch (Exception e) {
            Log.d(TAG, "设置当前屏幕的亮度模式失败：");
        }
    }

    /**
     * Each of the three handled hosts has its own event id and pair of page ids. The extra key
     * "e72" carries "n1".."n5" for background codes 0..4 (code plus one), and any other host sends
     * nothing.
     */
    private void dataReportingBackground(int background){

        if (comeFrom.equals(VPlayerActivity.TAG)){
            PingBackBean pingBackBean = new PingBackBean("011310009", "01129", "01130", "");
            PingBackExtra extra = new PingBackExtra();
            switch (background){
                case 0:
                    extra.setMap("e72", "n1");
                    break;
                case 1:
                    extra.setMap("e72","n2");
                    break;
                case 2:
                    extra.setMap("e72","n3");
                    break;
                case 3:
                    extra.setMap("e72","n4");
                    break;
                case 4:
                    extra.setMap("e72","n5");
                    break;
            }
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        }
        else if (comeFrom.equals(ArticleActivity.TAG)){
            PingBackBean pingBackBean = new PingBackBean("011230008","01121","01123","");
            PingBackExtra extra = new PingBackExtra();
            switch (background){
                case 0:
                    extra.setMap("e72", "n1");
                    break;
                case 1:
                    extra.setMap("e72","n2");
                    break;
                case 2:
                    extra.setMap("e72","n3");
                    break;
                case 3:
                    extra.setMap("e72","n4");
                    break;
                case 4:
                    extra.setMap("e72","n5");
                    break;
            }
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        } else if (comeFrom.equals(SettingFragment.TAG)){
            PingBackBean pingBackBean = new PingBackBean("012080001","01110","01208","");
            PingBackExtra extra = new PingBackExtra();
            switch (background){
                case 0:
                    extra.setMap("e72", "n1");
                    break;
                case 1:
                    extra.setMap("e72","n2");
                    break;
                case 2:
                    extra.setMap("e72","n3");
                    break;
                case 3:
                    extra.setMap("e72","n4");
                    break;
                case 4:
                    extra.setMap("e72","n5");
                    break;
            }
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        }
    }

    /**
     * Selects the indicator at position and clears all others; a position outside 0..5 leaves
     * every indicator unselected.
     */
    private void showImg(int position){
        for (int i= 0;i<text_id.length;i++){
            if (position==i){
                mLayout.findViewById(text_id[i]).setSelected(true);
            } else{
                mLayout.findViewById(text_id[i]).setSelected(false);
            }
        }
    }
}
