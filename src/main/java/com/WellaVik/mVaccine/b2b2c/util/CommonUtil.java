/*
 * Static helpers and process-wide state for the scan screens: run flags, the rooting monitor
 * thread, lifecycle registration, device-info logging and engine version lookups.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.secureland.smartmedic.ManagerController;
import com.secureland.smartmedic.ScanEngine;
import com.secureland.smartmedic.VLog;

public final class CommonUtil {
    public static boolean isRun = false;
    public static boolean isRunFromBackgroundScanActivity = false;

    // the rooting monitor while it runs
    public static RootingCheckThread rootingCheckThread;

    public static void registerCkRmOnResume(Application application, boolean secureFlag,
                                            ManagerController.CkRmActivityListener listener) {
        // Each call registers one more SecureActivityCallbacks, which then hears about every
        // activity of the application.
        application.registerActivityLifecycleCallbacks(new SecureActivityCallbacks(secureFlag, listener));
    }

    public static void sendDeviceInfo(Context context, int option) {
        // Only logs manufacturer, model, SDK level and the option, joined by spaces.
        VLog.log(KeyTable.decode(""), Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + option);
    }

    // "1" when an su binary is found, else "0"
    public static String getRootingCheckResult(Context context, boolean isEnforce, String[] pkgName) {
        return ScanEngine.isRooted() ? "1" : "0";
    }

    /**
     * The field is set to null after pause and stopTimer, so a later call does nothing until a new
     * monitor is stored.
     */
    public static synchronized void stopRootingCheckThread() {
        if (rootingCheckThread != null) {
            rootingCheckThread.pause();
            rootingCheckThread.stopTimer();
            rootingCheckThread = null;
        }
    }

    public static String getLocalPatternVersion(Context context) {
        return ScanEngine.PATTERN_VERSION;
    }

    public static String getDualEngineDate(Context context) {
        return ScanEngine.ENGINE_DATE;
    }
}
