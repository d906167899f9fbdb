/*
 * Wallet launch outcome: a WallerProduct on success, or an error code and message on failure.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.WallerProduct;

public interface IWalletLaunchListener {
    void successToLaunch(WallerProduct walletData);

    void failToLaunch(int errorCode, String errorMsg);
}
