/*
 * Shows a single-choice list of six options with icons in a fixed-width dialog and saves the
 * chosen one on the server. showView stores the caller's listener and passes the current id as an
 * argument. onCreate reads that id, and initData marks the matching row. Row taps move the single
 * selection and update both the id (currentSelected) and the list index (selectPosition). The
 * button sends the id through HttpHelper on an IO thread, and only a result with code 0 closes the
 * dialog and hands the chosen SexBean to the listener.
 */
package viva.ch.mine.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.mine.adapter.SingleChoiceAdapter;
import viva.ch.mine.bean.SexBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AndroidUtil;

public class ChangeSexDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * These three arrays run in parallel, six entries each, and initData reads them by the same
     * index. The ids do not follow list order: position 0 carries id 1 and position 1 carries id
     * 0.
     */
    private String[] sexNames = {"男", "女", "外星人", "喵星人", "汪星人", "秘密"};
    private int[] sexId = {1, 0, 2, 3, 4, 5};
    private int[] sexIcons = {R.drawable.me_info_sex_male, R.drawable.me_info_sex_female,
            R.drawable.me_info_sex_et, R.drawable.me_info_sex_cat, R.drawable.me_info_sex_dog,
            R.drawable.me_info_sex_secret};
    private List<SexBean> sexBeanList;
    private ListView singleListView;
    private LinearLayout contentPanel;
    private Button dialogButton;
    /**
     * currentSelected holds an id from sexId, while selectPosition holds a list index. For
     * example, an incoming id 0 gives selectPosition 1.
     */
    private int currentSelected = 0;
    private int selectPosition;
    private SingleChoiceAdapter singleChoiceAdapter;
    private OnDialogButtonListener onDialogButtonListener;

    public static ChangeSexDialog newInstance() {
        return new ChangeSexDialog();
    }

    public interface OnDialogButtonListener {
        void onClickButton(SexBean sexBean);
    }

    /**
     * The listener is kept in a field and only the id goes into the arguments. The arguments must
     * be set before show, because onCreate reads them without a null check.
     */
    public synchronized void showView(FragmentManager manager, int currentSelected,
                                      OnDialogButtonListener onDialogButtonListener) {
        this.onDialogButtonListener = onDialogButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("currentSelected", currentSelected);
        setArguments(bundle);
        show(manager, "alert");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's listener,
        // so it closes instead of showing a button that reaches no one.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        sexBeanList = new ArrayList<>();
        Bundle bundle = getArguments();
        // Depends on showView having set the arguments; getArguments() is used directly.
        currentSelected = bundle.getInt("currentSelected");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window.requestFeature must run before content is set on the window, which is why it is
        // called here, before the inflated view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_2);
        View view = inflater.inflate(R.layout.fragment_change_sex_dialog, container, false);
        // initData has to run before initView, because the adapter is built over the already
        // filled sexBeanList.
        initData();
        initView(view);
        return view;
    }

    private void initView(View v) {
        singleListView = (ListView) v.findViewById(R.id.list_view);
        if (null != sexBeanList) {
            singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), sexBeanList);
            singleListView.setAdapter(singleChoiceAdapter);
            singleListView.setOnItemClickListener(this);
        }
        dialogButton = (Button) v.findViewById(R.id.dialog_left_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the id of the selected row, not its list position.
                sendNetRequestToChangeSex(currentSelected);
            }
        });
    }

    private void initData() {
        for (int i = 0; i < sexNames.length; i++) {
            SexBean sexBean = new SexBean();
            sexBean.setSexId(sexId[i]);

            // When no id matches, no row starts selected and selectPosition keeps its default of
            // 0.
            if (currentSelected == sexId[i]) {
                sexBean.setSelected(true);
                // keep the reported bean in step with the preselected sex
                selectPosition = i;
            } else {
                sexBean.setSelected(false);
            }
            sexBean.setSexIcon(sexIcons[i]);
            sexBean.setSexName(sexNames[i]);
            sexBeanList.add(sexBean);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every bean first, so exactly one stays selected. notifyDataSetChanged then
        // redraws the rows.
        for (SexBean tempSexBean : sexBeanList) {
            if (null != tempSexBean) {
                tempSexBean.setSelected(false);
            }
        }
        SexBean sexBean = sexBeanList.get(position);
        if (null != sexBean) {
            sexBean.setSelected(true);
            singleChoiceAdapter.notifyDataSetChanged();
            currentSelected = sexBean.getSexId();
            selectPosition = position;
        }
    }

    private void parseResult(Result result) {
        // Only code 0 closes the dialog. A null result or any other code leaves it open with the
        // selection kept, so the button can be pressed again.
        if (null != result && result.getCode() == 0) {
            dismiss();
            if (null != onDialogButtonListener) {
                onDialogButtonListener.onClickButton(sexBeanList.get(selectPosition));
            }
        }
    }

    private void sendNetRequestToChangeSex(final int currentSelected) {
        Observable.just(currentSelected).map(new Function<Integer, Result>() {
            @Override
            public Result apply(@NonNull Integer currentSexId) throws Exception {
                // The selected id goes in as the first argument, and the remaining arguments are
                // fixed values.
                return new HttpHelper().SetOrGetUserinfo(currentSexId, "", "", "-1", "", "",
                        "", "", true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The progress dialog comes from VivaApplication.config and is closed
                        // again in both onNext and onError.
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
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the window to 287 dp wide, converted to pixels, with wrap-content height. This is
        // done in onStart, when the dialog window is already in place.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 287f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
