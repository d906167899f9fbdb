/*
 * Wraps a billing response code with a readable message; success is decided only by comparing the
 * code with IabHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.tellarel.sdk.pay.googlepay;

/**
 * 一次内购操作的结果：0 为成功；正数是 Google Play 的响应码，负数（-1001 起）是 IabHelper 自己的错误码，
 * 例如 -1003 签名校验失败、-1005 用户取消。
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is always appended, so a blank or null message still yields text: new
        // IabResult(-1005, null) gives "(response: -1005)", while the message "User canceled"
        // gives "User canceled (response: -1005)".
        mMessage = (message == null || message.trim().isEmpty() ? "" : message + " ") + "(response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
