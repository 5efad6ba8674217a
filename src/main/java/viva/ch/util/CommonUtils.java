/*
 * Holds a lazily created singleton plus static helpers. The instance keeps the user's everyday and
 * reward task lists. On first use it loads them from a per-user file, and getTaskData refreshes
 * that file from the server. countTask then advances matching tasks and may show a single
 * completion dialog. aniCommonAction links user actions to countTask and plays a two-step gold and
 * experience animation when no dialog was shown. A flag set while an ad layer is open stops the
 * dialog from appearing. The static helpers cover optimistic collect toggling with rollback, share
 * routing by button id, subscription upload, and theme, level and number display values.
 */
package viva.ch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.TaskAcitvity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.fragment.me.data.TaskBean;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.share.QqZoneShare;
import viva.ch.share.WxShare;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.ToastUtils;

/**
 * 各页面共用的小功能：
 * <ul>
 * <li>任务：任务列表（URL_GET_MY_TASK）存在本地，用户的动作（阅读、关注、订阅、下载、看广告……）
 * 计入对应的任务，做满时弹出任务完成的提示；</li>
 * <li>阅读、收藏、分享、点赞、签到后的金币与经验动画；</li>
 * <li>收藏、分享、文章背景色、等级颜色、评论印章、数字显示等。</li>
 * </ul>
 */
public class CommonUtils {

    /** 用户的动作（播放金币与经验动画，也计入对应的任务） */
    public enum CommonAction {
        /**
         * In aniCommonAction, each constant except common_read maps to a TaskType and is counted
         * there.
         */
        common_read, common_collect, common_share, common_heat, common_sign
    }

    /** 任务种类，actionType 为服务端任务记录（TaskBean）里的 actionType */
    public enum TaskType {
        /**
         * countTask compares each task's actionType with this number to decide whether an action
         * counts toward that task.
         */
        task_read(1), task_collect(2), task_share(3), task_heat(4), task_follow(5), task_book(6),
        task_download(7), task_advertisment(8), task_sign(9);

        public final int actionType;

        TaskType(int actionType) {
            this.actionType = actionType;
        }
    }

    /** 文章页背景代码对应的底色（SharedPreferencesUtil.getWhiteBackgound：1 白天，2、0、3、4 深色） */
    private static final String[] ARTICLE_BACKGROUND = { "#2e2e2e", "#ffffff", "#392e2b", "#3c3a33", "#2e2f39" };
    /** 同上，菜单栏与评论栏的颜色 */
    private static final String[] ARTICLE_MENU_BACKGROUND = { "#212121", "#f0f0f0", "#2b2220", "#2f2d27", "#22232b" };

    /** 各等级的经验门槛（与 CircleProgressBar 相同），下标 0 为 Lv1 */
    private static final int[] LEVEL_EXP = { 114, 399, 855, 1710, 3420, 5130, 10374 };
    /**
     * Parallel to LEVEL_EXP: index i is the colour for level i + 1, and getCurGrade picks from it.
     */
    private static final int[] GRADE_COLOR = { R.color.ch_grade_lv1, R.color.ch_grade_lv2, R.color.ch_grade_lv3,
            R.color.ch_grade_lv4, R.color.ch_grade_lv5, R.color.ch_grade_lv6, R.color.ch_grade_lv7 };

    /**
     * taskFile prefixes this name with the login id, so each account has its own file.
     */
    private static final String TASK_FILE = "task_data.json";
    /**
     * Duration in milliseconds of the rise and of the fall in riseAndHide.
     */
    private static final int ANI_DURATION = 300;

    /**
     * Read and written only inside the class-synchronized getCommonInstance and resetInstance.
     */
    private static CommonUtils sInstance;

    /** 发现页里点开的订阅：关注状态在详情页改了之后，列表里的这一项跟着改 */
    public Subscription mediaDiscoverItem;

    /**
     * Replaced by synAllTask and advanced by countTask, both while holding this instance's lock.
     */
    private final List<TaskBean.EveryDayTask> mEveryDayTasks = new ArrayList<TaskBean.EveryDayTask>();
    private final List<TaskBean.RewardTask> mRewardTasks = new ArrayList<TaskBean.RewardTask>();
    /**
     * Set before the file is read so that a missing or broken file is not tried again; synAllTask
     * also sets it, so server data is never overwritten by the older file.
     */
    private boolean mTaskLoaded;
    private boolean mIfAdShow;
    /**
     * Only one completion dialog exists at a time; showTaskDialog closes the previous one before
     * it creates a new one.
     */
    private Dialog mTaskPromptDialog;

