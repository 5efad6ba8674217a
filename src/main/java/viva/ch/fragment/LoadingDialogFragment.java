/*
 * A loading dialog whose text, cancel callback and dismiss callback are set by its owner. show
 * uses isShow to avoid showing twice, and onDismiss or a failed show resets it. The message text
 * is kept in a static field, so every instance shares it: getLoadingDialogInstance clears it, and
 * setText on any instance changes what the next created view displays.
 */
package viva.ch.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import viva.ch.R;

public class LoadingDialogFragment extends DialogFragment {
    private LoadingCancel loadingC = null;
    private boolean isShow = false;
    /**
     * Static and read in onCreateView; null keeps the layout's default text.
     */
    private static String text;
    private boolean isCancelable = false;
    private OnLoadingDimissListener loadingDimiss;

    public static LoadingDialogFragment getLoadingDialogInstance() {
        text = null;
        return new LoadingDialogFragment();
    }

    public void setOnCancel(LoadingCancel loadingC) {
        this.loadingC = loadingC;
    }

    public void setOnLoadingDimissListener(OnLoadingDimissListener loadingDimiss){
        this.loadingDimiss = loadingDimiss;
    }

    public void setText(String txt) {
        text = txt;
    }

    /**
     * Only records the flag; while it is true, dismiss returns without closing the dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isShow is set first, so the nested show call returns at once and super.show runs once
        // per shown period. onDismiss, or a failed show, clears it.
        if (!isShow) {
            isShow = true;
            show(manager, tag);
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                // super.show throws IllegalStateException when the state was already saved;
                // clearing the flag lets a later show try again.
                isShow = false;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (loadingC != null) {
            loadingC.onOnCancel();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_PROGRESS);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside are ignored by the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loadingC != null) {
                    loadingC.onOnCancel();
                }
            }
        });
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_loading, container, false);
        if (text != null) {
            ((TextView) dialogView.findViewById(R.id.loading_text)).setText(text);
        }
        return dialogView;
    }

    public void dismiss() {
        // This check is skipped by dismissAllowingStateLoss1, because dismissAllowingStateLoss
        // does not go through dismiss.
        if (isCancelable) {
            return;
        }
        super.dismiss();
    }

    public void dismissAllowingStateLoss1() {
        try {
            // Any exception is swallowed, so a failed dismissal has no effect beyond leaving the
            // dialog as it was.
            dismissAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // The dismiss listener runs when the dialog's view is destroyed, before super tears the
        // view down.
        if (loadingDimiss != null) {
            loadingDimiss.onDismiss();
        }
        super.onDestroyView();
    }

    /**
     * 进度条的取消接口
     */
    public interface LoadingCancel {
        public void onOnCancel();
    }

    public interface OnLoadingDimissListener{
        public void onDismiss();
    }

}
