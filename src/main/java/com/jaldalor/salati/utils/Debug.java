package com.jaldalor.salati.utils;

import android.util.Log;

/**
 * Log lines that only show while debugging is on.
 */
public class Debug {

    public static boolean debug = true;

    public static void e(String tag, String message) {
        if (debug) {
            Log.e(tag, message);
        }
    }
}
