/*
 * Called with the accepted PrivacyPolicy when the privacy dialog's confirm button is clicked.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.PrivacyPolicy;

public interface PrivacyPolicyMenuListener {
    void onClickPositive(PrivacyPolicy privacyPolicy);
}
