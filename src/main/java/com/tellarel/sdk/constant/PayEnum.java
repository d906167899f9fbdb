/*
 * Maps the integer pay status in the wallet order table to a constant and back.
 */
package com.tellarel.sdk.constant;

/**
 * 钱包订单表中的支付状态
 */
public enum PayEnum {
    PREPARE(0),
    SUCCESS(1),
    FAIL(2),
    CANCEL(3),
    PAYING(4);

    private final int value;

    PayEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值视为仍在支付中
     */
    public static PayEnum parseByValue(int value) {
        // Linear scan; for example 2 gives FAIL, while 9 or -1 falls through to PAYING.
        for (PayEnum payEnum : values()) {
            if (payEnum.value == value) {
                return payEnum;
            }
        }
        return PAYING;
    }
}
