/*
 * Shows the user's task list with two finish counters, two progress bars and a coin balance,
 * fetched from the server when the screen opens. getData parses the response into the shared
 * TaskBean entity, setListAdapter binds it to an ExpandableListView, and mathShowNumber recomputes
 * the header values; a failed fetch or parse replaces the list with a bundled error page. The
 * handler is passed to TaskAdapter, and an award message posted to it updates a task in entity,
 * refreshes the adapter and counters, and plays a rising coin animation. View changes from
 * callbacks go through runOnUiThread.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.adapter.me.TaskAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.me.data.TaskBean;
import viva.ch.fragment.me.data.TaskChangeInfo;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.CommonUtils;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.TaskProgressBarBlue;
import viva.ch.widget.TaskProgressBarRed;
import viva.ch.widget.ToastUtils;

public class TaskAcitvity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "viva.ch.activity.TaskAcitvity";
    ExpandableListView exListView;
    private WebView errorWeb;
    private TaskAdapter adapter;
    private LinearLayout topLayout;
    private LinearLayout goldLayout;
    /**
     * Length in milliseconds of each scale and translate step of the coin animation, used for both
     * the rise and the return.
     */
    private final int BOTTOM_ANI_DURATION = 300;

    /**
     * Messages come from whoever holds this handler, including TaskAdapter, which receives it in
     * setListAdapter. Case 200 expects arg1 as the list type (0 everyday, 1 reward), arg2 as an
     * index into that list, and obj as a TaskChangeInfo.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    int type = msg.arg1;
                    int position = msg.arg2;
                    TaskChangeInfo ms = (TaskChangeInfo) msg.obj;
                    // Marks the task as done and awarded, and takes the award count and total
                    // currency from the server reply. The element is the same object that get
                    // returned, so its fields change in place.
                    if (type == 0) {
                        TaskBean.EveryDayTask task = entity.everydayTaskList.get(position);
                        task.status = 1;
                        task.awardStatus = 1;
                        task.awardCount = ms.awardCount;
                        entity.currency = ms.currency;
                        if (position < entity.everydayTaskList.size()) {
                            entity.everydayTaskList.set(position, task);
                        }
                        adapter.setData(entity);
                    } else if (type == 1) {
                        TaskBean.RewardTask task = entity.rewardTaskList.get(position);
                        task.status = 1;
                        task.awardStatus = 1;
                        task.awardCount = ms.awardCount;
                        entity.currency = ms.currency;
                        if (position < entity.rewardTaskList.size()) {
                            entity.rewardTaskList.set(position, task);
                        }
                        adapter.setData(entity);
                    }
                    // Recounting after the update lets a newly awarded task raise the finish
                    // counters, but only if its completeCondition equals its completeCount.
                    showAnimGold(ms.awardCount);
                    mathShowNumber(entity);
                    dismissDilaog();
                    break;
                // These codes only close the loading dialog, except that -7203 also shows the
                // task_is_pull_down text and 404 shows the offline error page.
                case -7204:
                    dismissDilaog();
                    break;
                case -7203:
                    ToastUtils.instance().showTextToast(TaskAcitvity.this, R.string.task_is_pull_down);
                    dismissDilaog();
                    break;
                case 404:
                    loadLocal404();
                    dismissDilaog();
                    break;
                // Code 250 opens the loading dialog without closing it; a later message with
                // another code dismisses it.
                case 250:
                    showProgressDialog(R.string.homepage_loading);
                    break;
            }
        }
    };
    private TextView everyDayTaskFinishCountTx, rewardTaskFinishCountTx, goldNumberTx;
    /**
     * Totals and finished counts for each list, plus goldNumber, are rebuilt from zero by
     * mathShowNumber on every call and then shown by setTopTaskState.
     */
    private int everyAllCount, rewardAllCount;
    private int rewardFinishCount, everyFinishCount;
    private int goldNumber;//金币数目

    /**
     * Zero transition durations remove the opening animation. initView must run before getData
     * because setListAdapter uses exListView without a null check.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.task_list_layout);
        initView();
        getData();
    }


    //获取任务数据
    private void getData() {
        // The URL is the task endpoint followed by the query from addTaskParams, with -1 for both
        // numeric arguments.
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_GET_MY_TASK);
        builder.append(HttpReq.addTaskParams(this, -1, -1));

        showProgressDialog(R.string.homepage_loading);

        VivaHttpRequest request = new VivaHttpRequest(builder.toString(), VivaHttpRequest.GET);
        // Clearing the builder does not affect the request, because toString already produced the
        // URL string the request holds.
        builder.setLength(0);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                // The dialog opened above is closed first, so it goes away on every outcome,
                // success or failure.
                dismissDilaog();
                if (response.getResponseCode() == 200) {
                    byte[] result = response.getBytes();
                    if (result != null && result.length > 0) {
                        String json = new String(result);
                        if (!TextUtils.isEmpty(json)) {

                            // The raw JSON is saved through CommonUtils before parsing, so it is
                            // written even when parsing fails afterwards.
                            CommonUtils.getCommonInstance().writeTaskFile(json);
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Only the data field is passed to TaskBean.getData. A missing
                                // field, a null result and a JSONException all lead to the offline
                                // page.
                                if (obj.has("data")) {
                                    String data = obj.getString("data");
                                    TaskBean bean = new TaskBean();
                                    entity = bean.getData(data);
                                    if (entity != null) {
                                        // The extra thread only posts the Runnable to the UI
                                        // thread. There the error page is hidden, the header is
                                        // shown and the adapter is built.
                                        new Thread() {
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (errorWeb != null) {
                                                            errorWeb.setVisibility(View.GONE);
                                                        }
                                                        if (topLayout != null) {
                                                            topLayout.setVisibility(View.VISIBLE);
                                                        }
                                                        setListAdapter(entity);
                                                    }
                                                });
                                            }
                                        }.start();
                                    } else {
                                        loadLocal404();

                                    }
                                }else {
                                    loadLocal404();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadLocal404();

                            }

                        } else {
                            loadLocal404();

                        }

                    } else {
                        loadLocal404();

                    }
                } else {
                    loadLocal404();

                }
            }
        });

        // The request is sent with the application context rather than with this activity.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);

    }


    private void initView() {
        findViewById(R.id.task_list_layout_top_left).setOnClickListener(this);
        everyDayTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_everyday_task_finish_count);
        rewardTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_reward_task_finish_count);
        goldNumberTx = (TextView) findViewById(R.id.task_list_layout_for_gold_number);
        topLayout = (LinearLayout) findViewById(R.id.task_list_layout_top_layout);
        red = (TaskProgressBarRed) findViewById(R.id.task_downloadProgress_red);
        blue = (TaskProgressBarBlue) findViewById(R.id.task_downloadProgress_blue);
        exListView = (ExpandableListView) findViewById(R.id.task_list_layout_show_detail_list);
        // Returning true marks every group click as handled, so the default expand and collapse
        // never runs. Both groups stay open once setListAdapter expands them.
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // 测试版本时，设置进度
        if (!"release_edition".equals("release_edition")) {
            setBlueProgress(10, 7);
            setRedProgress(10, 3);
        }
        errorWeb = (WebView) findViewById(R.id.task_webview);
        initAnimView();
    }

    /**
     * The coin popup starts hidden. showAnimGold makes it visible, and showAnimGoldBack hides it
     * again.
     */
    private void initAnimView() {
        goldLayout = (LinearLayout) findViewById(R.id.task_layout_bottom_animation_gold);
        goldLayout.setVisibility(View.GONE);
        goldAnimTx = (TextView) findViewById(R.id.task_layout_ani_gold_number);

    }

    // 加载没有网络
    private void loadLocal404() {
        // Posting through runOnUiThread lets both the HTTP callback and the handler call this. It
        // toasts a network error, hides the header and loads the bundled error page into errorWeb.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.instance().showTextToast(TaskAcitvity.this,
                                R.string.guidance_network_error);
                        if (topLayout != null) {
                            topLayout.setVisibility(View.GONE);
                        }
                        if (errorWeb != null) {
                            errorWeb.setVisibility(View.VISIBLE);
                            errorWeb.stopLoading();
                            errorWeb.loadUrl("file:///android_asset/web_file.html");
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Current task data. Each successful fetch replaces it and the handler edits it in place, so
     * the adapter and the counters read the same object.
     */
    private TaskBean entity;

    // 设置adapter
    private void setListAdapter(TaskBean entity) {
        // Counters are filled before the adapter is created. The adapter receives the handler,
        // which lets later award messages reach handleMessage, and groups 0 and 1 are expanded
        // right after binding.
        mathShowNumber(entity);
        adapter = new TaskAdapter(this, entity, handler);
        exListView.setAdapter(adapter);
        refreshAdapter();
        exListView.expandGroup(0);
        exListView.expandGroup(1);
    }

    /**
     * Resets every counter so a recount does not add onto the previous totals.
     */
    private void clearM() {
        everyAllCount = 0;
        rewardAllCount = 0;
        everyFinishCount = 0;

        rewardFinishCount = 0;
        goldNumber = 0;
    }

    // 计算总完成数目
    private void mathShowNumber(TaskBean entity) {
        // A task counts as finished only when completeCondition equals completeCount and
        // awardStatus is 1. For example, three everyday tasks give everyFinishCount 2 and
        // everyAllCount 3 when two pass both tests and one meets the count but has awardStatus 0.
        // A null entity leaves every value at zero. An exception is printed and skips the header
        // update.
        try {
            clearM();
            if (entity != null) {
                for (int i = 0; i < entity.everydayTaskList.size(); i++) {
                    TaskBean.EveryDayTask singleTask = entity.everydayTaskList.get(i);
                    if (singleTask.completeCondition == singleTask.completeCount) {
                        // 发放奖励
                        if (singleTask.awardStatus == 1) {
                            // 完成任务
                            everyFinishCount++;
                        }
                    }
                }

                for (int i = 0; i < entity.rewardTaskList.size(); i++) {
                    TaskBean.RewardTask singleTask = entity.rewardTaskList.get(i);
                    if (singleTask.completeCondition == singleTask.completeCount) {
                        // 发放奖励
                        if (singleTask.awardStatus == 1) {
                            // 完成任务
                            rewardFinishCount++;
                        }
                    }
                }
                everyAllCount = entity.everydayTaskList.size();
                rewardAllCount = entity.rewardTaskList.size();
                goldNumber = entity.currency;
            }
            setTopTaskState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示上方任务完成进度
    private void setTopTaskState() {
        // The red bar shows everyday progress and the blue bar shows reward progress. Each max is
        // the list size and each progress is the finished count, for example max 3 and progress 2.
        everyDayTaskFinishCountTx.setText("" + everyFinishCount);
        rewardTaskFinishCountTx.setText("" + rewardFinishCount);
        setRedProgress(everyAllCount, everyFinishCount);
        setBlueProgress(rewardAllCount, rewardFinishCount);
        goldNumberTx.setText("" + goldNumber);
    }

    /**
     * Does nothing until setListAdapter has created the adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_list_layout_top_left:
                finish();
                break;
        }
    }

    @Override public void onBackPressed() {
        finish();
    }

    /**
     * Zero transition durations suppress the exit animation; onBackPressed also ends up here.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts this screen from any context with an explicit intent and no extras.
     */
    public static void invoke(Context context) {
        Intent in = new Intent();
        in.setClass(context, TaskAcitvity.class);
        context.startActivity(in);
    }

    /**
     * 设置红色进度条
     */
    TaskProgressBarRed red;

    /**
     * The worker thread only posts to the UI thread, so the bar gets its new max and progress
     * after this method returns, not during it.
     */
    public void setRedProgress(final int maxRed, final int progressRed) {

        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        red.setMax(maxRed);
                        red.setProgress(progressRed);
                    }
                });
            }
        }).start();

    }

    /**
     * 设置蓝色进度条
     */
    TaskProgressBarBlue blue;

    /**
     * Same deferred UI-thread update as setRedProgress, applied to the reward bar.
     */
    public void setBlueProgress(final int maxBlue, final int progressBlue) {

        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        blue.setMax(maxBlue);
                        blue.setProgress(progressBlue);
                    }
                });
            }
        }).start();
    }

    /** 任务完成增加一次金币动画* */
    private TextView goldAnimTx;

    /**
     * Pops the +gold label up from the bottom. Over 300 ms it scales from zero to full size around
     * its bottom-center point while moving up by 20% of the height from config; a height of 1920
     * gives an offset of -384 pixels. setFillAfter keeps it at the raised spot until
     * showAnimGoldBack runs one second after the end.
     */
    private void showAnimGold(int gold) {
        goldLayout.setVisibility(View.VISIBLE);
        goldAnimTx.setText("+" + gold);
        goldLayout.bringToFront();
        double height = VivaApplication.config.getHeight();
        AnimationSet setAm = new AnimationSet(true);
        setAm.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                // This Handler is created inside the animation callback on the UI thread, so the
                // delayed return runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        showAnimGoldBack();
                    }
                }, 1000);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        scaleAnimation.setDuration(BOTTOM_ANI_DURATION);
        setAm.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0, -(int) (height * 0.20));
        translateAnimation.setDuration(BOTTOM_ANI_DURATION);
        setAm.addAnimation(translateAnimation);
        setAm.setFillAfter(true);
        goldLayout.startAnimation(setAm);

    }

    /**
     * Reverses showAnimGold. The label shrinks to zero around the same bottom-center pivot while
     * moving from the raised offset back to zero, and the layout is hidden when the set ends.
     */
    private void showAnimGoldBack() {
        goldLayout.setVisibility(View.VISIBLE);
        double height = VivaApplication.config.getHeight();
        AnimationSet setAm = new AnimationSet(true);
        setAm.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                goldLayout.setVisibility(View.GONE);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        scaleAnimation.setDuration(BOTTOM_ANI_DURATION);
        setAm.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -(int) (height * 0.20), 0);
        translateAnimation.setDuration(BOTTOM_ANI_DURATION);
        setAm.addAnimation(translateAnimation);
        goldLayout.startAnimation(setAm);
    }

    /**
     * The loading dialog is shown and hidden through the shared config object rather than being
     * held by this activity.
     */
    private void showProgressDialog(int res) {
        VivaApplication.config.showDialogP(res, this);
    }

    private void dismissDilaog() {
        VivaApplication.config.dismissDialogP();
    }
}
