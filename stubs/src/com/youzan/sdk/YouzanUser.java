/*
 * Stand-in for the Youzan shop SDK's YouzanUser (com.youzan.sdk), which no registry serves: the app
 * user handed to YouzanSDK.asyncRegisterUser.
 */
package com.youzan.sdk;

public class YouzanUser {

    private String mUserId;
    private String mNickName;
    private String mUserName;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    String getUserId() {
        return mUserId;
    }
}
