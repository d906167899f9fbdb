/*
 * Integer result codes shared by callers: FAIL is 0 and SUCCEED is 1.
 */
package com.tellarel.sdk;

public class Code {

    public final static int FAIL = 0;
    public final static int SUCCEED = 1;
}
