/*
 * Activity lifecycle callbacks that apply two measures to each activity. On creation they
 * optionally set FLAG_SECURE on its window. On each resume from API 18 they ask ManagerController
 * for detection hits and pass any hits to the listener as one string. The other callbacks do
 * nothing.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.secureland.smartmedic.ManagerController;

import java.util.Set;

final class SecureActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final boolean secureFlag;
    final ManagerController.CkRmActivityListener listener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // set secure flag
        if (secureFlag) {
            // FLAG_SECURE blocks screenshots and keeps the window's content off non-secure
            // displays.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // An empty set means nothing was found; a non-empty set is reported through
            // Set.toString, such as [a, b], together with the resumed activity.
            Set<String> rmHits = ManagerController.CheckRmControl(activity);
            if (rmHits.size() > 0) {
                listener.onDetected(rmHits.toString(), activity);
            }
        }
    }

    SecureActivityCallbacks(boolean secureFlag, ManagerController.CkRmActivityListener listener) {
        this.secureFlag = secureFlag;
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
