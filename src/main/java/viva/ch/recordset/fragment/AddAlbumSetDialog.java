/*
 * Shows a dialog that lists the user's album sets for one article, lets the user tick the usable
 * ones and adds the article to the ticked sets. showView puts the article id and prompt text into
 * the arguments and shows the fragment. initView reads them back, wires the buttons and fetches
 * the list on an io thread. Clicks keep albumSetList and selectAlbumSetList in step, and the right
 * button joins the selected ids and sends them. parseResult handles both server replies on the
 * main thread before calling the caller's listeners.
 */
package viva.ch.recordset.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.adapter.MultipleChoiceAdapter;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * 弹出框，添加到我的文集列表
 */

public class AddAlbumSetDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * 获取文集列表的接口
     */
    public static final int GET_ALBUM_SET_LIST_INTERFACE = 0;
    /**
     * 添加文章到文集的接口
     */
    public static final int ADD_ARTICLE_TO_ALBUM_SET_INTERFACE = 1;
    /**
     * The adapter wraps this same list object. It is created in onCreate, parseResult replaces its
     * contents in place, and new sets are inserted at index 0, so notifyDataSetChanged is enough
     * to refresh the view.
     */
    private List<AlbumSet> albumSetList;
    /**
     * Holds the sets the user ticked, in click order. The right button sends their ids, and after
     * a successful add this same list is posted on the event bus.
     */
    private List<AlbumSet> selectAlbumSetList;
    private MultipleChoiceAdapter multipleChoiceAdapter;
    private ListView multipleListView;
    private Button dialogLeftButton;
    private Button dialogRightButton;
    /**
     * Both listeners are held only in these fields, set by showView; either may be null, and each
     * use checks for that.
     */
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;
    private ImageView createAnthologyBtn;
    private String articleId;
    private String content;
    private TextView addToAlbumSetTV;
    /**
     * Only the list request is tracked here, so onDestroyView can dispose it and a late reply does
     * not update views that are gone.
     */
    private Disposable albumSetListDisposable;

    /**
     * The dialog is created without arguments, so showView must supply them before the view is
     * built.
     */
    public static AddAlbumSetDialog newInstance() {
        return new AddAlbumSetDialog();
    }

    /**
     * 显示提示框
     */
    public synchronized void showView(FragmentManager manager, int type, String articleId, String content, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener onDialogRightButtonListener) {
        // The listeners stay in fields, while the type, article id and prompt text go into the
        // arguments for initView to read once the view is created. Showing the fragment without
        // this method leaves getArguments null there.
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("articleId", articleId);
        args.putString("content", content);
        setArguments(args);
        show(manager, "alert");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        // Both lists are created here, before onCreateView runs, so the null check in initView
        // passes and the adapter gets a real list.
        this.selectAlbumSetList = new ArrayList<>();
        this.albumSetList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_album_set_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (albumSetListDisposable != null) {
            albumSetListDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        this.multipleListView = (ListView) view.findViewById(R.id.list_view);
        this.multipleListView.setOnItemClickListener(this);
        this.articleId = getArguments().getString("articleId");
        this.content = getArguments().getString("content");
        this.addToAlbumSetTV= (TextView) view.findViewById(R.id.add_to_album_set_tv);
        addToAlbumSetTV.setText(content);
        // This is always true after onCreate. The adapter wraps albumSetList itself, which stays
        // empty until the list reply arrives.
        if (null != this.albumSetList) {
            this.multipleChoiceAdapter = new MultipleChoiceAdapter(getActivity(), this.albumSetList);
            multipleListView.setAdapter(this.multipleChoiceAdapter);
        }
        createAnthologyBtn = (ImageView) view.findViewById(R.id.create_album_set_btn);
        createAnthologyBtn.setOnClickListener(this);

        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener is called after, so it runs while
                // the dialog is already closing.
                dismiss();
                if (onDialogLeftButtonListener != null) {
                    onDialogLeftButtonListener.onClickLeftButton();
                }
            }
        });
        dialogRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the ids of the selected sets with commas in click order; for example, ids
                // 12 then 5 give "12,5". Only the first id is written without a leading comma, so
                // there is no stray separator.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectAlbumSetList.size(); i++) {
                    AlbumSet listData = selectAlbumSetList.get(i);
                    if (i == 0) {
                        sb.append(listData.getId());
                    } else {
                        sb.append(",").append(listData.getId());
                    }
                }
                // With nothing selected the builder stays empty, so the dialog closes and reports
                // to the right listener without sending any request.
                if (StringUtil.isEmpty(sb.toString())) {
                    dismiss();
                    if (null != onDialogRightButtonListener) {
                        onDialogRightButtonListener.onClickRightButton();
                    }
                } else {
                    sendNetRequestToAddArticleToAlbumSet(sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        });
        //获取我的文集列表
        if (!StringUtil.isEmpty(articleId)) {
            sendNetRequestToGetMyAlumSetList(articleId);
        } else {
            // With an empty article id no fetch is made, so the list stays empty while the dialog
            // remains open.
            ToastUtils.instance().showTextToast("文章id无效");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes albumSetList directly, which works because the adapter was built on
        // this same list.
        AlbumSet listData = albumSetList.get(position);
        // Only sets whose usable value equals 1 toggle; clicks on any other item are ignored. The
        // flag is flipped on the item itself, and the selection list then gains or loses that item
        // to match.
        if (listData.getUsable() == 1) {
            listData.setSelected(!listData.isSelected());
            multipleChoiceAdapter.notifyDataSetChanged();
            if (null != selectAlbumSetList) {
                if (listData.isSelected()) {
                    selectAlbumSetList.add(listData);
                } else {
                    // remove(Object) finds the entry via equals; it is the same instance added on
                    // an earlier click.
                    selectAlbumSetList.remove(listData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_album_set_btn) {
            // Opens the create dialog with type 0. A set it returns is placed at the top of the
            // list but is not selected, so the user must tick it before saving.
            RecordSetDialog.newInstance().showView(getFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet albumSet) {
                    if (null != albumSet) {
                        albumSetList.add(0, albumSet);
                        multipleChoiceAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Records a click on the create button, tagged with the current article id under key
            // e1002.
            PingBackBean pingBackBean = new PingBackBean("10010001", "", "10010", "");
            PingBackExtra extra = new PingBackExtra();
            extra.setMap("e1002", articleId);
            pingBackBean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pingBackBean, getActivity());
        }
    }

    /**
     * 获取我的文集列表
     *
     * @param articleId
     */
    private void sendNetRequestToGetMyAlumSetList(String articleId) {
        // The HTTP call runs inside map on an io thread, and the reply is handled on the main
        // thread so that parseResult can touch the adapter and show toasts.
        Observable.just(articleId)
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String articleId) throws Exception {
                        return new HttpHelper().getAlbumSetList(articleId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        albumSetListDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Result mRequest) {
                        parseResult(mRequest, GET_ALBUM_SET_LIST_INTERFACE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request only shows a toast; the list is left as it was.
                        ToastUtils.instance().showTextToast("获取我的文集列表失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 解析返回值
     *
     * @param mRequest
     * @param interfaceType
     */
    private void parseResult(Result mRequest, int interfaceType) {
        switch (interfaceType) {
            case GET_ALBUM_SET_LIST_INTERFACE:
                // Code 0 means success. A null reply or any other code shows the failure toast.
                if (mRequest != null && mRequest.getCode() == 0) {
                    //获取成功
                    if (mRequest.getData() != null) {
                        // Unchecked cast that assumes the data holds AlbumSet items. The contents
                        // are replaced in place instead of reassigning the field, because the
                        // adapter holds this list object. A successful reply with null data leaves
                        // the list unchanged and shows no message.
                        List<AlbumSet> albumSets = (List<AlbumSet>) mRequest.getData();
                        albumSetList.clear();
                        albumSetList.addAll(albumSets);
                        multipleChoiceAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.instance().showTextToast("获取我的文集列表失败");
                }
                break;
            case ADD_ARTICLE_TO_ALBUM_SET_INTERFACE:
                if (null != mRequest && mRequest.getCode() == 0) {
                    //添加成功
                    ToastUtils.instance().showTextToast(R.string.add_to_album_set_success);
                    // On success the dialog closes, the right listener runs, and event 10011
                    // carries selectAlbumSetList itself to subscribers on the default bus.
                    dismiss();
                    if (null != onDialogRightButtonListener) {
                        onDialogRightButtonListener.onClickRightButton();
                    }
                    //通知更新收藏到的文集列表
                    EventBus.getDefault().post(new VivaApplicationEvent<>(10011, selectAlbumSetList));
                } else {
                    // Any other reply, including null, shows the add-failed toast and leaves the
                    // dialog open with the selection intact.
                    ToastUtils.instance().showTextToast(R.string.add_fail);
                }
                break;
        }
    }

    /**
     * 添加文章到文集
     *
     * @param albumSetIds
     */
    private void sendNetRequestToAddArticleToAlbumSet(String albumSetIds) {
        // Index 0 holds the article id and index 1 the comma-joined set ids. HttpHelper receives
        // them in reverse order, ids first.
        String[] strings = new String[]{articleId, albumSetIds};//0,1
        Observable.just(strings)
                .map(new Function<String[], Result>() {
                    @Override
                    public Result apply(@NonNull String[] strings) throws Exception {
                        return new HttpHelper().articleToAlbumSet(strings[1], strings[0]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // A progress dialog is shown when the call subscribes and hidden on either
                        // a reply or an error. This subscription is not stored, so onDestroyView
                        // does not cancel it.
                        VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    }

                    @Override
                    public void onNext(@NonNull Result mRequest) {
                        VivaApplication.config.dismissDialogP();
                        parseResult(mRequest, ADD_ARTICLE_TO_ALBUM_SET_INTERFACE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        // On error the dialog stays open and the selection is kept, so the user
                        // can press the button again.
                        ToastUtils.instance().showTextToast(R.string.add_fail);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 左边按钮事件
     */
    public interface OnDialogLeftButtonListener {
        /**
         * Called only after the left button has dismissed the dialog.
         */
        void onClickLeftButton();
    }

    /**
     * 右边按钮事件
     */
    public interface OnDialogRightButtonListener {
        /**
         * Called after the dialog closes, either for an empty selection or after a successful add,
         * and never after a failed add.
         */
        void onClickRightButton();
    }


}
