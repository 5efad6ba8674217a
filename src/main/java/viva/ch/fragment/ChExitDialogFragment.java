/*
 * Shows a second shared, non-cancelable dialog, built like the alert dialog but with its own
 * layout and background. showView() keeps the listener and optional view in fields and the labels
 * in the Bundle. onCreateView() builds a custom-view or one-line text body and up to two buttons,
 * and each button dismisses the dialog and then calls the listener. onDismiss() only clears isShow
 * so the next showView() can run; the listener and view are released in onDestroy().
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import viva.ch.R;

public class ChExitDialogFragment extends DialogFragment {
    /**
     * <br>
     * SHOW_TYPE_TEXT1ROW文本1行显示<br>
     * SHOW_TYPE_TEXT2ROW文本2行显示<br>
     */
    public static final byte SHOW_TYPE_TEXT1ROW = 0;
    public static final byte SHOW_TYPE_TEXT2ROW = 1;
    public static final byte SHOW_TYPE_VIEW = 100;
    /**
     * Single static instance handed out by newInstance(), so all callers share its state.
     */
    private static ChExitDialogFragment adf;

    public static ChExitDialogFragment newInstance() {
        if (adf == null) {
            adf = new ChExitDialogFragment();
        }
        return adf;
    }


    public interface OnButtonListener {
        /**
         * The left button here always passes null.
         */
        public void onClickLeft(String string);

        public void onClickRight();
    }

    OnButtonListener mOnButtonListener;


    String mLeft;
    String mRight;

    /**
     * Body for SHOW_TYPE_VIEW, held in a field because a View cannot go into a Bundle.
     */
    View viewContent = null;

    public synchronized void showView(FragmentManager fm, View view, String left, String right, OnButtonListener listener) {
        if (!isShow) {
            // Set before show() so that a second call made while the dialog is up is ignored.
            isShow = true;
            mOnButtonListener = listener;
            viewContent = view;
            Bundle args = new Bundle();
            args.putByte("type", SHOW_TYPE_VIEW);
            args.putString("strLeft", left);
            args.putString("strRight", right);
            setArguments(args);
            try {
                show(fm, "alert");
            } catch (IllegalStateException e) {
                // show() throws once the host has saved its state. Only the flag is reset, so the
                // listener and view stay in the fields until onDestroy or the next showView().
                isShow = false;
            }
        }
    }


    /**
     * content is the body text and left the left button label. A call made while the dialog is showing
     * does nothing.
     */
    public synchronized void showView(FragmentManager fm, String content, String left, String right, OnButtonListener listener) {
        if (!isShow) {
            isShow = true;
            mOnButtonListener = listener;
            Bundle args = new Bundle();
            args.putByte("type", SHOW_TYPE_TEXT1ROW);
            args.putString("strCon", content);
            args.putString("strLeft", left);
            args.putString("strRight", right);
            setArguments(args);
            try {
                show(fm, "alert");
            } catch (IllegalStateException e) {
                isShow = false;
            }
        }
    }

    /**
     * Set by showView() and cleared in onDismiss(), or when show() fails.
     */
    private boolean isShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's view and listener,
        // so it closes instead of showing buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Cancel and outside touch are off, so only the two buttons close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.ch_dialog_shape);

        View view = inflater.inflate(R.layout.ch_dialog_exit, null);

        FrameLayout dialog_content = (FrameLayout) view.findViewById(R.id.dialog_content);
        // A missing type reads as 0, which is SHOW_TYPE_TEXT1ROW.
        byte type = getArguments().getByte("type");

        switch (type) {
            case SHOW_TYPE_VIEW:
                // The view must not already have a parent, or addView throws.
                if (viewContent != null) {
                    dialog_content.addView(viewContent);
                }
                break;
            case SHOW_TYPE_TEXT1ROW:
                // 显示布局设置
                View view1 = inflater.inflate(R.layout.ch_fragment_dialog_content_text1, null);
                String content = getArguments().getString("strCon");
                TextView dialog_content_text1 = (TextView) view1.findViewById(R.id.dialog_content_text1);
                dialog_content_text1.setText(content);

                dialog_content.addView(view1);
                break;
            default:
                break;
        }

        // A null label hides its button.
        mLeft = getArguments().getString("strLeft");
        mRight = getArguments().getString("strRight");

        // 左按钮
        Button dialog_button_left = (Button) view.findViewById(R.id.dialog_button_left);
        if (mLeft == null) {
            dialog_button_left.setVisibility(View.GONE);
        } else {
            dialog_button_left.setVisibility(View.VISIBLE);
            dialog_button_left.setText(mLeft);
            dialog_button_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read from the field after dismiss(). That works because
                    // onDismiss() here leaves it in place and only onDestroy() clears it.
                    dismiss();

                    if (mOnButtonListener != null) {
                        mOnButtonListener.onClickLeft(null);
                    }

                }
            });
        }

        // 右按钮
        Button dialog_button_right = (Button) view.findViewById(R.id.dialog_button_right);
        if (mRight == null) {
            dialog_button_right.setVisibility(View.GONE);
        } else {
            dialog_button_right.setVisibility(View.VISIBLE);
            dialog_button_right.setText(mRight);
            dialog_button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    if (mOnButtonListener != null) {
                        mOnButtonListener.onClickRight();
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the flag is reset, letting the shared instance be shown again.
        isShow = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance outlives the caller, so drop the caller's listener and view.
        mOnButtonListener = null;
        viewContent = null;
    }

}
