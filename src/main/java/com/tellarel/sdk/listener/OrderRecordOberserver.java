package com.tellarel.sdk.listener;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Forwards each content change to the IRecordChangeObserver given at construction.
 */
public class OrderRecordOberserver extends ContentObserver {
    
    private IRecordChangeObserver mOberserver;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public OrderRecordOberserver(Handler handler) {
        super(handler);
    }

    /**
     * The handler chosen here decides which thread receives recordChange.
     */
    public OrderRecordOberserver(Handler handler,IRecordChangeObserver observer) {
        super(handler);
        this.mOberserver = observer;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mOberserver.recordChange(selfChange);
    }
}
