/*
 * Receives a switch state on success, a failure notice, or a getOpenCp call.
 */
package com.tellarel.sdk.listener;

public interface ZOOMEYGetSwitchListener {
    public void getOpenCp();

    public void getSwitchSuccess(boolean Switchstate);

    public void getSwitchFailed();
}
