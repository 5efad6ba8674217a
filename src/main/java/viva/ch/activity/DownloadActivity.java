/*
 * Hosts the downloaded-magazine screen. It adds a DownloadContentFragment, switches between a
 * normal toolbar and an edit toolbar for multi-select delete, and offers popups for ordering,
 * selection and background change. On creation it starts MeAsyncTask. That task resets the user_id
 * 0 placeholder row and rewrites the node_name, node_id, brand_id and real_size columns of the
 * magazine table on a worker thread, then applies the saved order (1 or 2) to the fragment on the
 * main thread. The activity calls fragment methods directly, while state flows back through the
 * CallBack methods and through broadcasts caught by RefreshReceiver, one of which the delete
 * button sends itself.
 */
package viva.ch.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.download.BackgroundSettingFragment;
import viva.ch.fragment.download.DownloadContentFragment;
import viva.ch.meta.Login;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.OrderBigHelper;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.ToastUtils;

/**
 * Implements DownloadContentFragment.CallBack so the fragment can partly leave edit mode through
 * closeEdit and report whether a selection exists through setDeleteTextColor.
 */
public class DownloadActivity extends BaseFragmentActivity implements DownloadContentFragment.CallBack {

    public final static String TAG = "DownloadActivity";

    // 下载内容片段的实例
    DownloadContentFragment dcFragment = null;

    // 编辑模式的布局
    LinearLayout lLayoutEditing = null;
    /**
     * Normal-mode toolbar; every method here that switches modes shows one of this and
     * lLayoutEditing and hides the other.
     */
    LinearLayout lLayouting = null;

    // 查找
    ImageButton find = null;

    // 编辑
    ImageButton setting = null;

    // 删除
    ImageButton delete = null;

    // 删除状态
    ImageButton checkall = null;

    //已选中文章数量
    RelativeLayout delete_num = null;
    ImageView delete_num_cancle = null;
    /**
     * Shows the selection as checkedCount/totalCount, for example 3/5, and is written only by
     * RefreshReceiver on an "asd" broadcast.
     */
    TextView delete_num_num = null;

    // 完成点击
    Button textBack = null;

    // 删除监听的变量
    boolean isChecked = false;

    private RefreshReceiver mReceiverView = null;
    private Boolean isExit = false;

    /**
     * True when the current login id has at least one magazine row. When false, the edit popup
     * greys out its order and delete items and attaches no listeners to them. Set in onCreate from
     * a count query and later by RefreshReceiver.
     */
    Boolean hasRecords = true;

    /**
     * Radio buttons of the ordering dialog; reassigned each time order() builds a new dialog, so
     * they always refer to the latest one.
     */
    RadioButton time;
    RadioButton type;

    /**
     * Current ordering dialog; each click handler dismisses it and sets it to null, so the null
     * guard in the other handlers skips a second dismiss.
     */
    private Dialog mPromptDialog;

    TextView time_text;
    TextView type_text;

    /**
     * When true, onKeyUp consumes every key-up and finishes on back. When false, one key-up goes
     * to the default handling and the flag is set back to true. Cleared by changeBac, set by the
     * setting button, and set from the "ass" extra of an "asss" broadcast.
     */
    boolean interceptBack = true;

    /**
     * Row count for the current login id, excluding rows whose type is 22, recomputed on each
     * "asd" broadcast. It is compared with checkedCount to choose delete-all and to grey out
     * select-all.
     */
    int totalCount = 0;
    /**
     * Checked-item count from the "a" extra of an "asd" broadcast; 0 disables the delete button
     * and -1 only clears hasRecords. Starts at 0 until the first broadcast.
     */
    int checkedCount;
    /**
     * From the "b" extra of an "asd" broadcast: 0 closes edit mode, clears hasRecords and calls
     * the fragment's nno; -2 closes edit mode and sets hasRecords; other values change nothing.
     */
    int pendingMode;

