/*
 * Outcome callback with no success data, and an error code and message on failure.
 */
package com.tellarel.sdk.listener;

public interface IGoogleWalletListener {
    void success();
    void fail(int errorCode,String errorMsg);

}
