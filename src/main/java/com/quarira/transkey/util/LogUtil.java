/*
 * Writes a debug log line only while Global.debug is true.
 */
package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;

public final class LogUtil {
    public static void log(String tag, String message) {
        if (Global.debug)
            Log.d(tag, message);
    }
}
