/*
 * Static wrappers that write to Android's log at verbose, info, debug and error levels; the
 * one-argument form uses a fixed default tag.
 */
package app.ui;

import android.util.Log;

/**
 * Writes to Android's log.
 */
public class Logger {
    private static final String TAG = "App";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so a message is always passed
        // on.
        Log.v(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
