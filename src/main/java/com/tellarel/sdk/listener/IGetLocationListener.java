/*
 * Declares only a failure callback, carrying an error code and a description.
 */
package com.tellarel.sdk.listener;

public interface IGetLocationListener {

    void onReceiveLocationFail(int errorCode, String errorInfo);
}
