// Stand-in for the scan engine's log (com.secureland.smartmedic, outside code not served here).
package com.secureland.smartmedic;

import android.util.Log;

import com.secureland.smartmedic.core.Constants;

public class VLog {
    public static void d(String tag, String message) {
        if (Constants.debug)
            Log.d(tag == null ? "smartmedic" : tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag == null ? "smartmedic" : tag, message);
    }
}
