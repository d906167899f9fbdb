/*
 * Network error codes 2001 to 2005, each with an English message; several messages end in a space
 * because OkHttpManager appends detail, such as an HTTP status, directly after them.
 */
package com.tellarel.sdk.constant;

/**
 * 网络请求错误码
 */
public enum NetErrorEnum {
    RESPONSE_DATA_PARSE_ERROR(2001, "response data parse error "),
    REQUEST_EMPTY_URL(2002, "request url is empty "),
    REQUEST_EMPTY_DATA(2003, "request data is empty"),
    RESPONSE_DATA_EMPTY(2004, "response data is empty"),
    REQUEST_FAILED(2005, "request failed ");

    private final int errorCode;
    private final String errorMsg;

    NetErrorEnum(int errorCode, String errorMsg) {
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
