/*
 * Wallet preparation outcome: the prepared WallerProduct, or an error code and message when
 * preparation fails.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.WallerProduct;

public interface IWalletPrepareListener {
    void successToPrepareWallet(WallerProduct walletData);
    void failToPrepareWallet(int errCode, String errMessage);
}
