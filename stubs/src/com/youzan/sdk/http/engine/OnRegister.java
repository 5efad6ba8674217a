/*
 * Stand-in for the Youzan shop SDK's OnRegister (com.youzan.sdk.http.engine), which no registry
 * serves.
 */
package com.youzan.sdk.http.engine;

public interface OnRegister {

    void onFailed(QueryError error);

    void onSuccess();
}
