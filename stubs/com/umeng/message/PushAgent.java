/*
 * Stand-in for the Umeng push agent com.umeng.message.PushAgent, a library no registry serves here.
 * Only the members the app calls, written from its callers: it registers nothing and logs what it
 * is given.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart " + context.getPackageName());
    }
}
