/*
 * Receives a change notice with its selfChange flag, as forwarded by OrderRecordOberserver.
 */
package com.tellarel.sdk.listener;

public interface IRecordChangeObserver {
    void recordChange(boolean selfChange);
}
