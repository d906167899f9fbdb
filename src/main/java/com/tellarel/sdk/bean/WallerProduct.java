/*
 * Immutable record of one wallet-pay order holding the product id, order number and order info
 * given to the constructor, with toString labelling the product id as productId for logs.
 */
package com.tellarel.sdk.bean;

/**
 * 钱包支付的订单，orderNo为"sdk"加本地订单id
 */
public class WallerProduct {

    private String wallerProductId;
    private String orderNo;
    private String orderInfo;

    public WallerProduct(String wallerProductId, String orderNo, String orderInfo) {
        this.wallerProductId = wallerProductId;
        this.orderNo = orderNo;
        this.orderInfo = orderInfo;
    }

    public String getWallerProductId() {
        return wallerProductId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    @Override
    public String toString() {
        return "WallerProduct{productId=" + wallerProductId + ", orderNo=" + orderNo + ", orderInfo=" + orderInfo + "}";
    }
}