    /**
     * Starts this screen from any context with an explicit intent that carries no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();

        intent.setClass(context, DownloadActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero resources suppress the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);


        // Set here and cleared in finish, so the flag is true while this screen is open.
        VivaApplication.config.isDownloaderPage = true;

        // Started before dcFragment exists. This works because onPostExecute is posted to the main
        // thread and cannot run until onCreate has returned, by which time dcFragment has been
        // assigned.
        new MeAsyncTask(this).execute();

        // Created before initView because the click listeners and addFragment refer to it.
        dcFragment = new DownloadContentFragment();

        setContentView(R.layout.activity_download);
        initView();
        // The login id is turned into a string for the selection argument; every magazine query in
        // this class builds its user filter the same way.
        String id = "" + Login.getLoginId(VivaApplication.getAppContext());
        Cursor c = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{id}, null );
        // For example, a user with 4 rows gets hasRecords true, while a count of 0 sets it false
        // and greys the popup's order and delete items.
        if(c.getCount()<= 0){
            hasRecords = false;
        }else{
            hasRecords = true;
        }
        c.close();

        // Five actions share one receiver, and onReceive dispatches on the action string.
        IntentFilter intentFilter = new IntentFilter("refence");
        intentFilter.addAction("asd");
        intentFilter.addAction("asss");
        intentFilter.addAction("deleteee");
        intentFilter.addAction("background");

        mReceiverView = new RefreshReceiver();
        // Registered without a handler, so onReceive runs on the main thread and can update views
        // directly.
        registerReceiver(mReceiverView, intentFilter);
    }

    private void initView() {
        // 编辑布局
        lLayoutEditing = (LinearLayout) findViewById(R.id.activity_download_shezhi_linear);
        lLayouting = (LinearLayout) findViewById(R.id.activity_download_linear);

        //已选中文章
        delete_num = (RelativeLayout)findViewById(R.id.delete_num);
        delete_num_cancle = (ImageView) findViewById(R.id.delete_num_cancel);
        delete_num_num = (TextView) findViewById(R.id.delete_num_num);
        // The cancel icon fully leaves edit mode first, then calls the fragment's delete_ok.
        delete_num_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeEditMode();
                dcFragment.delete_ok();

            }
        });

        // 删除状态
        checkall = (ImageButton) findViewById(R.id.activity_download_shezhi_shezhi);
        // Opens the select/select-all popup anchored to this button, then calls delete_ok on the
        // fragment.
        checkall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openPop();
                dcFragment.delete_ok();
            }
        });

        // 删除按钮
        delete = (ImageButton) findViewById(R.id.activity_download_shezhi_delete);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a pingback event before any deletion runs.
                PingBackBean bean = new PingBackBean("011170003", "", "01117", "");
                PingBackUtil.JsonToString(bean, DownloadActivity.this);


                // When every counted item is checked, delete-all is used. Otherwise the
                // single-delete path runs only if the fragment has reported a selection through
                // setDeleteTextColor(true). Example: 5 of 5 checked calls clickButtonDeleteAll; 2
                // of 5 with isChecked true calls clickButtonDelete; 2 of 5 with isChecked false
                // deletes nothing.
                if (checkedCount == totalCount) {
                    dcFragment.clickButtonDeleteAll();
                } else if (isChecked) {

                    dcFragment.clickButtonDelete();
                }

                // Reapplies the saved order after the delete; any value other than 1 or 2 leaves
                // the fragment unchanged.
                int order = SharedPreferencesUtil.getOrder(DownloadActivity.this);
                if (order == 1) {
                    dcFragment.aaTime();
                } else if (order == 2) {
                    dcFragment.aaType();
                }

                // Broadcasts "asd" with a=-2 and b=-2, which RefreshReceiver handles. Since -2 is
                // neither 0 nor -1, the delete button becomes clickable and the counter shows
                // -2/total. pendingMode -2 then closes edit mode and sets hasRecords true.
                Intent intent = new Intent();
                intent.setAction("asd");
                intent.putExtra("a", -2);
                intent.putExtra("b", -2);
                VivaApplication.getInstance().sendBroadcast(intent);
            }
        });

        // 编辑模式的按钮
        setting = (ImageButton) findViewById(R.id.activity_download_shezhi);
        // Shows the edit popup and turns back-key interception on again, for example after
        // changeBac cleared it.
        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openEditMode();
                interceptBack = true;
            }
        });
        // 查找按钮
        find = (ImageButton) findViewById(R.id.activity_download_find);
        find.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 完成按钮
        textBack = (Button) findViewById(R.id.activity_download_back_textView);
        // Finish button; finish also unregisters the receiver and clears isDownloaderPage.
        textBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added last, after every view and listener is in place.
        addFragment();
    }

    @Override
    public void finish() {
        // The null check and reset let both finish and onDestroy run without unregistering twice,
        // which would throw IllegalArgumentException.
        if (mReceiverView != null) {
            unregisterReceiver(mReceiverView);
            mReceiverView = null;
        }
        VivaApplication.config.isDownloaderPage = false;
        super.finish();
        // Called after super.finish so that the exit transition is suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that happens without finish being called, so the receiver is still
        // released.
        if (mReceiverView != null) {
            unregisterReceiver(mReceiverView);
            mReceiverView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // While intercepting, every key-up returns false without reaching super, and back finishes
        // the screen. After changeBac clears the flag, the next key-up of any key goes to super
        // once and sets interception back on.
        if (interceptBack) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        } else {
            interceptBack = true;
            return super.onKeyUp(keyCode, event);
        }

    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtils.instance().showTextToast(this,
                    R.string.quit_message);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            finish();
        }
    }

    /**
     * 打开编辑模式
     */
    public void openEditMode() {
        // Only shows the edit popup at the setting button; edit mode itself starts when the
        // popup's delete item calls deleteClick.
        showPopWindow(this, setting);
    }

