/*
 * Runs the Runnable carried in each message's obj. Its single instance, created when the class
 * loads, binds to the Looper of the loading thread.
 */
package com.lanreza.eletube.utils;

import android.os.Handler;
import android.os.Message;

public final class MainThreadHandler extends Handler {
    private static MainThreadHandler instance;

    static {
        instance = new MainThreadHandler();
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A non-Runnable obj throws ClassCastException here.
        Runnable action = (Runnable) msg.obj;
        action.run();
    }
}
