/*
 * Fetches the Google advertising id by binding to the Google Play services identifier service on a
 * daemon thread, then caches the string in a static field. getGaidStr returns whatever is cached
 * and starts a query when the cache is empty and no query is running. So the first call returns
 * "", and later calls return the id once the thread has stored it. query binds, waits up to ten
 * seconds for the binder that the connection callback hands over through a one-slot queue, makes
 * one raw binder transaction, and unbinds. A failed query leaves the cache empty, so the next call
 * tries again.
 */
package com.tellarel.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Google广告id：在后台线程向Google Play服务查询后缓存，查到之前为""
 */
public class GaidTool {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Holds "" until a query stores a reply; volatile so callers on other threads see the value
     * written by the query thread.
     */
    private static volatile String sGaid = "";
    /**
     * Stops a second query thread from starting while one runs; the thread clears it after query
     * returns, so an empty cache leads to a fresh attempt.
     */
    private static volatile boolean sQuerying;

    public static String getGaidStr(Context context) {
        if (sGaid.isEmpty() && !sQuerying && context != null) {
            sQuerying = true;
            // Binding uses the application context, so the thread keeps no reference to the
            // context that was passed in.
            final Context appContext = context.getApplicationContext();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    query(appContext);
                    sQuerying = false;
                }
            }, "gaid");
            // Daemon, so a pending query, which can block up to ten seconds, does not hold up JVM
            // exit.
            thread.setDaemon(true);
            thread.start();
        }
        return sGaid;
    }

    private static void query(Context context) {
        // Capacity 1 carries the binder from the connection callback to this thread; offer drops
        // any extra callback instead of blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // Blocks until the service connects or ten seconds pass; on a timeout this returns
                // null, so the transaction is skipped and the code goes straight to unbinding.
                IBinder binder = binders.poll(10, TimeUnit.SECONDS);
                if (binder != null) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The interface token must come first and must match the descriptor the
                        // remote service checks.
                        data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                        binder.transact(1, data, reply, 0);
                        // Rethrows an exception sent back by the remote side; the outer catch logs
                        // it and the cache stays as it was.
                        reply.readException();
                        String id = reply.readString();
                        // A null id is stored as "", so a later getGaidStr call queries again.
                        sGaid = id == null ? "" : id;
                    } finally {
                        // Recycled in finally so both pooled parcels go back even when transact or
                        // a read throws.
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
            context.unbindService(connection);
        } catch (Exception e) {
            // Any failure only logs; sGaid keeps its previous value.
            LogUtil.log("GaidTool", "获取gaid失败: " + e.getMessage());
        }
    }
}