    public void openPop() {
        showSelectPopWindow(this, checkall);
    }

    /**
     * Opens the ordering dialog.
     */
    public void openOrder() {
        order(this, checkall);
    }

    /**
     * 关闭编辑模式
     */
    public void closeEditMode() {
        // Full exit from edit mode: clears the selection flag, swaps the toolbars back, hides the
        // counter, shows the finish button, hides item checkboxes and calls clickButtonCancel.
        // closeEdit, called by the fragment, only clears the flag, swaps toolbars and hides
        // checkboxes.
        setDeleteTextColor(false);
        lLayoutEditing.setVisibility(View.GONE);
        lLayouting.setVisibility(View.VISIBLE);
        delete_num.setVisibility(View.GONE);
        textBack.setVisibility(View.VISIBLE);
        dcFragment.setVisibilityItemCheckBox(View.GONE);
        dcFragment.clickButtonCancel();
    }

    private void showPopWindow(Context context, View parent) {

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View popview = layoutInflater.inflate(R.layout.mypopwindow, null, false);
        // Built anew on each call, so its listeners reflect hasRecords as it is at that moment.
        final PopupWindow popWindow = new PopupWindow(popview);

        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        // An empty background is set so that the focusable and outside-touchable settings can
        // dismiss the popup on an outside tap or back, which older platform versions only do when
        // a background exists.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);

        TextView order = (TextView) popview.findViewById(R.id.activity_download_order);
        TextView delete = (TextView) popview.findViewById(R.id.activity_download_delete);
        TextView change = (TextView) popview.findViewById(R.id.activity_download_change);
        // Without records, the order and delete items are greyed and get no listener. The
        // change-background item is wired in both cases.
        if (hasRecords) {
            order.setClickable(true);
            delete.setClickable(true);
            order.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOrder();
                    popWindow.dismiss();
                }
            });
            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteClick();
                    popWindow.dismiss();

                }
            });
        } else {
            order.setTextColor(Color.parseColor("#6E6E6E"));
            delete.setTextColor(Color.parseColor("#6E6E6E"));
            order.setClickable(false);
            delete.setClickable(false);
        }

        change.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeBac();
                popWindow.dismiss();
            }
        });

        //获取控件的位置，到屏幕左上角的距离
        int[] location = new int[2];
        // Screen coordinates of the anchor. For example, an anchor at (600, 100) with width 48
        // puts the popup's left edge at x 648, just right of the button.
        parent.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x + parent.getWidth(), y - popWindow.getHeight());
    }


    /**
     * Enters edit mode: shows the edit toolbar and counter, hides the finish button and normal
     * toolbar, and passes View.INVISIBLE to the fragment's setVisibilityItemCheckBox.
     */
    public void deleteClick() {
        lLayoutEditing.setVisibility(View.VISIBLE);
        delete_num.setVisibility(View.VISIBLE);
        textBack.setVisibility(View.GONE);
        lLayouting.setVisibility(View.GONE);
        dcFragment.setVisibilityItemCheckBox(View.INVISIBLE);
    }

    /**
     * Same view changes as deleteClick but goes through setVisibilityItemCheckBox2; triggered by
     * the "deleteee" broadcast.
     */
    public void deleteClick2() {
        lLayoutEditing.setVisibility(View.VISIBLE);
        delete_num.setVisibility(View.VISIBLE);
        textBack.setVisibility(View.GONE);
        lLayouting.setVisibility(View.GONE);
        dcFragment.setVisibilityItemCheckBox2(View.INVISIBLE);
    }

    /**
     * Clears interceptBack so the next key-up reaches the default handling instead of finishing
     * the screen, then opens the background panel through BackgroundSettingFragment.
     */
    public void changeBac() {
        interceptBack = false;
        BackgroundSettingFragment.showSettingPanel(true, getSupportFragmentManager(), this, "DownloadActivity");
    }

    private void order(Context context, View parent) {

        // A fresh dialog each call, so the radio and text fields below are rebound to this
        // instance.
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.activity_download_order);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        int width = VivaApplication.config.getWidth();
        // Dialog width is the configured width minus 10, for example 1080 becomes 1070.
        lp.width = width - 10;
        mPromptDialog.getWindow().setAttributes(lp);

        time = (RadioButton) mPromptDialog.findViewById(R.id.activity_download_order_time_radio);
        type = (RadioButton) mPromptDialog.findViewById(R.id.activity_download_order_leixing_radio);

        time_text = (TextView) mPromptDialog.findViewById(R.id.activity_download_order_time_text);
        type_text = (TextView) mPromptDialog.findViewById(R.id.activity_download_order_leixing_text);

        // Pre-checks the radio matching the saved order; any value other than 1 or 2 leaves both
        // as the layout defines them.
        int order = SharedPreferencesUtil.getOrder(context);
        if (order == 1) {
            time.setChecked(true);
            type.setChecked(false);
        } else if (order == 2) {
            time.setChecked(false);
            type.setChecked(true);
        }

        // Text labels and radio buttons share one behaviour. The time pair saves order 1 and calls
        // aaTime, and the type pair saves 2 and calls aaType. Each logs pingback 011170008 with
        // e75 set to r1 or r2.
        time_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Dismissed first and nulled so the guard skips the dismiss if another handler
                // fires.
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                time.setChecked(true);
                type.setChecked(false);
                dcFragment.aaTime();
                SharedPreferencesUtil.setOrder(getApplicationContext(), 1);

                PingBackBean bean = new PingBackBean("011170008", "", "01117", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e75", "r1");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, DownloadActivity.this);
            }
        });
        type_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                time.setChecked(false);
                type.setChecked(true);
                dcFragment.aaType();
                SharedPreferencesUtil.setOrder(getApplicationContext(), 2);

                PingBackBean bean = new PingBackBean("011170008", "", "01117", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e75", "r2");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, DownloadActivity.this);
            }
        });
        time.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                time.setChecked(true);
                type.setChecked(false);
                dcFragment.aaTime();
                SharedPreferencesUtil.setOrder(getApplicationContext(), 1);

                PingBackBean bean = new PingBackBean("011170008", "", "01117", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e75", "r1");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, DownloadActivity.this);
            }
        });
        type.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                time.setChecked(false);
                type.setChecked(true);
                dcFragment.aaType();
                SharedPreferencesUtil.setOrder(getApplicationContext(), 2);

                PingBackBean bean = new PingBackBean("011170008", "", "01117", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e75", "r2");
                bean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(bean, DownloadActivity.this);
            }
        });
        mPromptDialog.show();

    }

    private void showSelectPopWindow(Context context, View parent) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View popview = layoutInflater.inflate(R.layout.myselectpopwindow, null, false);
        final PopupWindow popWindow = new PopupWindow(popview);

        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);

        TextView select_all = (TextView) popview.findViewById(R.id.activity_download_select_all);
        TextView select = (TextView) popview.findViewById(R.id.activity_download_select);

        // Select is disabled when nothing is checked, and select-all is disabled once every item
        // is checked. Example: 3 of 5 enables both, 0 of 5 greys select, 5 of 5 greys select-all,
        // and 0 of 0 greys both.
        if (checkedCount == 0) {
            select.setClickable(false);
            select.setTextColor(Color.parseColor("#6E6E6E"));
        } else {
            select.setClickable(true);
            select.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The select item calls clickButtonCancel on the fragment and closes the
                    // popup.
                    dcFragment.clickButtonCancel();
                    popWindow.dismiss();
                }
            });

        }

        if (checkedCount == totalCount) {
            select_all.setClickable(false);
            select_all.setTextColor(Color.parseColor("#6E6E6E"));
        } else {
            select_all.setClickable(true);
            select_all.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Select-all enables and restyles the delete button at once, before any "asd"
                    // broadcast updates the counts, then calls clickButtonOk.
                    delete.setClickable(true);
                    delete.setImageResource(R.drawable.download_delete_1);
                    dcFragment.clickButtonOk();
                    popWindow.dismiss();
                }

            });
        }

        //获取控件的位置，到屏幕左上角的距离
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x + parent.getWidth(), y - popWindow.getHeight());
    }


    /**
     * 添加内容片段
     */
    private void addFragment() {
        // Adds the fragment into the content container under DownloadContentFragment.TAG; commit
        // schedules the transaction rather than running it immediately.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_download_content, dcFragment,
                DownloadContentFragment.TAG);
        transaction.commit();
    }

    /**
     * Callback from the fragment. It partly leaves edit mode and, unlike closeEditMode, leaves the
     * counter and finish button as they are and does not call clickButtonCancel.
     */
    @Override
    public void closeEdit() {
        setDeleteTextColor(false);
        lLayoutEditing.setVisibility(View.GONE);
        lLayouting.setVisibility(View.VISIBLE);
        dcFragment.setVisibilityItemCheckBox(View.GONE);
    }

    /**
     * Callback that records whether a selection exists, which the delete button reads, and mirrors
     * it as the button's selected state.
     */
    @Override
    public void setDeleteTextColor(boolean isChecked) {
        this.isChecked = isChecked;
        delete.setSelected(isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Forwards every result to dcFragment first, then to the default handling.
        dcFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner class so it can update this activity's fields and views. Each action is checked by its
     * own if, so exactly one branch matches per broadcast.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("asd")) {

                    // 111 is the default when an extra is missing. A checkedCount of 111 falls
                    // into the clickable branch below, and a pendingMode of 111 matches no branch.
                    checkedCount = intent.getIntExtra("a", 111);
                    pendingMode = intent.getIntExtra("b", 111);
                    String id = "" + Login.getLoginId(VivaApplication.getAppContext()); 
                    // Rows whose type is 22 are left out of the total shown in the counter.
                    Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?", new String[]{id, 22 + ""}, null);
                    totalCount = cursor.getCount();
                    if (cursor != null)
                        cursor.close();
                    delete_num_num.setText(checkedCount + "/" + totalCount);
                    // A checkedCount of -1 leaves the delete button as it was and only clears
                    // hasRecords.
                    if (checkedCount == 0) {
                        delete.setClickable(false);
                        delete.setImageResource(R.drawable.download_delete_2);
                    } else if (checkedCount == -1) {
                        hasRecords = false;
                    } else {
                        delete.setClickable(true);
                        delete.setImageResource(R.drawable.download_delete_1);
                    }
                    // pendingMode 0 leaves edit mode and calls the fragment's nno; -2 is the value
                    // the delete button itself sends.
                    if (pendingMode == 0) {
                        closeEditMode();
                        hasRecords = false;

                        dcFragment.nno();

                    } else if (pendingMode == -2) {
                        closeEditMode();
                        hasRecords = true;
                    }
                }
                if (action.equals("asss")) {

                    // A missing extra keeps interception on.
                    interceptBack = intent.getBooleanExtra("ass", true);

                }
                if (action.equals("deleteee")) {
                    deleteClick2();
                }
                if (action.equals("background")) {
                    // Uses 1 when "ba" is missing and passes the value straight to the fragment's
                    // changeBackground.
                    int i = intent.getIntExtra("ba", 1);
                    dcFragment.changeBackground(i);
                }
            }
        }
    }

    /**
     * Converts Chinese characters to toneless pinyin through pinyin4j; referenceDB uses it to
     * derive brand_id from brand_name.
     */
    class Hanyu {

        /**
         * Only the tone type is set, to WITHOUT_TONE; every other option keeps pinyin4j's
         * defaults.
         */
        private HanyuPinyinOutputFormat format = null;
        /**
         * Holds the readings from the latest lookup and is reused across calls.
         */
        private String[] pinyin;

        public Hanyu() {
            format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            pinyin = null;
        }

        public String getCharacterPinYin(char c) {

            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }

            // 如果c不是汉字，toHanyuPinyinStringArray会返回null
            if (pinyin == null)
                return null;

            // 只取一个发音，如果是多音字，仅取第一个发音
            return pinyin[0];
        }

        /**
         * 将字符串中的中文转化为拼音,其他字符不变
         */
        public String getStringPinYin(String inputString) {
            // Works character by character. For example, "A中1" becomes "Azhong1" because only the
            // middle character has a reading. An empty string yields an empty string, and a null
            // input throws on length().
            StringBuilder sb = new StringBuilder();
            String tempPinyin = null;
            for (int i = 0; i < inputString.length(); ++i) {
                tempPinyin = getCharacterPinYin(inputString.charAt(i));
                if (tempPinyin == null) {
                    // 如果返回null
                    // 把字符拼接上去
                    sb.append(inputString.charAt(i));
                } else {
                    sb.append(tempPinyin);
                }
            }

            return sb.toString();
        }
    }

    // 删除 user_id 为 0 的记录后，重新插入一条全部为空值的占位记录
    public void nno() {
        // Runs on MeAsyncTask's worker thread. Deleting first keeps repeated calls from piling up
        // placeholder rows; every column of the new row, user_id included, is 0 or an empty
        // string.
        int temp = 0;
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.MAGAZINE_URI, "user_id =?", new String[]{temp + ""} );
        ContentValues values = new ContentValues();
        values.put("brand_id", temp);
        values.put("brand_name","");
        values.put("brand_period", temp);
        values.put("caption","");
        values.put("desc", temp);
        values.put("download_time", temp);
        values.put("download_size", temp);
        values.put("download_status", temp);
        values.put("down_type", temp);
        values.put("file_size", temp);
        values.put("file_uri", temp);
        values.put("file_url", temp);
        values.put("finish_time", temp);
        values.put("group_name", temp);
        values.put("id", temp);
        values.put("img_uri", temp);
        values.put("img_url", temp);
        values.put("lastread_time", temp);
        values.put("mag_time", temp);
        values.put("node_id", temp);
        values.put("node_name", temp);
        values.put("page_count", temp);
        values.put("page_last_num ", temp);
        values.put("pv", temp);
        values.put("real_size", temp);
        values.put("size", temp);
        values.put("type", temp);
        values.put("user_id", temp);
        values.put("vmag_type", temp);
        VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MAGAZINE_URI, values );
    }

    /**
     * Normalises the current user's magazine rows. It seeds OrderBigHelper, folds node names into
     * a fixed category set, then rewrites node_id, brand_id and real_size from other columns. Runs
     * on the worker thread of MeAsyncTask.
     */
    public void referenceDB() {
        // The seeding of thirteen id/name pairs runs only while getFO returns false; setFO is
        // called after the loop on every run.
        if (!SharedPreferencesUtil.getFO(getApplicationContext())) {
            new OrderBigHelper(this).insert(1, "时尚");
            new OrderBigHelper(this).insert(2, "新闻");
            new OrderBigHelper(this).insert(3, "娱乐");
            new OrderBigHelper(this).insert(4, "财经");
            new OrderBigHelper(this).insert(5, "生活");
            new OrderBigHelper(this).insert(6, "汽车");
            new OrderBigHelper(this).insert(7, "科技");
            new OrderBigHelper(this).insert(8, "旅游");
            new OrderBigHelper(this).insert(9, "摄影");
            new OrderBigHelper(this).insert(10, "悦读");
            new OrderBigHelper(this).insert(11, "体育");
            new OrderBigHelper(this).insert(12, "艺术");
            new OrderBigHelper(this).insert(13, "其他");
        }
        // The twelve allowed names. The thirteenth seeded name is not in this list, so rows
        // already holding it also match the not-in-list rule and are rewritten to the same value.
        List<String> categoryItemList = new ArrayList<>();
        categoryItemList.add("时尚");
        categoryItemList.add("新闻");
        categoryItemList.add("娱乐");
        categoryItemList.add("财经");
        categoryItemList.add("生活");
        categoryItemList.add("汽车");
        categoryItemList.add("科技");
        categoryItemList.add("旅游");
        categoryItemList.add("摄影");
        categoryItemList.add("悦读");
        categoryItemList.add("体育");
        categoryItemList.add("艺术");
        String id = "" + Login.getLoginId(VivaApplication.getAppContext());
        // Visits every row of the current login id; the updates inside use the values read from
        // the cursor row.
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{id}, null );
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Four specific names are folded into two categories. These updates match on
                // node_name only.
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null && cursor.getString(cursor.getColumnIndex("node_name")).equals("互联网")) {
                    ContentValues values = new ContentValues();
                    values.put("node_name", "科技");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", new String[]{"互联网"} );
                }
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null && cursor.getString(cursor.getColumnIndex("node_name")).equals("数码")) {
                    ContentValues values = new ContentValues();
                    values.put("node_name", "科技");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", new String[]{"数码"} );
                }
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null && cursor.getString(cursor.getColumnIndex("node_name")).equals("游戏")) {
                    ContentValues values = new ContentValues();
                    values.put("node_name", "其他");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", new String[]{"游戏"} );
                }
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null && cursor.getString(cursor.getColumnIndex("node_name")).equals("特刊")) {
                    ContentValues values = new ContentValues();
                    values.put("node_name", "其他");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", new String[]{"特刊"} );
                }
                // Any remaining name outside the list is mapped to the catch-all category.
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null && !categoryItemList.contains(cursor.getString(cursor.getColumnIndex("node_name")))) {
                    ContentValues values = new ContentValues();
                    values.put("node_name", "其他");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name=?", new String[]{cursor.getString(cursor.getColumnIndex("node_name"))} );
                }


                // node_id takes the int that OrderBigHelper.select returns for the row's name,
                // written only to the current user's rows with that name.
                if (cursor.getString(cursor.getColumnIndex("node_name")) != null) {
                    //排序根据node_name修改node_id
                    String order = cursor.getString(cursor.getColumnIndex("node_name"));
                    int i = new OrderBigHelper(getApplicationContext()).select(order);
                    ContentValues values = new ContentValues();
                    values.put("node_id", i);

                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name =? AND user_id =?", new String[]{String.valueOf(order), id} );
                }

                // brand_id becomes the lowercase toneless pinyin of brand_name, for example "A中"
                // gives "azhong", written to every row with that brand_name.
                if (cursor.getString(cursor.getColumnIndex("brand_name")) != null) {
                    //根据brand_name修改brand_id
                    Hanyu hanyu = new Hanyu();
                    String brand_name = cursor.getString(cursor.getColumnIndex("brand_name"));
                    String brand_id = hanyu.getStringPinYin(brand_name).toLowerCase();
                    ContentValues values = new ContentValues();
                    values.put("brand_id", brand_id);
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "brand_name =?", new String[]{String.valueOf(brand_name)} );

                }
                // real_size is set to id parsed as an int; an id that is not a decimal integer
                // makes Integer.parseInt throw NumberFormatException.
                if (cursor.getString(cursor.getColumnIndex("id")) != null) {
                    //根据id修改real_size
                    String magazineId = cursor.getString(cursor.getColumnIndex("id"));
                    ContentValues values = new ContentValues();
                    values.put("real_size", Integer.parseInt(magazineId));
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "id =? AND user_id =?", new String[]{String.valueOf(magazineId), id} );

                }
            }
        }
        cursor.close();
        SharedPreferencesUtil.setFO(getApplicationContext());
    }

    /**
     * Second node_id pass, run after referenceDB in doInBackground. Its fresh query reads the node
     * names referenceDB has just rewritten, so renamed rows get the id for their new name.
     */
    public void referenceNode() {
        String id = "" + Login.getLoginId(VivaApplication.getAppContext());
        Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{id}, null );
        if (cursor != null) {
            while (cursor.moveToNext()) {

                if (cursor.getString(cursor.getColumnIndex("node_name")) != null) {
                    //排序根据node_name修改node_id
                    String order = cursor.getString(cursor.getColumnIndex("node_name"));
                    int i = new OrderBigHelper(getApplicationContext()).select(order);
                    ContentValues values = new ContentValues();
                    values.put("node_id", i);

                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.MAGAZINE_URI, values, "node_name =? AND user_id =?", new String[]{String.valueOf(order), id} );
                }
            }
            cursor.close();
        }
    }


    class MeAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private Context context = null;

        MeAsyncTask(Context context) {
            this.context = context;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            String id = "" + Login.getLoginId(VivaApplication.getAppContext());
            Cursor cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =?", new String[]{id}, null );
            if (cursor.getCount() != 0) {
                int order = SharedPreferencesUtil.getOrder(DownloadActivity.this);
                if (order == 1) {
                    dcFragment.aaTime();
                } else if (order == 2) {
                    dcFragment.aaType();
                }
            }

            cursor.close();

        }


        @Override
        protected Integer doInBackground(Void... params) {
            nno();
            referenceDB();
            referenceNode();

            return null;


        }
    }

}
