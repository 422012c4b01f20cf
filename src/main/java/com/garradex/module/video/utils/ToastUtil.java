/*
 * Shows short and long toasts through a context stored once by init. init must be called first,
 * because every method passes that stored context to Toast.makeText.
 */
package com.garradex.module.video.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context context;

    public static void init(Context context) {
        ToastUtil.context = context;
    }

    public static void showShort(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