    public static synchronized CommonUtils getCommonInstance() {
        if (sInstance == null) {
            sInstance = new CommonUtils();
        }
        return sInstance;
    }

    /** 退出或内存紧张时丢掉单例（本地的任务数据下次从文件读） */
    public static synchronized void resetInstance() {
        if (sInstance != null) {
            // The dialog is dismissed first so it doesn't stay on screen attached to an instance
            // that is being dropped.
            sInstance.closeTaskPromptDialog();
        }
        sInstance = null;
    }

    // ------------------------------------------------------------------ 任务

    /** 从服务器取任务列表：原文存进任务文件，再解析进本地的任务 */
    public void getTaskData(Context context) {
        // Tasks belong to a user, so nothing is fetched while logged out, and the local lists stay
        // as they are.
        if (!VivaApplication.config.isLogin()) {
            return;
        }
        VivaHttpRequest request = new VivaHttpRequest(HttpHelper.URL_GET_MY_TASK
                + HttpReq.addTaskParams(context, -1, -1), VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                // A failed or empty response leaves both the file and the in-memory tasks
                // unchanged.
                if (response == null || response.getResponseCode() != 200 || response.getBytes() == null) {
                    return;
                }
                String json = new String(response.getBytes());
                // The raw text is saved before parsing, so the file holds the latest response even
                // if parsing then fails.
                writeTaskFile(json);
                parseTaskJson(json);
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    private void parseTaskJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("data")) {
                // Only the "data" member is handed to TaskBean; a missing member or any parse
                // exception leaves the current task lists untouched.
                new TaskBean().getData(obj.getString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 任务接口的原文存进应用的文件目录（按用户分开） */
    public void writeTaskFile(String json) {
        if (json == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream without append replaces the whole file each time.
            out = new FileOutputStream(taskFile());
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    private File taskFile() {
        Context context = VivaApplication.getAppContext();
        // For example, login id 42 gives "42_task_data.json". mTaskLoaded is not tied to the user,
        // so after an account switch the new user's file is read only after resetInstance.
        return new File(context.getFilesDir(), Login.getLoginId(context) + "_" + TASK_FILE);
    }

    /** 第一次用到任务时读任务文件 */
    private void loadTaskFile() {
        if (mTaskLoaded) {
            return;
        }
        mTaskLoaded = true;
        File file = taskFile();
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length at this moment, and the loop stops at end
            // of file or when the buffer is full.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Only the off bytes actually read are decoded, so a shorter-than-expected read
            // doesn't add zero bytes to the JSON.
            parseTaskJson(new String(data, 0, off, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** 换上服务器给的每日任务（json 为任务接口的原文，已由调用方存过） */
    public synchronized void synAllTask(List<TaskBean.EveryDayTask> tasks, String json) {
        // Marking the tasks as loaded stops a later loadTaskFile from replacing these server lists
        // with the file's contents.
        mTaskLoaded = true;
        mEveryDayTasks.clear();
        // A null list leaves the everyday tasks empty.
        if (tasks != null) {
            mEveryDayTasks.addAll(tasks);
        }
    }

    /** 换上服务器给的悬赏任务 */
    public synchronized void synAllTask(List<TaskBean.RewardTask> tasks) {
        mTaskLoaded = true;
        mRewardTasks.clear();
        if (tasks != null) {
            mRewardTasks.addAll(tasks);
        }
    }

    /**
     * 一次动作计入这一种的未完成任务；有任务因此做满时弹出完成提示并返回 true（调用方这时不再播
     * 金币动画），否则返回 false。未登录时不计。
     */
    public boolean countTask(Context context, TaskType type) {
        if (type == null || !VivaApplication.config.isLogin()) {
            return false;
        }
        // Holds the title of the last task that reached its goal in this call; if several finish
        // at once, only that one is named in the dialog.
        String done = null;
        synchronized (this) {
            // The file is read under the same lock that guards the lists, so a concurrent
            // synAllTask cannot interleave with the load.
            loadTaskFile();
            for (TaskBean.EveryDayTask task : mEveryDayTasks) {
                // Only unfinished tasks (status 0) are advanced; for example, completeCondition 3
                // with completeCount 2 becomes 3 here, and the task is marked status 1.
                if (task.actionType == type.actionType && task.status == 0) {
                    task.completeCount++;
                    if (task.completeCount >= task.completeCondition) {
                        task.status = 1;
                        done = task.title;
                    }
                }
            }
            // Reward tasks are counted in the same way, so one action can advance a task in both
            // lists.
            for (TaskBean.RewardTask task : mRewardTasks) {
                if (task.actionType == type.actionType && task.status == 0) {
                    task.completeCount++;
                    if (task.completeCount >= task.completeCondition) {
                        task.status = 1;
                        done = task.title;
                    }
                }
            }
        }
        if (done == null) {
            return false;
        }
        // The dialog is shown outside the lock and only for an Activity while no ad is open; the
        // method still returns true when a task finished but no dialog appeared.
        if (!mIfAdShow && context instanceof Activity) {
            showTaskDialog((Activity) context, "完成任务：" + done + "，快去领取金币奖励吧");
        }
        return true;
    }

    /** 任务完成的提示，可去任务页领取奖励 */
    public void showTaskDialog(final Activity activity, String message) {
        // A finishing Activity cannot safely host a new window, so no dialog is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        closeTaskPromptDialog();
        mTaskPromptDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("去领取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskAcitvity.invoke(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        mTaskPromptDialog.show();
    }

    public void closeTaskPromptDialog() {
        if (mTaskPromptDialog != null) {
            // dismiss can throw if the host window is already gone, so the error is caught and the
            // reference is cleared either way.
            try {
                if (mTaskPromptDialog.isShowing()) {
                    mTaskPromptDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTaskPromptDialog = null;
        }
    }

    /** 广告弹层打开期间为 true：任务提示这时不弹，免得盖住广告 */
    public void setIfAdShow(boolean ifAdShow) {
        mIfAdShow = ifAdShow;
    }

    /**
     * 动作后的奖励：阅读以外的动作先计入任务（阅读由调用方先 countTask）；弹出了任务提示时
     * 返回 true，否则播放金币与经验的上升动画（文字由调用方先设好）并返回 false。
     */
    public boolean aniCommonAction(Context context, CommonAction action, View gold, View exp) {
        // common_read maps to no task type, so reading never counts here and always goes straight
        // to the animation.
        TaskType type = null;
        switch (action) {
            case common_collect:
                type = TaskType.task_collect;
                break;
            case common_share:
                type = TaskType.task_share;
                break;
            case common_heat:
                type = TaskType.task_heat;
                break;
            case common_sign:
                type = TaskType.task_sign;
                break;
            default:
                break;
        }
        // true comes back only when a task finished and no ad is open; with an ad open the task is
        // still counted, but the animation plays and false is returned.
        if (type != null && countTask(context, type) && !mIfAdShow) {
            return true;
        }
        riseAndHide(gold, 0);
        // The experience view starts 150 ms after the gold view, so the two rise one after the
        // other.
        riseAndHide(exp, 150);
        return false;
    }

    /** 从底部中间长大并上升屏幕高度的 20%，停一秒后落回并隐藏 */
    private void riseAndHide(final View view, long startOffset) {
        if (view == null) {
            return;
        }
        // For example, a height of 1920 px gives a rise of 384 px.
        final int lift = (int) (VivaApplication.config.getHeight() * 0.20);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        AnimationSet up = new AnimationSet(true);
        // The pivot at (0.5, 1) relative to the view grows it from its bottom centre.
        up.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f));
        up.addAnimation(new TranslateAnimation(0, 0, 0, -lift));
        up.setDuration(ANI_DURATION);
        up.setStartOffset(startOffset);
        // setFillAfter keeps the view at its raised position during the one-second pause, instead
        // of letting it snap back.
        up.setFillAfter(true);
        up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // new Handler() uses the Looper of the thread running this listener, normally the
                // UI thread, to time the one-second pause before the fall.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationSet down = new AnimationSet(true);
                        down.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 1f));
                        // The fall starts from the raised offset and returns to 0 while shrinking,
                        // so it mirrors the rise; the whole run takes startOffset + 300 + 1000 +
                        // 300 ms.
                        down.addAnimation(new TranslateAnimation(0, 0, -lift, 0));
                        down.setDuration(ANI_DURATION);
                        down.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // INVISIBLE hides the view but keeps its space in the layout, so
                                // its parent's layout doesn't change.
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        view.startAnimation(down);
                    }
                }, 1000);
            }
        });
        view.startAnimation(up);
    }

    /** 定位不再需要时停下（应用退出时） */
    public void stopLocate() {
        VivaApplication app = VivaApplication.getInstance();
        // Both the application instance and its location service may be missing, and then nothing
        // happens.
        if (app != null && app.locationService != null) {
            app.locationService.stop();
        }
    }

    // ------------------------------------------------------------------ 收藏、分享、订阅

    /**
     * 收藏或取消收藏：菜单立刻变成新状态，收藏明细（id:type:1或0:tagId）在后台提交；失败时菜单
     * 恢复原状并提示。没有网络时只提示，返回 false；已提交时返回 true。
     *
     * @param menu        收藏按钮，可为 null（列表里删除收藏时）
     * @param fm          调用方的 FragmentManager（这里不用）
     * @param isArticle   收藏的是一篇内容（文章、图集、视频、直播）时为 true
     * @param showToast   1 时提示收藏成功 / 已取消收藏，其它值只在失败时提示
     * @param tagId       内容所在的标签，随明细提交（可为空）
     * @param inRecordSet 在合集里收藏其中的文章时为 true（这里不用）
     */
    public static boolean handleCollect(Activity activity, final CollectMenu menu, final boolean collect, String id,
            String type, FragmentManager fm, boolean isArticle, final int showToast, String tagId, boolean inRecordSet) {
        // When offline, only the toast is shown, and the menu keeps its current state.
        if (!NetworkUtil.isNetConnected(activity)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return false;
        }
        final String detail = HttpHelper.buildCollectDetail(id, type, collect, tagId);
        if (menu != null) {
            // The menu shows the new state at once, before the request finishes; onPostExecute
            // reverts it if the request fails.
            menu.setCollected(collect, false);
        }
        new AsyncTask<Void, Void, Result<Void>>() {
            @Override
            protected Result<Void> doInBackground(Void... params) {
                // The network call runs on a pool thread; onPostExecute then runs on the UI
                // thread.
                return new HttpHelper().collect(detail);
            }

            @Override
            protected void onPostExecute(Result<Void> result) {
                // Result code 0 means success; a null result or any other code goes to the
                // rollback branch.
                if (result != null && result.getCode() == 0) {
                    if (showToast == 1) {
                        ToastUtils.instance().showTextToast(collect ? R.string.me_favorite_success
                                : R.string.succ_cancel_collect);
                    }
                } else {
                    if (menu != null) {
                        // Setting the menu back to !collect restores the state it had before the
                        // tap.
                        menu.setCollected(!collect, false);
                    }
                    ToastUtils.instance().showTextToast(collect ? R.string.fail_collect : R.string.fail_cancel_collect);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * 内容底部的三个分享按钮：index 为按钮的 id，左边分享给微信好友，中间分享到朋友圈，右边分享到
     * QQ 空间；其它值打开分享面板。
     */
    public static void share(ShareModel model, Activity activity, int index) {
        if (model == null || activity == null) {
            return;
        }
        // When this check returns false, nothing is shared.
        if (!NetworkUtil.showToastIfNetDisable(activity)) {
            return;
        }
        if (index == R.id.bottom_left_share) {
            new WxShare(activity, false, model).share();
        } else if (index == R.id.bottom_center_share) {
            new WxShare(activity, true, model).share();
        } else if (index == R.id.bottom_right_share) {
            new QqZoneShare(activity, model).share();
        } else if (activity instanceof FragmentActivity) {
            ShareMenuFragment.newInstance(model, activity.getClass().getName())
                    .show(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /** 网页能分享（是网络地址）时显示分享按钮 */
    public static boolean showShareBtn(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    /** 应用打开的网页分享的是打开时的那一页（而不是之后跳到的页面） */
    public static boolean shareHomePage(String url) {
        // Uses the same test as showShareBtn: a non-empty network URL.
        return showShareBtn(url);
    }

    /** 把本地排好的兴趣（1）或杂志（2）订阅列表提交到服务器（后台） */
    public static void UpLoadMessage(final int type) {
        final Context context = VivaApplication.getAppContext();
        // The uid is read on the calling thread, so the lists uploaded belong to the user who was
        // logged in at the time of the call.
        final int uid = Login.getLoginId(context);
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<Subscription> list = null;
                if (type == 1) {
                    list = SharedPreferencesUtil.getInterestListKeyByUid(context, uid);
                } else if (type == 2) {
                    list = SharedPreferencesUtil.getMagListKeyByUid(context, uid);
                }
                // Types other than 1 and 2, and empty or missing lists, submit nothing.
                if (list != null && !list.isEmpty()) {
                    new HttpHelper().submitSub(list);
                }
            }
        });
    }

    /** 视频分享缩略图的本地路径（BitmapUtil.getVideoShareImg 下载到这里） */
    public static String getViodePic(String id) {
        File dir = new File(VivaApplication.getAppContext().getCacheDir(), "video_share");
        // Only the path is built; the directory is not created and the file's presence is not
        // checked.
        return new File(dir, id + ".jpg").getAbsolutePath();
    }

    /** 标签 id 在用户订阅里的类型（找不到时为 0） */
    public static int getTagType(String tagid) {
        if (TextUtils.isEmpty(tagid)) {
            return 0;
        }
        Login login = VivaApplication.getUser(VivaApplication.getAppContext());
        ArrayList<Subscription> subs = login == null ? null : login.getmSubScription();
        if (subs != null) {
            for (Subscription s : subs) {
                // Ids are compared as strings, so "12" matches a subscription whose getId() is 12.
                if (s != null && tagid.equals(String.valueOf(s.getId()))) {
                    return s.getType();
                }
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ 显示

    /** 一百万及以上的数以“万”为单位（整数，调用方加“万”），以下的原样 */
    public static int getCount(int count) {
        if (count >= 1000000) {
            // Integer division drops the remainder; for example, 1,234,567 becomes 123, and
            // 999,999 is returned unchanged.
            return count / 10000;
        }
        return count;
    }

    private static int backgroundCode(Context context) {
        int code = SharedPreferencesUtil.getWhiteBackgound(context);
        // Any stored code outside 0–4 falls back to 1, the daytime white background; for example,
        // code 3 gives "#3c3a33" and code 7 gives "#ffffff".
        return code >= 0 && code < ARTICLE_BACKGROUND.length ? code : 1;
    }

    /** 文章页的底色（"#rrggbb"），随阅读背景设置 */
    public static String getArticleThemeBackGroundColor(Context context) {
        return ARTICLE_BACKGROUND[backgroundCode(context)];
    }

    /** 文章页菜单栏、评论栏的颜色（"#rrggbb"），随阅读背景设置 */
    public static String getArticleMenuThemeBackGroundColor(Context context) {
        return ARTICLE_MENU_BACKGROUND[backgroundCode(context)];
    }

    /** 等级对应的经验值（该等级的门槛），圆环和称号按它取颜色 */
    public static int getCurColor(int level) {
        // The level is clamped to 1–7 before indexing; for example, level 0 gives 114, level 3
        // gives 855 and level 9 gives 10374.
        int i = Math.max(1, Math.min(level, LEVEL_EXP.length)) - 1;
        return LEVEL_EXP[i];
    }

    /** 经验值所在等级的颜色资源 */
    public static int getCurGrade(int experience) {
        int level = 0;
        // The loop starts at 1, so experience below 399 stays at index 0; for example, 900 passes
        // 399 and 855 but not 1710, which gives index 2 (the lv3 colour).
        for (int i = 1; i < LEVEL_EXP.length; i++) {
            if (experience >= LEVEL_EXP[i]) {
                level = i;
            }
        }
        return GRADE_COLOR[level];
    }

    /** 评论的印章图片，0 为没有印章 */
    public static int setCommentStamp(int stamp) {
        // Any positive stamp value shows the same drawable; 0 or a negative value gives 0, meaning
        // no image.
        return stamp > 0 ? R.drawable.comment_stamp : 0;
    }
}
