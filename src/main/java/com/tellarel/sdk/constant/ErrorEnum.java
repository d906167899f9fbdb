/*
 * Lists the SDK's business errors, each with a fixed numeric code and an English message. Codes
 * 1001 to 1003 cover init parameters, pay way matching and tracking, and 1101 to 1105 cover the
 * wallet and Play services payment path.
 */
package com.tellarel.sdk.constant;

/**
 * SDK业务错误码
 */
public enum ErrorEnum {
    INIT_PARAMS_IS_NULL(1001, "init params (activity or listener) is null"),
    NO_MATCH_PAYWAY(1002, "no matching pay way"),
    TRACK_STATUS_ERROR(1003, "track upload status is false"),
    MORNING_WALLETPAY_UNINSTALL(1101, "google wallet app is not installed"),
    MORNING_WALLETPAY_RECORD_PRODUCT_ERROR(1102, "failed to record the order in the wallet"),
    MORNING_WALLETPAY_NO_CONFIG_ERROR(1103, "no google wallet config"),
    MORNING_WALLETPAY_COMPONENT_ERROR(1104, "failed to start the wallet component"),
    GOOGLE_SERVIVE_UNAVAILABLE(1105, "google play services unavailable");

    private final int errorCode;
    private final String errorMsg;

    ErrorEnum(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
