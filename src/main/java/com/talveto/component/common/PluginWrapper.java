package com.talveto.component.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context and runs plugin work on the main thread.
 */
public class PluginWrapper {
    private static Context sContext;
    private static Handler sMainHandler;

    public static void init(Context context) {
        sContext = context;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the task to the main thread's queue; it runs after the current main thread work.
     */
    public static void runOnMainThread(Runnable task) {
        sMainHandler.post(task);
    }
}
