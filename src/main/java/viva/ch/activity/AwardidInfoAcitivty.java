/*
 * Collects a name, phone number and delivery address for claiming a prize, then submits them on a
 * background thread through one of two HTTP calls chosen by the launching intent's extras.
 * onCreate loads the logged-in user record and the extras. initView wires the three input rows so
 * the focused row gets a red underline and label, and each clear icon tracks whether its field has
 * text. The submit button validates input, ok() sends the request, and the server code returns to
 * the main thread through mHandler, which toasts and, on success, sets RESULT_OK data and
 * finishes.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.widget.ToastUtils;

/***
 * 领取抽奖id需要个人填写信息
 */
@SuppressLint("HandlerLeak")
public class AwardidInfoAcitivty extends BaseFragmentActivity implements
        View.OnClickListener {
    private EditText name_ed, phone_ed, address_ed;
    private ImageView name_im, phone_im, address_im;
    private Button back_bt, ok_bt;
    private TextView name, phone, address, line1, line2, line3;
    // 获取参数
    private String uid;
    private String awardid;
    private String awardidType;
    /**
     * A non-empty sign selects the sign-in reward flow, where awardidTypeSign is the only award
     * key sent; otherwise the claim flow runs and needs uid, awardid and awardidType all
     * non-empty.
     */
    private String sign, awardidTypeSign;

    private Dialog mBack;
    private final String mBackBGColor = "#444444";
    private final String mBackTitleColor = "#999999";
    private final String mBackContentColor = "#f3f3f3";
    private final String mBtnBgColor = "#4e4e4e";
    private UserInfoModel userInfoModel;
    /**
     * Set true only when the claim flow gets code 0; it is returned as the isHadAward extra on
     * success and also when the user leaves through the dialog's continue button, so leaving
     * before a success reports false.
     */
    private boolean isHadAward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awaedidinfo);
        // 获取用户信息
        userInfoModel = DAOFactory.getUserDAO().getUser(
                Login.getLoginId(AwardidInfoAcitivty.this));
        // 领取信息
        Intent intent = getIntent();
        // Extras keys read here are uidS, awardidS, awardtypeS, sign and awardtypeSign; any
        // missing one stays null and makes ok() return early for the flow that needs it.
        uid = intent.getStringExtra("uidS");
        awardid = intent.getStringExtra("awardidS");
        awardidType = intent.getStringExtra("awardtypeS");
        sign = intent.getStringExtra("sign");
        awardidTypeSign = intent.getStringExtra("awardtypeSign");
        mBack = null;
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the activity open, so back always goes through
        // the confirmation dialog instead of closing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        name = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_name);
        phone = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_phone_number);
        address = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_adderss);

        name_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_name);
        phone_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_phone_number);
        address_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_address);

        name_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_name);
        phone_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_phonen_number);
        address_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_address);
        // The name field starts focused, so its label is set to the name prompt to match that
        // state.
        name_ed.requestFocus();
        name.setText("请输入姓名");
        line1 = (TextView) findViewById(R.id.awardid__line1);
        line2 = (TextView) findViewById(R.id.awardid__line2);
        line3 = (TextView) findViewById(R.id.awardid__line3);

        ok_bt = (Button) findViewById(R.id.awardid_btn);
        back_bt = (Button) findViewById(R.id.awardid_back);
        back_bt.setText("填写领取信息");
        back_bt.setOnClickListener(this);
        ok_bt.setOnClickListener(this);
        name_ed.setOnClickListener(this);
        phone_ed.setOnClickListener(this);
        address_ed.setOnClickListener(this);
        name_im.setOnClickListener(this);
        phone_im.setOnClickListener(this);
        address_im.setOnClickListener(this);

        // Each watcher re-checks the field in all three callbacks; beforeTextChanged still sees
        // the old text, so afterTextChanged decides the final icon state. For example, tapping the
        // clear icon calls setText(""), the watcher sees an empty field and hides the icon.
        name_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                hideNameImage();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                hideNameImage();

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideNameImage();

            }
        });

        phone_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                hidePhoneNumberImage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                hidePhoneNumberImage();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hidePhoneNumberImage();
            }
        });

        address_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                hideAddressImage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                hideAddressImage();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideAddressImage();
            }
        });

        // On gaining focus the row is highlighted and its clear icon shown only if the field
        // already has text; on losing focus the icon is hidden even if text remains, until the
        // next edit shows it again.
        address_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addressLine();
                    if (!TextUtils.isEmpty(address_ed.getText().toString())) {
                        address_im.setVisibility(View.VISIBLE);
                    }
                } else {
                    address_im.setVisibility(View.GONE);
                }
            }
        });
        phone_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneNumberLine();
                    if (!TextUtils.isEmpty(phone_ed.getText().toString())) {
                        phone_im.setVisibility(View.VISIBLE);
                    }
                } else {
                    phone_im.setVisibility(View.GONE);
                }
            }
        });
        name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameLine();
                    if (!TextUtils.isEmpty(name_ed.getText().toString())) {
                        name_im.setVisibility(View.VISIBLE);
                    }
                } else {
                    name_im.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Checks run in order network, name, phone, address; the first failure toasts and returns
        // without calling ok(). Trimming means a field holding only spaces counts as empty.
        case R.id.awardid_btn:
            // 是否联网
            if (!NetworkUtil.isNetConnected(this)) {
                ToastUtils.instance().showTextToast(R.string.me_no_network);
                return;
            }
            if (TextUtils.isEmpty(name_ed.getText().toString().trim())) {
                ToastUtils.instance().showTextToast("姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(phone_ed.getText().toString().trim())) {
                ToastUtils.instance().showTextToast("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(address_ed.getText().toString().trim())) {
                ToastUtils.instance().showTextToast("地址不能为空");
                return;
            }

            ok();
            break;
        case R.id.awardid_back:
            dialogBack();
            break;
        // Tapping a field that already has focus fires no focus change, so the click re-applies
        // the highlight here.
        case R.id.awardid_input_phone_number_et_name:
            nameLine();
            break;
        // Clearing through setText triggers the text watcher, which then hides this icon.
        case R.id.awardid_input_phone_number_right_del_name:
            name_ed.setText("");
            break;
        case R.id.awardid_input_phone_number_et_phone_number:
            phoneNumberLine();
            break;
        case R.id.awardid_input_phone_number_right_del_phonen_number:
            phone_ed.setText("");
            break;
        case R.id.awardid_input_phone_number_et_address:
            addressLine();
            break;
        case R.id.awardid_input_phone_number_right_del_address:
            address_ed.setText("");
            break;

        default:
            break;
        }
    }

    /**
     * 设置姓名
     */
    private void nameLine() {
        // Gray underlines for the other two rows and red for this one; the focused row shows its
        // prompt as a label and drops its hint, while the other rows clear their labels and get
        // their hints back.
        line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line1.setBackgroundColor(Color.parseColor("#FF0000"));
        name.setText("请输入姓名");
        name_ed.setHint("");
        phone.setText("");
        phone_ed.setHint(R.string.input_your_phone_number);
        address.setText("");
        address_ed.setHint(R.string.input_your_address);

    }

    /**
     * 设置手机号
     */
    private void phoneNumberLine() {
        line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line2.setBackgroundColor(Color.parseColor("#FF0000"));
        name.setText("");
        name_ed.setHint(R.string.input_your_name);
        phone.setText("请输入手机号");
        phone_ed.setHint("");
        address.setText("");
        address_ed.setHint(R.string.input_your_address);

    }

    /**
     * 设置地址
     */
    private void addressLine() {
        line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
        line3.setBackgroundColor(Color.parseColor("#FF0000"));
        name.setText("");
        name_ed.setHint(R.string.input_your_name);
        phone.setText("");
        phone_ed.setHint(R.string.input_your_phone_number);
        address.setText("请输入收件地址");
        address_ed.setHint("");
    }

    /**
     * 设置姓名删除按钮的显示,隐藏
     */
    private void hideNameImage() {
        if (TextUtils.isEmpty(name_ed.getText().toString())) {
            name_im.setVisibility(View.GONE);
        } else {
            name_im.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置手机号删除按钮的显示,隐藏
     */
    private void hidePhoneNumberImage() {
        if (TextUtils.isEmpty(phone_ed.getText().toString())) {
            phone_im.setVisibility(View.GONE);
        } else {
            phone_im.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置地址删除按钮的显示,隐藏
     */
    private void hideAddressImage() {
        if (TextUtils.isEmpty(address_ed.getText().toString())) {
            address_im.setVisibility(View.GONE);
        } else {
            address_im.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理提交领取信息的结果
     */

    private Handler mHandler = new Handler() {
        // Runs on the main thread and maps the server code in msg.what to a toast. Only 0 (claim
        // flow) and 7508 (sign flow) set a result and finish; the listed negative codes only
        // toast, so the user can edit and retry once enableSubmitLater re-enables the button.
        // Unlisted codes do nothing here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 领取抽奖报名成功
            case 0:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_success);
                isHadAward = true;
                setResultData(new Intent().putExtra("isHadAward", isHadAward));
                finish();
                break;
            case -7508:
            case -7509:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
                break;
            case -10:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
                break;
            case -3801:
            case -3802:
            case -3803:
            case -3804:
            case -3805:
            case -3806:
            case -3807:
            case -3808:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
                break;
            case -106:
            case -105:
            case -104:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
                break;                

            /*
             * ############# 签到领取积分
             */
            case 7508:
                ToastUtils.instance().showTextToast(R.string.sign_jiangli_vb);
                // Only the sign flow fills the "data" bundle entry, so vbNum comes from the
                // signAward result's data value.
                int vbNum = msg.getData().getInt("data");
                Intent it = new Intent();
                it.putExtra("shiwu", true);
                it.putExtra("vbNum", vbNum);
                setResultData(it);
                finish();
                break;
            case -7507:
                ToastUtils.instance().showTextToast(R.string.sign_award_had);
                break;
            case -7506:
                ToastUtils.instance().showTextToast(R.string.sign_award_qiandao_no);
                break;
            case -7501:
            case -7502:
            case -7503:
            case -7504:
            case -7505:
                ToastUtils.instance().showTextToast(R.string.lucky_tijiao_fail);
                break;

            default:
                break;
            }
        }
    };

    private void ok() {
        // 去掉所有空格
        final String name = replaceBlank(name_ed.getText().toString().trim());
        final String phone = replaceBlank(phone_ed.getText().toString().trim());
        final String address = replaceBlank(address_ed.getText().toString()
                .trim());

        // 签到流程
        if (!TextUtils.isEmpty(sign)) {
            // Returns silently: the button stays enabled, nothing is sent and no toast is shown.
            if (TextUtils.isEmpty(awardidTypeSign)) {
                return;
            }
            // Disabling the button blocks a second submission while the request runs; the finally
            // block in the worker re-enables it.
            ok_bt.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Name, phone and address are URL-encoded as UTF-8 before the call, and
                        // the user type is sent as its string form.
                        Result<Integer> data = new HttpHelper().signAward(
                                userInfoModel.getUser_type() + "",
                                userInfoModel.getLoginToken(), awardidTypeSign,
                                URLEncoder.encode(name, "utf-8"), URLEncoder
                                        .encode(phone, "utf-8"), URLEncoder
                                        .encode(address, "utf-8"));
                        // A null result sends no message, so the only visible effect is the button
                        // becoming enabled again.
                        if (data != null) {

                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putInt("data", data.getData());
                            msg.setData(bundle);
                            // The server code becomes the message id, which selects the branch in
                            // mHandler.
                            msg.what = data.getCode();
                            mHandler.sendMessage(msg);

                        }

                    } catch (UnsupportedEncodingException op) {
                        op.printStackTrace();
                    } finally {
                        // Runs whether the call returns, yields null or throws the encoding
                        // exception, so the button never stays disabled after this thread ends.
                        enableSubmitLater();
                    }

                }

            }).start();

        } else {
            // All three claim identifiers must be non-empty; otherwise the method returns without
            // disabling the button or sending anything.
            if (TextUtils.isEmpty(awardidType) || TextUtils.isEmpty(awardid)
                    || TextUtils.isEmpty(uid)) {
                return;
            }

            ok_bt.setEnabled(false);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Unlike the sign flow, phone is passed after whitespace removal but
                        // without URL encoding; name and address are encoded as UTF-8.
                        Result<Void> apply = new HttpHelper().getAwardid(uid,
                                awardid, awardidType,
                                URLEncoder.encode(name, "utf-8"), phone,
                                URLEncoder.encode(address, "utf-8"), "1",
                                userInfoModel.getLoginToken(),
                                userInfoModel.getUser_type() + "");
                        if (apply != null) {
                            // An empty message carries only the code, so the branches for this
                            // flow read no bundle data.
                            mHandler.sendEmptyMessage(apply.getCode());
                        }
                    } catch (UnsupportedEncodingException op) {
                        op.printStackTrace();
                    } finally {
                        enableSubmitLater();
                    }

                }
            }).start();
        }
    }

    private void dialogBack() {
        // A new dialog is built on every call; mBack holds the current one so both buttons can
        // dismiss it and reset the field to null.
        mBack = new Dialog(this, R.style.person_info_dialog);
        mBack.setContentView(R.layout.dialog_lucky_back);
        WindowManager.LayoutParams params = mBack.getWindow().getAttributes();
        // The dialog is sized to the configured screen width less 10 and, with the gravity set
        // below, anchored to the bottom of the screen.
        params.width = VivaApplication.config.getWidth() - 10;
        mBack.getWindow().setAttributes(params);

        mBack.findViewById(R.id.lucky_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBack != null) {
                            mBack.dismiss();
                            mBack = null;
                        }
                    }
                });
        // Continue closes the dialog and finishes with RESULT_OK, carrying the current isHadAward
        // value so the caller learns whether a claim succeeded before leaving.
        mBack.findViewById(R.id.lucky_continue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBack != null) {
                            mBack.dismiss();
                            mBack = null;
                        }
                        AwardidInfoAcitivty.this.back_bt.setEnabled(true);
                        setResultData(new Intent().putExtra("isHadAward", isHadAward));
                        finish();
                    }
                });
        mBack.getWindow().setGravity(Gravity.BOTTOM);
        // Touching outside does not dismiss the dialog, so the user must choose cancel or
        // continue.
        mBack.setCanceledOnTouchOutside(false);
        mBack.show();
    }

    private void enableSubmitLater() {
        // Posting to mHandler moves the re-enable onto the main thread; a result message sent
        // earlier from the same worker is already queued ahead of it, so handleMessage runs first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ok_bt.setEnabled(true);
            }
        });
    }

    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s* also matches the empty string, but replacing empty matches with "" changes
            // nothing, so the net effect is that every whitespace run is removed. A null input
            // returns "" rather than null.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    
	/**
	 * Every result this activity sets uses RESULT_OK; callers tell the outcomes apart by the
	 * extras isHadAward, shiwu and vbNum.
	 */
	private void setResultData(Intent data) {
		setResult(RESULT_OK, data);
	}
}
