/*
 * Reports a dialog's result as one flag telling whether it was confirmed.
 */
package com.tellarel.sdk.listener;

public interface DialogBackListener {
    void back(boolean confirmed);
}
