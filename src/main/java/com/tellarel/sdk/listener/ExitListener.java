/*
 * Callback that receives an int exit state through ExitListener.
 */
package com.tellarel.sdk.listener;

public interface ExitListener {
	void ExitListener(int exitstate);
}
