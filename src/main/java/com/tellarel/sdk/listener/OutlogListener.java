/*
 * Callback that receives a single int code through outlogListener.
 */
package com.tellarel.sdk.listener;

public interface OutlogListener {
	public void outlogListener(int code);
}
