package com.tellarel.sdk.pay.googlepay;

/**
 * GooglePayTools passes 0 as the code in every call to both methods.
 */
public interface GooglePayListener {
    /**
     * 支付成功
     * @param code
     * @param message
     */
    void onSuccess(int code, String message);

    /**
     * 支付失败
     * @param errorCode
     * @param error
     */
    void onFail(int errorCode, String error);
}
