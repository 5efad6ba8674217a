/*
 * Answers login and user-agreement questions from the user row that DAOFactory returns for the
 * current login id. It also opens the login screen when the network is connected.
 */
package viva.ch.util;

import android.content.Context;

import viva.ch.R;
import viva.ch.activity.ChLoginActivity;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.NetworkUtil;
import viva.ch.widget.ToastUtils;

/**
 * 登录的工具
 */
public class LoginUtil {

    public static final int ERROR_UID = -12138;

    public static boolean isLogin(Context context) {
        UserInfoModel user = DAOFactory.getUserDAO()
                .getUser(Login.getLoginId(context));

        if (user == null) {
            return false;
        }
        // User types 2 through 5 count as logged in; any other type, or no stored row, counts as
        // logged out.
        int type = user.getUser_type();
        return (type == 2 || type == 3 || type == 4 || type == 5);
    }

    /**
     * 是否已授权了(true:已授权 false:未授权)
     */
    public static boolean isAuthorizedRecordSet(Context context) {
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        // A stored user row is required here; unlike isLogin, this method does not check for null.
        return user.getDoc() == 1;
    }

    /**
     * 用户协议是否已读
     * <p>
     * 是：不展示
     * 否：展示
     */
    public static boolean isShowUserAgreement(final Context context) {
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));

        int read = user.getDocsProtocolRead();
        // The agreement is shown only when the doc flag is 1 and the read flag is still 0.
        // noShowUserAgreement sets the read flag to 1.
        return user.getDoc() == 1 && read == 0 ;
    }

    /**
     * 设置读取了用户协议(0 未读, 1已读)
     */
    public static void noShowUserAgreement(final Context context) {
        DAOFactory.getUserDAO().updateDocsProtocolReadStatus(Login.getLoginId(context), 1);
    }


    public static void loginMethod(Context context) {

        if (NetworkUtil.isNetConnected(context)) {
            ChLoginActivity.invoke(context);

        } else {
            // Without a connection, only a toast is shown and the login screen is not opened.
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }
}
