package com.talravik.app.messenger.utils;

import android.util.Log;

/**
 * Log wrapper for the messenger classes, writing to the Android log.
 */
public class Logger {

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
