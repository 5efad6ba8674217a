/*
 * Draws one of five dialogs from a single shared layout. The dialog is chosen by an int type kept
 * in the fragment's arguments: album-set creation, article-delete confirmation, user agreement,
 * nickname change, or dynamic-entry deletion. A caller picks a showView overload, which stores the
 * two button listeners in fields and puts the type, plus any text or ids, in the arguments before
 * showing. onCreateView reads them, and initView reveals only that type's views and wires both
 * buttons. The right button validates input and either calls the listener at once or starts an
 * RxJava request on an io thread. That request returns on the main thread, where parseResult or an
 * inline observer turns the server result into toasts, EventBus posts, local data updates and the
 * listener callback.
 */
package viva.ch.recordset.fragment;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.mine.bean.ChangeNickNameBean;
import viva.ch.mine.bean.PersonalDynamicListBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AndroidUtil;
import viva.ch.util.CheckPhoneNumberUtils;
import viva.ch.util.CommonUtils;
import viva.ch.util.DataTools;
import viva.ch.util.LoginUtil;
import viva.ch.util.NoUnderLineSpan;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * 创建作品集的弹出框
 *
 */
public class RecordSetDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * These values are what gets stored under "type" and switched on in initView, in the
     * right-button handler and in parseResult. Any other value falls through every default branch,
     * leaving just the two buttons, of which only the left one does anything.
     */
    public static final int CREATE_ALBUM_SET_DIALOG = 0;
    public static final int DELETE_ARTICLE_DIALOG = 1;
    public static final int USER_AGREEMENT = 2;
    public static final int CHANGE_NICKNAME = 3;
    public static final int DELETE_DYNAMIC_DIALOG = 4;//删除我的动态所使用的的dialog类型
    /**
     * The listeners live only in fields, never in the arguments, so a copy rebuilt by the system
     * starts with both set to null.
     */
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;
    private Button dialogLeftButton;
    private Button dialogRightButton;
    private TextView deleteArticleTv;
    /**
     * Filled from the arguments in onCreateView; initView, both click handlers and parseResult all
     * branch on it.
     */
    private int type;
    private TextView createAlbumSetTv;
    private EditText inputAlbumSetName;
    /**
     * Holds the trimmed input for both album-set creation and nickname change; the same EditText
     * serves both types.
     */
    private String albumSetName;
    private LinearLayout userAgreementLayout;
    private CheckBox recordSetUserAgreementCheck;
    private TextView recordSetUserAgreementDescTv;
    private TextView recordSetUserAgreementCheckTv;
    private LinearLayout bottomButtonLayout;
    private View lineView;
    private HttpHelper httpHelper;
    /**
     * Null when the first showView overload was used, since that one puts no "content" into the
     * bundle.
     */
    private String content;
    /**
     * Read from the arguments only in the delete-dynamic branch of initView; for every other type
     * it keeps its default of 0.
     */
    private int dynamicId;
    private int deletePosition;

    /**
     * 工厂方法
     */
    public static RecordSetDialog newInstance() {
        // The instance starts with no arguments; onCreate and onCreateView read the type from
        // getArguments(), which only the showView overloads set.
        return new RecordSetDialog();
    }

    /**
     * 左侧是取消键 右侧是确定键 显示在屏幕上 用于创建作品集
     */
    public void showView(FragmentManager fragmentManager, int type, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener onDialogRightButtonListener) {
        // The listeners are stored before show() so they are in place when the view is built and
        // the buttons are wired.
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // Arguments have to be attached before show() adds the fragment, because the lifecycle
        // methods read them while the dialog is being created.
        setArguments(bundle);
        show(fragmentManager, "dialog");
    }

    /**
     * 左侧是取消键 右侧是确定键 显示在屏幕上 用于显示删除文章的dialog
     */
    public void showView(FragmentManager fragmentManager, int type, String content, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // content serves as the message text for the delete types, and as the prefilled current
        // name for CHANGE_NICKNAME.
        bundle.putString("content", content);
        setArguments(bundle);
        show(fragmentManager, "dialog");
    }

    /**
     * 左侧是取消键 右侧是确定键 显示在屏幕上 用于删除我的动态
     */
    public void showView(FragmentManager fragmentManager, int type, String content, int dynamicId, int position, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("content", content);
        // The id and list position travel in the bundle rather than in fields, so a rebuilt
        // delete-dynamic dialog can still send the request and report which row to remove.
        bundle.putInt("dynamicId", dynamicId);
        bundle.putInt("deletePosition", position);
        setArguments(bundle);
        show(fragmentManager, "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's listeners,
        // so it closes instead of showing buttons that reach no one. The delete-dynamic copy needs
        // no listener (its arguments carry what it sends), so it stays.
        if (savedInstanceState != null && getArguments().getInt("type") != DELETE_DYNAMIC_DIALOG) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, and that happens
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        type = getArguments().getInt("type");
        content = getArguments().getString("content");
        // With back-key cancelling and outside touches both turned off, the dialog closes only
        // through the two buttons or a dismiss() in code.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_1);
        View view = inflater.inflate(R.layout.dialog_record_set, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);

        // Used by album creation, nickname change and the agreement report; the delete-dynamic
        // request builds its own HttpHelper.
        httpHelper = new HttpHelper();

        switch (type) {
            case CREATE_ALBUM_SET_DIALOG:
                createAlbumSetTv = (TextView) view.findViewById(R.id.create_album_set);
                inputAlbumSetName = (EditText) view.findViewById(R.id.et_input_album_set_name);
                createAlbumSetTv.setVisibility(View.VISIBLE);
                inputAlbumSetName.setVisibility(View.VISIBLE);
                inputAlbumSetName.setFocusable(true);
                inputAlbumSetName.setFocusableInTouchMode(true);
                // The keyboard request is posted 50 ms later so it runs after the dialog has been
                // laid out and the field can take focus.
                inputAlbumSetName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.showSoftInput(getActivity(), inputAlbumSetName);
                    }
                }, 50);
                break;
            case DELETE_ARTICLE_DIALOG:
                deleteArticleTv = (TextView) view.findViewById(R.id.delete_article);
                deleteArticleTv.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(content)) {
                    deleteArticleTv.setText(content);
                }
                break;
            case USER_AGREEMENT:
                userAgreementLayout = (LinearLayout) view.findViewById(R.id.record_set_user_agreement_layout);
                // The height is 4/3 of the 287 dp dialog width set in onStart. If dip2px returns
                // 574 px, the height is (int)(574 × 1.333…) = 765 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AndroidUtil.dip2px(getActivity(), 287.0f) * (4.0 / 3)));
                userAgreementLayout.setLayoutParams(layoutParams);
                userAgreementLayout.setVisibility(View.VISIBLE);
                lineView = view.findViewById(R.id.line_view);
                // The separator line is hidden for the agreement layout only.
                lineView.setVisibility(View.GONE);

                bottomButtonLayout = (LinearLayout) view.findViewById(R.id.bottom_button_layout);
                LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = DataTools.dip2px(getActivity(), 10.0f);
                // This gives 10 dp margins on the left, top and right, and 15 dp at the bottom.
                bottomParams.setMargins(margin, margin, margin, DataTools.dip2px(getActivity(), 15.0f));
                bottomButtonLayout.setLayoutParams(bottomParams);

                recordSetUserAgreementDescTv = (TextView) view.findViewById(R.id.record_set_user_agreement_desc_tv);
                recordSetUserAgreementCheck = (CheckBox) view.findViewById(R.id.record_set_user_agreement_check);
                // dialogRightButton is already bound above, so onCheckedChanged can safely enable
                // or disable it from here on.
                recordSetUserAgreementCheck.setOnCheckedChangeListener(this);
                recordSetUserAgreementCheck.setChecked(true);
                recordSetUserAgreementCheckTv = (TextView) view.findViewById(R.id.record_set_user_agreement_check_tv);
                createLink(recordSetUserAgreementDescTv);
                underLineHight(recordSetUserAgreementCheckTv);
                // The button state is set explicitly because setChecked(true) notifies the
                // listener only if the box was not already checked.
                dialogRightButton.setEnabled(recordSetUserAgreementCheck.isChecked());
                // Records a pingback each time the agreement dialog is built.
                PingBackUtil.JsonToString(new PingBackBean("10003005", "", "10003", ""), getActivity());
                break;
            case CHANGE_NICKNAME:
                createAlbumSetTv = (TextView) view.findViewById(R.id.create_album_set);
                inputAlbumSetName = (EditText) view.findViewById(R.id.et_input_album_set_name);
                // Nickname change reuses the title and input views of album creation, with its own
                // hint and title text.
                inputAlbumSetName.setHint("最多12个中英文或数字");
                inputAlbumSetName.setText(content);
                // The cursor moves to the end first, then the whole prefilled name is selected so
                // that typing replaces it.
                inputAlbumSetName.setSelection(content.length());
                inputAlbumSetName.selectAll();
                // Strips spaces as they are typed. onTextChanged records where the edit started,
                // and afterTextChanged removes a space found at that index, or at the end of the
                // text. Only that one position is inspected on each edit.
                inputAlbumSetName.addTextChangedListener(new TextWatcher() {
                    // Start index of the latest change, copied from onTextChanged for use in
                    // afterTextChanged.
                    private int inner = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        inner = start;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            // Example: the text is "ab" and a space is typed at the end. inner is
                            // 2, which is not below length−1 = 2, so the last character is checked
                            // and the space is deleted. Typing a space between the letters gives
                            // inner 1 < 2, and index 1 is removed.
                            if (inner < (s.length() - 1)) {
                                if (s.charAt(inner) == ' ') {
                                    // Deleting here fires the watcher again; on that pass the
                                    // recorded index no longer holds the removed space.
                                    s.delete(inner, inner + 1);
                                }
                            } else {
                                int ch = s.length() - 1;
                                if (s.charAt(ch) == ' ') {
                                    s.delete(ch, ch + 1);
                                }
                            }
                        }
                    }
                });
                createAlbumSetTv.setText("修改昵称");
                createAlbumSetTv.setVisibility(View.VISIBLE);
                inputAlbumSetName.setVisibility(View.VISIBLE);
                inputAlbumSetName.setFocusable(true);
                inputAlbumSetName.setFocusableInTouchMode(true);
                inputAlbumSetName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.showSoftInput(getActivity(), inputAlbumSetName);
                    }
                }, 50);
                break;
            case DELETE_DYNAMIC_DIALOG:
                // Read here rather than in onCreateView, because only this type carries these
                // values.
                dynamicId = getArguments().getInt("dynamicId");
                deletePosition = getArguments().getInt("deletePosition");
                deleteArticleTv = (TextView) view.findViewById(R.id.delete_article);
                deleteArticleTv.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(content)) {
                    deleteArticleTv.setText(content);
                }
                // Posts event code 10021 with value 3 each time this dialog is built.
                EventBus.getDefault().post(new VivaApplicationEvent<>(10021, 3));
                break;
            default:
                break;
        }
        // The left button always dismisses first and then notifies its listener, if one is set.
        // The agreement type also records its own pingback.
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDialogLeftButtonListener != null) {
                    onDialogLeftButtonListener.onClickLeftButton();
                }

                if (type == USER_AGREEMENT) {
                    PingBackUtil.JsonToString(new PingBackBean("10024002", "", "10024", ""), getActivity());
                }
            }
        });
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for types that send no pingback on this click; it is reported once,
                // after the switch.
                PingBackBean pingBackBean = null;
                switch (type) {
                    case CREATE_ALBUM_SET_DIALOG:
                        // inputAlbumSetName is bound only in the create and nickname branches of
                        // initView, so it is null for the other types.
                        if (inputAlbumSetName != null) {
                            // Checks run in order: network, then emptiness, then allowed
                            // characters. Each failure shows a toast and returns early with the
                            // dialog still open, so the user can edit and retry.
                            if (!NetworkUtil.isNetConnected(getActivity())) {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                                return;
                            }
                            // Trimming makes input made only of spaces count as empty: "   "
                            // becomes "" and shows the empty-name toast.
                            albumSetName = inputAlbumSetName.getText().toString().trim();
                            if (StringUtil.isEmpty(albumSetName)) {
                                ToastUtils.instance().showTextToast(R.string.please_input_album_name);
                                return;
                            }
                            if (!CheckPhoneNumberUtils.verifyInput(albumSetName)) {
                                // 仅支持输入中文、英文或者数字
                                ToastUtils.instance().showTextToast(R.string.create_album_set_toast);
                                return;
                            }
                            // 新建作品集
                            sendNetRequestToCreateAlbumSet(albumSetName);
                            // The pingback is recorded as soon as the request starts, whatever the
                            // server answers later. The dialog stays open until parseResult sees a
                            // success.
                            pingBackBean = new PingBackBean("10007001", "", "10007", "");
                        }
                        break;
                    case DELETE_ARTICLE_DIALOG:
                        // The listener gets null here, so the caller carries out the article
                        // deletion itself.
                        dismiss();
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        break;
                    case USER_AGREEMENT:
                        // After closing and notifying the listener, the read state is cached
                        // locally and then reported to the server.
                        dismiss();
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        // 缓存已经阅读用户公约的状态
                        LoginUtil.noShowUserAgreement(getActivity());
                        // 上报用户阅读公约
                        httpHelper.reportUserAgreementRead();
                        pingBackBean = new PingBackBean("10024001", "", "10024", "");
                        break;
                    case CHANGE_NICKNAME:
                        if (inputAlbumSetName != null) {
                            if (!NetworkUtil.isNetConnected(getActivity())) {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                                return;
                            }
                            // Unlike album creation there is no local character check; length,
                            // sameness and banned names come back as server codes handled in
                            // parseResult.
                            albumSetName = inputAlbumSetName.getText().toString().trim();
                            if (StringUtil.isEmpty(albumSetName)) {
                                ToastUtils.instance().showTextToast(R.string.me_nickname_empty);
                                return;
                            }
                            sendNetRequestToChangeNickName(albumSetName);
                            pingBackBean = new PingBackBean("10007001", "", "10007", "");
                        }
                        break;
                    case DELETE_DYNAMIC_DIALOG:
                        // The dialog closes and notifies the listener before the request starts,
                        // so its result toast and event arrive after the dialog is gone.
                        dismiss();
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        sendNetRequestToDeleteDynamic(dynamicId, deletePosition);
                        break;
                    default:
                        break;
                }
                // Early returns above skip this, so failed validation sends no pingback.
                if (pingBackBean != null) {
                    PingBackUtil.JsonToString(pingBackBean, getActivity());
                }
            }
        });
    }

    /**
     * 删除我的动态接口请求
     */
    private void sendNetRequestToDeleteDynamic(final int dynamicId, final int position) {
        // The emitted empty string only carries the call onto the io scheduler; its value is
        // ignored. The observer uses only the captured position and ToastUtils, not the fragment,
        // so it still works after the dismiss.
        Observable.just("").map(new Function<String, Result<PersonalDynamicListBean>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().deleteDynamic(dynamicId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<PersonalDynamicListBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result<PersonalDynamicListBean> listBeanResult) {
                // A null result or any non-zero code counts as failure. Only code 0 posts event
                // 10017 with the list position.
                if (listBeanResult != null && listBeanResult.getCode() == 0) {
                    ToastUtils.instance().showTextToast("删除动态成功");
                    EventBus.getDefault().post(new VivaApplicationEvent<>(10017, position));
                } else {
                    ToastUtils.instance().showTextToast("删除动态失败");
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                ToastUtils.instance().showTextToast("删除动态失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 新建作品集
     *
     * @param albumSetName 作品集的名字
     */
    private void sendNetRequestToCreateAlbumSet(final String albumSetName) {
        // The same pattern as the nickname request: the map runs on the io thread, while the
        // progress dialog and result handling run on the main thread.
        Observable.just(albumSetName).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                // Uses the captured parameter rather than s; both hold the same name.
                return httpHelper.createAlbumSet(albumSetName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // onSubscribe runs on the thread that calls subscribe, here the click handler's
                // main thread, so the progress dialog appears before the request starts.
                VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                // The progress dialog is hidden on both onNext and onError, so it never outlives
                // the request.
                parseResult(result);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                // A thrown exception in the map lands here, with the dialog left open for a retry.
                ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 修改昵称
     *
     * @param albumSetName 新的昵称名字
     */
    private void sendNetRequestToChangeNickName(final String albumSetName) {
        // parseResult is shared with album creation and picks its branch from the type field.
        Observable.just(albumSetName).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return httpHelper.changeNickName(albumSetName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                parseResult(result);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 处理服务器返回的结果
     */
    private void parseResult(Result result) {
        // Whatever is left in albumSet goes to the right listener: the created set, or a new
        // AlbumSet that carries only the new nickname.
        AlbumSet albumSet = null;
        switch (type) {
            case CREATE_ALBUM_SET_DIALOG:
                if (result != null && result.getCode() == 0) {
                    // Success needs both code 0 and data that is an AlbumSet. Code 0 with any
                    // other data shows the failure toast and keeps the dialog open.
                    if (result.getData() != null && result.getData() instanceof AlbumSet) {
                        albumSet = (AlbumSet) result.getData();
                    }
                    if (albumSet != null) {
                        // The dialog closes before the listener, the success toast and event 10010
                        // carrying the new set.
                        dismiss();
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(albumSet);
                        }
                        ToastUtils.instance().showTextToast(R.string.create_album_set_success);
                        EventBus.getDefault().post(new VivaApplicationEvent<>(10010, albumSet));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                }
                break;
            case CHANGE_NICKNAME:
                if (result != null && result.getCode() == 0) {
                    String nickName;
                    // If the data is not a ChangeNickNameBean, an error toast is shown and the
                    // method returns without dismissing.
                    if (result.getData() != null && result.getData() instanceof ChangeNickNameBean) {
                        ChangeNickNameBean changeNickNameBean = (ChangeNickNameBean) result.getData();
                        nickName = changeNickNameBean.getNickName();
                        String userId = "";
                        // Writes the new nickname into the local user table, in the row whose
                        // user_id equals the logged-in id turned into a string.
                        ContentValues values = new ContentValues();
                        values.put("nickname", nickName);
                        userId = (Login.getLoginId(VivaApplication.getAppContext()) + "");
                        getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?",
                                new String[]{userId + ""});
                        // The cached Login object is updated too, so the in-memory user matches
                        // the stored row.
                        Login login = VivaApplication.getUser(getActivity());
                        if (login != null && login.getmUserInfo() != null) {
                            login.getmUserInfo().setNickName(nickName);
                        }
                        // 修改tag名称
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main looper although the code already runs there,
                                // so it runs on a later turn, after this method has dismissed the
                                // dialog. If the first-edit flag is true, nothing is renamed.
                                boolean isFirst = SharedPreferencesUtil.getFirstEditSelfChannel(getActivity());
                                if (isFirst) return;
                                // Only the first subscription with special index 2 is renamed; its
                                // new name is also saved to preferences and through the
                                // subscription DAO under the user's uid.
                                for (Subscription subscription : VivaApplication.getUser(getActivity()).getmSubScription()) {
                                    if (subscription.getSpecialIndex() == 2) {
                                        subscription.setName(nickName);
                                        SharedPreferencesUtil.setMineTagName(VivaApplication.getAppContext(), nickName, VivaApplication.getUser(getActivity()).getUid());
                                        DAOFactory.getSubscriptionDAO().addSubscription(subscription, VivaApplication.getUser(getActivity()).getUid());
                                        break;
                                    }
                                }
                            }
                        });
                        // A task status of 1 queues the task-complete dialog, also on a later
                        // main-loop turn.
                        if (changeNickNameBean.getTaskInfo() != null && changeNickNameBean.getTaskInfo().getStatus() == 1) {
                            // 显示任务完成提示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.getCommonInstance().showTaskDialog(getActivity(), getResources().getString(R.string.task_change_nickname_tips));
                                }
                            });
                        }
                    } else {
                        ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
                        return;
                    }
                    // If the server sends back an empty nickname, albumSet stays null and the
                    // listener receives null.
                    if (!StringUtil.isEmpty(nickName)) {
                        albumSet = new AlbumSet();
                        albumSet.setCreateName(nickName);
                    }

                    dismiss();
                    if (onDialogRightButtonListener != null) {
                        onDialogRightButtonListener.onClickRightButton(albumSet);
                    }
                } else if (result.getCode() == -6602) {
                    // Each of these non-zero codes maps to its own message, and the dialog stays
                    // open for another try.
                    ToastUtils.instance().showTextToast(R.string.me_nickname_length_exceed);
                } else if (result.getCode() == -6603) {
                    ToastUtils.instance().showTextToast(R.string.me_nicknmae_same);
                } else if (result.getCode() == -6604) {
                    ToastUtils.instance().showTextToast(R.string.me_nickname_ban);
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every type gets a fixed width of 287 dp with wrapped height; the agreement layout's
        // height is derived from this same width.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 287.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called after the dialog has already dismissed itself from the left button.
     */
    public interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    /**
     * The argument is null for both delete types and for the agreement, the created set for album
     * creation, or a set holding only createName for a nickname change.
     */
    public interface OnDialogRightButtonListener {
        void onClickRightButton(AlbumSet albumSet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The agreement can be confirmed only while the box is ticked; unticking disables the
        // right button at once.
        dialogRightButton.setEnabled(isChecked);
    }

    /**
     * The clickable, colored, underline-free range runs from the first 《 through the first 》, both
     * included. For example, with 《 at index 4 and 》 at index 9 the spans cover [4, 10). The
     * string must contain 《 before 》, because a missing bracket gives -1 and setSpan rejects the
     * range.
     */
    private void createLink(TextView view) {
        // 显示彩色的HTML URL
        NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
        String content = getResources().getString(R.string.record_set_user_agreement_desc);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.invoke(getActivity(), "https://app.example/html/protocol/protocol.html", getResources().getString(R.string.record_set_user_agreement_hint), false);
                PingBackUtil.JsonToString(new PingBackBean("10024003", "", "10024", ""), getActivity());
            }
        }, content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5989eb")), content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // INCLUSIVE_EXCLUSIVE lets text inserted at the range start take on this span, unlike the
        // two spans above.
        spannableString.setSpan(noUnderLineSpan, content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The whole hint string becomes one dark, underlined link that opens the same page and records
     * the same pingback as the link in the description.
     */
    private void underLineHight(TextView textView) {
        String hint = getResources().getString(R.string.record_set_user_agreement_hint);
        SpannableString spannableString = new SpannableString(hint);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.invoke(getActivity(), "https://app.example/html/protocol/protocol.html", getResources().getString(R.string.record_set_user_agreement_hint), false);
                PingBackUtil.JsonToString(new PingBackBean("10024003", "", "10024", ""), getActivity());
            }
        }, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, hint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
