/*
 * Writes info and error lines to logcat under one shared tag.
 */
package com.allalin.twixlreader.shared.core;

import android.util.Log;

public final class TWXLogger {

    private static final String TAG = "TWXReader";

    private TWXLogger() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Exception e) {
        // String.valueOf logs "null" when the exception has no message.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
