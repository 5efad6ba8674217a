/*
 * Shows one shared, non-cancelable dialog whose body is either a caller's view or a line of text,
 * with up to two buttons that report clicks to a caller's listener. newInstance() hands out a
 * single static instance. showView() keeps the listener and view in fields, puts the labels in the
 * arguments Bundle, and shows the fragment. onCreateView() reads the Bundle back to build the
 * layout. onDismiss() clears the fields and the isShow flag so the same instance can be shown
 * again, and a button is hidden when its label is null.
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

/**
 * 异常提示
 *
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * dialog显示布局类型：
     * <br>
     * SHOW_TYPE_TEXT1ROW文本1行显示<br>
     * SHOW_TYPE_TEXT2ROW文本2行显示<br>
     */
    public static final byte SHOW_TYPE_TEXT1ROW = 0;
    public static final byte SHOW_TYPE_TEXT2ROW = 1;
    public static final byte SHOW_TYPE_VIEW = 100;
    /**
     * Static instance shared by every caller, so all callers share its isShow flag and listener.
     */
    private static AlertDialogFragment adf;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static AlertDialogFragment newInstance() {
        if (adf == null) {
            adf = new AlertDialogFragment();
        }
        return adf;
    }

    /**
     * 按钮回调接口
     *
     */
    public interface OnButtonListener {
        /**
         * The left button here always passes null as the argument.
         */
        public void onClickLeft(String string);

        public void onClickRight();
    }

    OnButtonListener mOnButtonListener;


    String mLeft;
    String mRight;

    /**
     * Body used for SHOW_TYPE_VIEW. It is kept in a field because a View cannot be put into a
     * Bundle, and onDismiss() clears it.
     */
    View viewContent = null;
    /**
     * 显示重写布局的Dialog（需要重写布局请调用这个方法）
     *
     * @param fm
     * @param view     重写的布局
     * @param left     左按钮文字
     * @param right    右按钮文字
     * @param listener 回调接口
     */
    public synchronized void showView(FragmentManager fm, View view, String left, String right, OnButtonListener listener) {
        // isShow blocks a second show while this instance is still up, since one fragment cannot
        // be added twice. It is cleared in onDismiss(), or when show() fails.
        if (!isShow) {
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
                isShow = false;
                mOnButtonListener = null;
                viewContent = null;
            }
        }
    }

    /**
     * 显示文本内容的Dialog
     *
     * @param fm
     * @param content  显示的文本
     * @param left     左按钮文字
     * @param right    右按钮文字
     * @param listener 回调接口
     */
    public synchronized void showView(FragmentManager fm, String content, String left, String right, OnButtonListener listener) {
        // Text variant. content is the body and left the left label. A call made while the dialog is
        // showing is ignored, listener included.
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
                mOnButtonListener = null;
            }
        }
    }

    /**
     * Read and written only in the synchronized showView() methods and in onDismiss().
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
        // With cancel and outside touch both off, only the buttons close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);

        View view = inflater.inflate(R.layout.fragment_dialog, null);

        FrameLayout dialog_content = (FrameLayout) view.findViewById(R.id.dialog_content);
        // getByte returns 0 when the key is missing, which is SHOW_TYPE_TEXT1ROW, so a missing
        // type gives the text body.
        byte type = getArguments().getByte("type");

        switch (type) {
            case SHOW_TYPE_VIEW:
                // The caller's view must not already have a parent, or addView throws; when it is
                // null, the body stays empty.
                if (viewContent != null) {
                    dialog_content.addView(viewContent);
                }
                break;
            case SHOW_TYPE_TEXT1ROW:
                // 显示布局设置
                View view1 = inflater.inflate(R.layout.fragment_dialog_content_text1, null);
                String content = getArguments().getString("strCon");
                TextView dialog_content_text1 = (TextView) view1.findViewById(R.id.dialog_content_text1);
                dialog_content_text1.setText(content);

                dialog_content.addView(view1);
                break;
            default:
                break;
        }

        // A null label means that button is hidden.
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
                    // The listener is copied before dismiss() because onDismiss() nulls the field;
                    // the copy keeps the callback reaching the caller whatever the timing.
                    OnButtonListener listener = mOnButtonListener;
                    dismiss();

                    if (listener != null) {
                        listener.onClickLeft(null);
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
                    OnButtonListener listener = mOnButtonListener;
                    dismiss();

                    if (listener != null) {
                        listener.onClickRight();
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the listener and view stops the static instance from holding the caller's
        // objects, and clearing isShow lets the next showView() run.
        mOnButtonListener = null;
        viewContent = null;
        isShow = false;
    }

}
