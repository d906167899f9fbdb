/*
 * Chooses whether callbacks receive a reply's data field or its whole body.
 */
package com.tellarel.sdk.constant;

/**
 * PARSE_DATA交回应答的data，PARSE_RESULT交回整个应答
 */
public enum ParseDegreeEnum {
    PARSE_DATA,
    PARSE_RESULT
}
