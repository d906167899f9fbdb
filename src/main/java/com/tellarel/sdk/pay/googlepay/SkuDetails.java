/*
 * Keeps only the productId of one details JSON. Because it uses getString, a missing productId
 * throws JSONException, unlike the lenient opt parsing in Purchase.
 */
package com.tellarel.sdk.pay.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 返回的商品信息（getSkuDetails 的 DETAILS_LIST 中的一条 JSON）
 */
public class SkuDetails {
    private final String mSku;

    SkuDetails(String json) throws JSONException {
        mSku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
