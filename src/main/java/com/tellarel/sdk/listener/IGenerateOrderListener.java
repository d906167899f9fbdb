/*
 * Order generation callback: a WallerProduct on success, or an error code and message on failure.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.WallerProduct;

public interface IGenerateOrderListener {
    void generateSuccess(WallerProduct walletData);

    void generateFail(int errorCode, String errorMsg);
}
