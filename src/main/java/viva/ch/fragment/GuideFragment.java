/*
 * Shows a guide overlay chosen by an int type from the arguments. When the view is built, it sets
 * the overlay text for that type. It also writes the app's version code under that type's own key
 * in a private preferences file, which records the version that last showed each guide. Tapping
 * the close image, or a view with id guide_layout_con, pops the activity's back stack.
 */
package viva.ch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;

/**
 * 用户引导
 *
 */
public class GuideFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Guide types passed under KEY_GUIDE_I; the values 8 to 11 are not defined here.
     */
    public static final int G_EXPEND_INTREST = 0;
    public static final int G_HOT_CLICK = 1;
    public static final int G_INTREST_CLICK = 2;
    public static final int G_ARTICLE_OPEN = 3;
    public static final int G_MAGAZINE_CLICK = 4;
    public static final int G_DISCOVER_SUB_INTEREST = 5;
    public static final int G_DISCOVER_SUB_MEDIA = 6;
    public static final int G_DISCOVER_SUB_MAG = 7;
    public static final int G_HOTREADER_CLICK = 12;
    public static final int G_JINGDU_CLICK = 13;
    /**
     * Argument key for the type; the other KEY_G_* strings are preference keys, one for each guide
     * type.
     */
    private static final String KEY_GUIDE_I = "guide_key";
    private static final String PERFERENCE_GUIDE_NAME_I = "guild_perference_i";
    private static final String KEY_G_EXPEND_INTREST_I = "expend_intrest_i";
    private static final String KEY_G_HOT_CLICK_I = "hot_click_i";
    private static final String KEY_G_INTREST_CLICK_I = "key_intrest_click_i";
    private static final String KEY_G_ARTICLE_OPEN_I = "g_article_open_i";
    private static final String KEY_G_MAGAZINE_OPEN_I = "g_magazine_open_i";
    private static final String KEY_G_DISCOVER_SUB_INTEREST = "g_discover_sub_interest";
    private static final String KEY_G_DISCOVER_SUB_MEDIA = "g_discover_sub_media";
    private static final String KEY_G_DISCOVER_SUB_MAG = "g_discover_sub_mag";
    private static final String KEY_G_HOTREADER_CLICK = "g_hotreader_open_mag";
    private static final String KEY_G_JINGDU_CLICK = "g_jingdu_open_mag";
    public static final String TAG = "GuideFragment";
    TimerTask mTimerTask;
    /**
     * onDetach cancels it, which ends the thread that a Timer starts when it is constructed.
     */
    Timer mTimer = new Timer();
    private int type;
    private int versionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no stored type, type is 0, which is G_EXPEND_INTREST.
            type = bundle.getInt(KEY_GUIDE_I);
        }
        // Read before super.onCreate; the fragment is already attached at this point, so
        // getActivity is set. A failed lookup gives 0.
        versionCode = getVersionCode(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is not given layout params from the container.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.guide_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.guide_layout_text);
        ImageView subImage = (ImageView) view.findViewById(R.id.guide_mag_sub);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PERFERENCE_GUIDE_NAME_I, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each branch records versionCode under its own key. G_DISCOVER_SUB_MAG shows the
        // subscription image instead of setting text. A type outside the constants writes nothing
        // and keeps the layout's default text.
        if (type == G_ARTICLE_OPEN) {
            textView.setText(R.string.artile_open_text);
            editor.putInt(KEY_G_ARTICLE_OPEN_I, versionCode);
        } else if (type == G_EXPEND_INTREST) {
            editor.putInt(KEY_G_EXPEND_INTREST_I, versionCode);
            textView.setText(R.string.intrest_open_text);
        } else if (type == G_HOT_CLICK) {
            editor.putInt(KEY_G_HOT_CLICK_I, versionCode);
            textView.setText(R.string.hotclick_text);
        } else if (type == G_INTREST_CLICK) {
            editor.putInt(KEY_G_INTREST_CLICK_I, versionCode);
            textView.setText(R.string.intrestclick_text);
        } else if (type == G_MAGAZINE_CLICK) {
            editor.putInt(KEY_G_MAGAZINE_OPEN_I, versionCode);
            textView.setText(R.string.magazineclick_text);
        } else if (type == G_DISCOVER_SUB_INTEREST) {
            editor.putInt(KEY_G_DISCOVER_SUB_INTEREST, versionCode);
            textView.setText(R.string.discover_sub_interest_text);
        } else if (type == G_DISCOVER_SUB_MEDIA) {
            editor.putInt(KEY_G_DISCOVER_SUB_MEDIA, versionCode);
            textView.setText(R.string.discover_sub_media_text);
        } else if (type == G_DISCOVER_SUB_MAG) {
            editor.putInt(KEY_G_DISCOVER_SUB_MAG, versionCode);
            subImage.setVisibility(View.VISIBLE);
        } else if (type == G_HOTREADER_CLICK) {
            editor.putInt(KEY_G_HOTREADER_CLICK, versionCode);
            textView.setText(R.string.interest_hotreader_open_text);
        } else if (type == G_JINGDU_CLICK) {
            editor.putInt(KEY_G_JINGDU_CLICK, versionCode);
            textView.setText(R.string.interest_jingdu_open_text);
        }
        // The mark is saved as soon as the view is created, before any tap; apply updates the
        // preferences in memory at once and writes them to disk in the background.
        editor.apply();
        ImageView imageView = (ImageView) view.findViewById(R.id.guide_layout_close);
        imageView.setOnClickListener(this);
        view.setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close image pops the top entry of the activity's back stack.
            case R.id.guide_layout_close:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.guide_layout_con:
                // Only this branch checks for a detached fragment before it pops.
                if (getActivity() == null) {
                    return;
                }
                getActivity().getSupportFragmentManager().popBackStack();

                break;
        }
    }

    @Override
    public void onDetach() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        super.onDetach();

    }


    /**
     * Returns 0 when the package lookup fails, so the stored mark is then 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
