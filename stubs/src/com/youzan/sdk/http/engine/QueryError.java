/*
 * Stand-in for the Youzan shop SDK's QueryError (com.youzan.sdk.http.engine), which no registry
 * serves.
 */
package com.youzan.sdk.http.engine;

public class QueryError {

    private final String mMsg;

    public QueryError(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
