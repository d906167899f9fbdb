package com.tellarel.sdk.pay.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * queryInventoryAsync 的结果：已拥有（未消耗）的购买和查询到的商品信息，按 sku 索引
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Null when the SKU was not asked for or Play does not know it.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Null when the SKU is not owned; only purchases whose signature verified are kept.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
