/*
 * A timer task that, when fired, logs in debug builds and stops the rooting-check thread through
 * CommonUtil; RootingCheckThread schedules it once the app has left the foreground.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.util.Log;

import com.common.text.codec.StringDecoder;

import java.util.TimerTask;

final class RootingCheckTask extends TimerTask {

    final RootingCheckThread thread;
    RootingCheckTask(RootingCheckThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            if (Global.debug)
                Log.d(KeyTable.decode(""),
                		StringDecoder.decode(""));

            CommonUtil.stopRootingCheckThread();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
