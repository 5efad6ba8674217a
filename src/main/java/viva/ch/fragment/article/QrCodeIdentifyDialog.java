/*
 * A two-button dialog that carries a URL and cannot be cancelled by Back or an outside tap. A
 * caller gets an instance from newInstance and then calls showView. showView stores both
 * listeners, puts the URL into the arguments and shows the dialog under the tag qrcode.
 * onCreateView then reads the URL back and wires the buttons. Each button dismisses the dialog
 * first and then calls its listener, and the right-hand listener also receives the URL.
 */
package viva.ch.fragment.article;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import viva.ch.R;

public class QrCodeIdentifyDialog extends DialogFragment {
    private TextView tv;
    private Button btnLeft;
    private Button btnRight;
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;
    /**
     * Filled from the arguments in initData, not directly from showView's parameter.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's listeners,
        // so it closes instead of showing buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why it happens
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);//使其不可点击取消
        //设置点击外面不消失
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_1);
        View root = inflater.inflate(R.layout.dialog_qrcode_identify, container, false);
        // getArguments() is assumed non-null here. That holds when the dialog is opened through
        // showView.
        initData();
        initView(root);
        return root;
    }

    private void initData() {
        url = getArguments().getString("url");
    }

    private void initView(View root) {
        tv= (TextView) root.findViewById(R.id.tv_qrcode_identify_and_jump);
        btnLeft = (Button) root.findViewById(R.id.dialog_left_button);
        btnRight = (Button) root.findViewById(R.id.dialog_right_button);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener was given.
                QrCodeIdentifyDialog.this.dismiss();
                if(onDialogLeftButtonListener!=null){
                    onDialogLeftButtonListener.onClickLeftButton();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeIdentifyDialog.this.dismiss();
                if(onDialogRightButtonListener!=null){
                    onDialogRightButtonListener.onClickRightButton(url);
                }
            }
        });
    }

    public static QrCodeIdentifyDialog newInstance() {
        return new QrCodeIdentifyDialog();
    }

    /**
     * Listeners are kept only in fields, not in the arguments, so they exist only on this
     * instance. setArguments has to come before show, because arguments cannot be replaced once
     * the fragment is added.
     */
    public synchronized void showView(final FragmentManager fragmentManager, final String url,OnDialogLeftButtonListener onDialogLeftButtonListener,OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener=onDialogLeftButtonListener;
        this.onDialogRightButtonListener=onDialogRightButtonListener;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        setArguments(bundle);
        show(fragmentManager, "qrcode");
    }

    /**
     * Both listeners are optional; with a null listener the button only closes the dialog.
     */
    public interface OnDialogLeftButtonListener{
        void onClickLeftButton();
    }
    public interface OnDialogRightButtonListener{
        void onClickRightButton(String url);
    }

}
