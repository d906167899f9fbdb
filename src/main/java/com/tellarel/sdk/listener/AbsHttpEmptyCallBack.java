/*
 * Base IHttpCallback that ignores response data; subclasses supply the empty-data and failure
 * handlers.
 */
package com.tellarel.sdk.listener;

public abstract class AbsHttpEmptyCallBack implements IHttpCallback {
    @Override
    public void onResponseDataBack(String data) {
        // empty do nothing
    }
}
