/*
 * A dialog fragment that shows a NumberPicker of distinct campaign dates and reports the chosen
 * date to a listener on every scroll and from two buttons. onCreate turns the JSON argument into
 * the string array mValues. onCreateView then sets the picker's range from that array, and
 * getValue reads the array with the picker's index. The caller sets the listener after
 * newInstance; without a listener, both buttons just dismiss the dialog. Window options come from
 * the same argument bundle in onCreateDialog.
 */
package viva.ch.widget.wheelview.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTimeUtil;

/**
 * 滚轮选择对话框：滚轮中是活动各场次的日期（"M月D日"），下方左右两个按钮。
 * 参数（newInstance 的 bundle）：
 * dialog_wheel 活动详情（ChModelCampaignDetail）的 JSON，各场次的 dateTimeStamp 生成滚轮的值；
 * dialog_left / dialog_right 两个按钮的文字；
 * dialog_back 返回键能否关闭对话框；dialog_cancelable、dialog_cancelable_touch_out_side 同 Dialog 的设置。
 */
public class WheelDialogFragment extends DialogFragment {

    /**
     * Every callback gets the fragment, so the receiver can dismiss it. It also gets the date as
     * shown in the wheel, or an empty string when there are no dates.
     */
    public interface OnWheelDialogListener {
        void onClickLeft(DialogFragment fragment, String value);

        void onClickRight(DialogFragment fragment, String value);

        void onValueChanged(DialogFragment fragment, String value);
    }

    private OnWheelDialogListener mListener;
    /**
     * Starts empty, so onCreateView and getValue work even when no dates were parsed.
     */
    private String[] mValues = new String[0];
    private NumberPicker mWheel;

    /**
     * 建立 cls 的对话框并把 bundle 设为参数
     */
    public static DialogFragment newInstance(Class<? extends DialogFragment> cls, Bundle bundle) {
        DialogFragment fragment;
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure to build
            // the fragment becomes an IllegalArgumentException that names the class.
            fragment = cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        // Arguments have to be set before the fragment is added. They are read later in onCreate,
        // onCreateDialog and onCreateView.
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setWheelDialogListener(OnWheelDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's listener,
        // so it closes instead of showing buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
        // Missing arguments fall back to an empty bundle, so every option takes its default:
        // cancelable, with no dates.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(args.getBoolean("dialog_cancelable", true));
        ChModelCampaignDetail detail = ChGsonUtil.jsonToBean(args.getString("dialog_wheel"), ChModelCampaignDetail.class);
        List<String> values = new ArrayList<>();
        // When the parsed detail, its data or its party list is null, the wheel gets no dates.
        if (detail != null && detail.getData() != null && detail.getData().getPartyList() != null) {
            for (ChModelCampaignDetail.DataBean.PartyListBean party : detail.getData().getPartyList()) {
                // A non-numeric dateTimeStamp makes Long.parseLong throw NumberFormatException
                // here, and it leaves onCreate.
                long time = Long.parseLong(party.getDateTimeStamp());
                String value = ChTimeUtil.getTimeDetail(time, "month") + "月" + ChTimeUtil.getTimeDetail(time, "day") + "日";
                // Parties on the same day collapse into one entry in the order they first appear.
                // For example, two parties on one day and one on the next give two entries.
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }
        mValues = values.toArray(new String[values.size()]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, and that
        // happens later, when the fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        dialog.setCanceledOnTouchOutside(args.getBoolean("dialog_cancelable_touch_out_side", true));
        final boolean back = args.getBoolean("dialog_back", true);
        // Returning true consumes the key. Every other key, and back when allowed, goes on to the
        // default handling, which cancels the dialog if it is cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // dialog_back 为 false 时吞掉返回键
                return keyCode == KeyEvent.KEYCODE_BACK && !back;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_dialog_wheel, container, false);
        mWheel = (NumberPicker) view.findViewById(R.id.wheel_dialog_picker);
        TextView left = (TextView) view.findViewById(R.id.wheel_dialog_left);
        TextView right = (TextView) view.findViewById(R.id.wheel_dialog_right);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        left.setText(args.getString("dialog_left", ""));
        right.setText(args.getString("dialog_right", ""));

        // With no dates, the picker keeps its default range and shows no date strings. getValue
        // still returns an empty string because it checks mValues first.
        if (mValues.length > 0) {
            mWheel.setMinValue(0);
            // Three dates give a range of 0 to 2, and the picker shows mValues[i] for value i.
            mWheel.setMaxValue(mValues.length - 1);
            mWheel.setDisplayedValues(mValues);
        }
        // Scrolling stops at the first and last date instead of cycling.
        mWheel.setWrapSelectorWheel(false);
        mWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mListener != null) {
                    // Fires on every scroll step, not only when a button is pressed.
                    mListener.onValueChanged(WheelDialogFragment.this, getValue());
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // With a listener set, the button does not dismiss the dialog; the listener
                    // decides, using the fragment it receives.
                    mListener.onClickLeft(WheelDialogFragment.this, getValue());
                } else {
                    dismiss();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickRight(WheelDialogFragment.this, getValue());
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    /** 滚轮当前的值，没有值时为 "" */
    private String getValue() {
        if (mValues.length == 0) {
            return "";
        }
        // The picker value is an index into mValues, valid because onCreateView set the range to 0
        // through length - 1. This must therefore run after onCreateView has assigned mWheel.
        return mValues[mWheel.getValue()];
    }
}
