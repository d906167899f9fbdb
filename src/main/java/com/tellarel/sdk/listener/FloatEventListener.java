/*
 * Callback that receives a single int event code through eventCode.
 */
package com.tellarel.sdk.listener;

public interface FloatEventListener {
	public abstract void eventCode(int code);
}
