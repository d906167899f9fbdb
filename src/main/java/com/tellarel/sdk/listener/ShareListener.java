/*
 * Three-way result: a success message, failure error text, or cancel.
 */
package com.tellarel.sdk.listener;

//分享返回
public interface ShareListener {
    public void onSuccess(String msg);

    public void onFailure(String err);

    public void onCancel();
}
