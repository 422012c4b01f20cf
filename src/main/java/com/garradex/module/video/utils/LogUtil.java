/*
 * Sends debug and error messages under one shared tag; String.valueOf turns a null message into
 * "null".
 */
package com.garradex.module.video.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GarradexVideo";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
