/*
 * Receives the parsed PrivacyPolicy on success, or an error code with a message on failure.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.PrivacyPolicy;

/**
 * des: 打开网络获取隐私政策信息
 */

public interface GetPrivacyPolicyListener {
    void getPrivacyPolicySuccess(PrivacyPolicy privacyPolicy);
    void getPrivacyPolicyFail(int errorCode,String errorMsg);
}
