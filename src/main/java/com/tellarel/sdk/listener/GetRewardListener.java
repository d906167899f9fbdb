/*
 * Reward result callback: a data string on success, a message on failure, or cancel.
 */
package com.tellarel.sdk.listener;

public interface GetRewardListener {
    public void onSuccess(String data);

    public void onFailure(String message);

    public void onCancel();
}
