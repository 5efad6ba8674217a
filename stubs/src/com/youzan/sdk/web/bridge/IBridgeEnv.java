/*
 * Stand-in for the Youzan shop SDK's IBridgeEnv (com.youzan.sdk.web.bridge), which no registry
 * serves: the page side of a bridge event; the app does not read it.
 */
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
