/*
 * Wallet info callback: a WalletEntity on success, or an error code and message otherwise.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.WalletEntity;

public interface IGetWalletInfoListener {
    void getInfoSuccess(WalletEntity walletEntity);

    void getInfoFail(int errorCode, String errorMsg);
}
