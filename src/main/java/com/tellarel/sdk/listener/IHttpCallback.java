/*
 * Three-way HTTP result contract: response data, an empty response, or a request failure with a
 * code and message.
 */
package com.tellarel.sdk.listener;

public interface IHttpCallback {
    void onResponseDataBack(String data);

    void onResponseDataEmpty(String data);

    void onRequestFail(int errorCode, String errorMessage);
}
