/*
 * Upload outcome: the response on success, a message on failure, or exception text on error.
 */
package com.tellarel.sdk.listener;

public interface UploadListener {
    void onSuccess(String response);

    void onFailure(String errorMsg);

    void onError(String exception);
}
