/*
 * Two-way request callback passing a text string on success or on failure.
 */
package com.tellarel.sdk.listener;

public interface HttpListener {
	public void succeed(String mTxt);
	
	public void fail(String mTxt);
}
