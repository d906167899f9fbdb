/*
 * Receives one of three payment outcomes, success, cancel or failure, with no data.
 */
package com.tellarel.sdk.listener;

public interface CheckPayStateListener {
	public abstract void paySuccess();

	public abstract void payCancel();

	public abstract void payFail();
}
