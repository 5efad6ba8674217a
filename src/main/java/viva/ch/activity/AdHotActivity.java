/*
 * Shows a full-screen splash, either an ad supplied by the ad manager or, when none comes back, a
 * random welcome line, and then closes itself. onCreate asks the manager for an open view. Its
 * callback either builds the welcome screen and closes it after 2 seconds, or adds the ad view and
 * schedules runnable after a delay taken from the ad. A click that forwards to ad detail sets
 * clickedAdView and cancels the timer, so onResume closes the screen when the user returns. finish
 * clears the shared static handler and then starts ChGuidanceExActivity.
 */
package viva.ch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.util.AnimaUtils;
import viva.ch.util.DateUtil;

public class AdHotActivity extends BaseFragmentActivity {

    private AdManager manager;
    private ImageView welcome_img;
    private TextView welcome_text;
    /**
     * Static, so every instance posts to the same handler; removeCallbacksAndMessages(null) in
     * finish and onBackPressed therefore drops everything queued on it, not only this instance's
     * tasks.
     */
    private static Handler mHandler = new Handler();
    /**
     * Set when an ad click forwards to detail, or by runnable while the app is in the background;
     * onResume reads it to close the screen on return.
     */
    private boolean clickedAdView = false;

    /**
     * Starts at 4000 ms, which is also the cap; onCreate overwrites it per ad before posting
     * runnable.
     */
    private int mDelayMillis = 4000;
    /**
     * Ad timer: it closes the screen only when no forwarding click happened and the app is in the
     * foreground. Otherwise it only marks clickedAdView, so the next onResume finishes instead of
     * closing while the user is elsewhere.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!AdHotActivity.this.clickedAdView && !VivaApplication.config.isBackground) {
                AdHotActivity.this.finish();
            } else {
                AdHotActivity.this.clickedAdView = true;
            }
        }
    };

    /**
     * Used only on the no-ad branch, after setContentView has inflated the layout.
     */
    private void initView() {
        welcome_img = (ImageView) findViewById(R.id.welcome_img);
        welcome_text = (TextView) findViewById(R.id.welcome_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash);
        manager = GetAd.instance().getAdManager();
        // With no manager there is no ad request; the else branch shows the bottom layout and
        // closes after 900 ms.
        if (manager != null) {
            manager.getOpenView(this, new OnGetDataListener() {

                @Override
                public void onGetData(AdData ad) {
                    // No ad: fall back to the welcome screen with the head icon and a random text.
                    if (ad == null) {

                        initView();

                        String text = getWelcomeText();

                        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                        findViewById(R.id.splash_half)
                                .setBackgroundResource(R.drawable.default_welcome_splash);
                        VivaApplication.config.loadHeadIcon(AdHotActivity.this, welcome_img);
                        welcome_img.setVisibility(View.VISIBLE);
                        welcome_text.setVisibility(View.VISIBLE);
                        welcome_text.setText(text);
                        Animation anim = AnimationUtils.loadAnimation(AdHotActivity.this,
                                R.anim.welcome_anima);
                        welcome_img.setAnimation(anim);
                        AnimaUtils.setAlphaAnim(welcome_text, 2000);
                        // The fixed 2000 ms close matches the 2000 ms alpha fade given to the
                        // text.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdHotActivity.this.finish();
                            }
                        }, 2000);
                        // Returning here skips all ad-view setup below.
                        return;
                    }
                    FrameLayout layout = (FrameLayout) findViewById(R.id.splash_half);
                    final AdOpenView view = new AdOpenView(AdHotActivity.this);
                    view.setIsHotOpen(true);
                    view.setAdData(ad);
                    view.create();

                    boolean isThemeHalf = view.isHalfOpenTheme();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // For a half-screen ad the bottom layout stays visible, and its touch listener
                    // returns true so touches on it are consumed rather than passed on.
                    if (isThemeHalf) {
                        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.bottom_layout).setOnTouchListener(
                                new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                    } else {
                        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    }
                    view.setCustomerClickListener(new AdView.OnCustomerClickListener() {

                        @Override
                        public void onCustomerClick(AdData data) {
                            // forwardAdDetail's result decides the flag: true cancels the timer
                            // and lets onResume close the screen on return, while false clears it
                            // so the timer can still close it.
                            boolean isForward = GetAd.instance().forwardAdDetail(
                                    AdHotActivity.this, data, new OnShareListener() {

                                        @Override
                                        public void onShare(AdData shareData) {
                                            GetAd.instance().adShare(AdHotActivity.this, shareData);
                                        }

                                        @Override
                                        public void onJumpApp(Context context, AdData adData) {
                                        }
                                    });
                            if (isForward) {
                                clickedAdView = true;
                                mHandler.removeCallbacks(runnable);
                            } else {
                                clickedAdView = false;
                            }
                        }
                    });
                    view.setJumpListener(new AdOpenView.OnJumpListener() {
                        @Override
                        public void onJump() {
                            // Cancel the ad timer first so it cannot call finish a second time
                            // after this one.
                            mHandler.removeCallbacks(runnable);
                            finish();
                        }
                    });
                    layout.addView(view, params);

                    // Worked delays: second = 3 gives 3000 ms; second = 6 gives 6000, capped to
                    // 4000; second = 0 keeps the default 4000.
                    if (view.getAdData() != null && view.getAdData().second > 0) {
                        AdHotActivity.this.mDelayMillis = view.getAdData().second * 1000;
                    }
                    if (AdHotActivity.this.mDelayMillis > 4000) {
                        AdHotActivity.this.mDelayMillis = 4000;
                    }
                    // An MP4 ad sets the delay to 0, so runnable is posted to run at once,
                    // regardless of second.
                    if (view.getAdData() != null && view.getAdData().style_code.equals("MP4")) {
                        AdHotActivity.this.mDelayMillis = 0;
                    }

                    mHandler.postDelayed(runnable, mDelayMillis);
                }
            });
        } else {
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdHotActivity.this.finish();
                }
            }, 900);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after finishing so a later resume of this instance does not act on
        // it again.
        if (clickedAdView) {
            finish();
            clickedAdView = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing pending tasks keeps a queued runnable from calling finish again, which would
        // start ChGuidanceExActivity a second time.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Runs on every finish call, whether from the timer, a jump, onResume or the welcome
        // fallback.
        ChGuidanceExActivity.invoke(this);
    }

    @Override
    public void onBackPressed() {
        // Back also cancels all pending tasks on the shared handler.
        super.onBackPressed();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, AdHotActivity.class);
        activity.startActivity(intent);
    }

    private String getWelcomeText() {
        // Lookup table for the numbers returned by DateUtil.getWelcomeText: number n selects
        // arrays[n - 1], so reordering or inserting entries changes which array every existing
        // number picks.
        int[] arrays = new int[] {
                R.array.welcome_1_1,
                R.array.welcome_2_14,
                R.array.welcome_3_12,
                R.array.welcome_3_15,
                R.array.welcome_4_1,
                R.array.welcome_5_1,
                R.array.welcome_5_4,
                R.array.welcome_6_1,
                R.array.welcome_7_1,
                R.array.welcome_8_1,
                R.array.welcome_9_28,
                R.array.welcome_9_29,
                R.array.welcome_9_30,
                R.array.welcome_10_1,
                R.array.welcome_10_2,
                R.array.welcome_10_3,
                R.array.welcome_10_4,
                R.array.welcome_10_5,
                R.array.welcome_10_6,
                R.array.welcome_10_7,
                R.array.welcome_12_24,
                R.array.welcome_12_25,
                R.array.welcome_2017_1_5,R.array.welcome_2017_1_20,R.array.welcome_2017_1_26,R.array.welcome_2017_1_27,R.array.welcome_2017_1_28,R.array.welcome_2017_1_29,
                R.array.welcome_2017_1_30,R.array.welcome_2017_1_31,R.array.welcome_2017_2_1,R.array.welcome_2017_2_2,R.array.welcome_2017_2_3,R.array.welcome_2017_2_4,R.array.welcome_2017_2_11,R.array.welcome_2017_2_18,R.array.welcome_2017_3_5,
                R.array.welcome_2017_3_20,R.array.welcome_2017_4_4,R.array.welcome_2017_4_20,R.array.welcome_2017_4_29,R.array.welcome_2017_4_30,R.array.welcome_2017_5_5,R.array.welcome_2017_5_14,R.array.welcome_2017_5_21,R.array.welcome_2017_6_5,
                R.array.welcome_2017_6_18,R.array.welcome_2017_6_21,R.array.welcome_2017_7_7,R.array.welcome_2017_7_22,R.array.welcome_2017_8_7,R.array.welcome_2017_8_23,R.array.welcome_2017_9_7,R.array.welcome_2017_9_23,R.array.welcome_2017_10_4,
                R.array.welcome_2017_10_8,R.array.welcome_2017_10_23,R.array.welcome_2017_11_7,R.array.welcome_2017_11_22,R.array.welcome_2017_12_7,R.array.welcome_2017_12_22,R.array.welcome_2018_1_5,R.array.welcome_2018_1_20,
                R.array.extral_1_5,R.array.extral_1_11,
                R.array.extral_2_27, R.array.extral_3_8,R.array.extral_3_15,R.array.extral_5_20,R.array.extral_11_11,R.array.extral_12_31
        };
        List<String> list = new ArrayList<String>();
        String[] texts = getResources().getStringArray(R.array.welcome_all);
        // The state code from DateUtil picks one extra string array for values 1 to 7; any other
        // value adds none.
        int state = DateUtil.welcomeTimeParser(System.currentTimeMillis());
        String[] time = null;
        if (state == 1) {
            time = getResources().getStringArray(R.array.welcome_time_6_to_9);
        } else if (state == 2) {
            time = getResources().getStringArray(R.array.welcome_time_9_to_12);
        } else if (state == 3) {
            time = getResources().getStringArray(R.array.welcome_time_12_to_13);
        } else if (state == 4) {
            time = getResources().getStringArray(R.array.welcome_time_13_to_17);
        } else if (state == 5) {
            time = getResources().getStringArray(R.array.welcome_time_17_to_23);
        } else if (state == 6) {
            time = getResources().getStringArray(R.array.welcome_time_23_to_2);
        } else if (state == 7) {
            time = getResources().getStringArray(R.array.welcome_time_2_to_6);
        }
        // The candidate pool is the state array, then the general welcome_all texts, then each
        // dated array named by nums.
        if (time != null) {
            list.addAll(Arrays.asList(time));
        }
        if (texts != null) {
            list.addAll(Arrays.asList(texts));
        }
        // entries are 1-based positions in the arrays table above
        String[] nums = DateUtil.getWelcomeText(this);
        if (nums != null) {
            Integer num;
            for (int i = 0; i < nums.length; i++) {
                // Empty entries are skipped; for nums = {"3", ""} only "3" is used, giving index 2
                // and adding welcome_3_12.
                if (!TextUtils.isEmpty(nums[i])) {
                    num = Integer.parseInt(nums[i]);
                    num -= 1;
                    list.addAll(Arrays.asList(getResources().getStringArray(arrays[num])));
                }
            }
        }

        // With no candidates, the result is an empty string.
        if (list.size() > 0) {
            Random random = new Random();
            // Each candidate is equally likely, and duplicates across arrays raise that text's
            // chance.
            return list.get(random.nextInt(list.size()));
        }
        return "";
    }
}
