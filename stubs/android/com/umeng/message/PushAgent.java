// Stand-in for Umeng's push service (com.umeng.message.PushAgent). The served push AAR connects to a
// fixed public address at start, which no run here may do; push is a messaging service, not rebuilt.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "push stand-in: app start recorded, no push connection");
    }
}
