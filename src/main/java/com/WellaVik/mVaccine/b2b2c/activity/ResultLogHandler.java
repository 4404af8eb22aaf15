/*
 * Routes messages to its ResultLogActivity on the looper it was created on: 21 runs the result
 * notification, 20 finishes the activity, and any other code is ignored.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

// 21: the result notification; 20: the delayed stop after the start notification
final class ResultLogHandler extends Handler {
    final ResultLogActivity activity;

    ResultLogHandler(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 21)
            activity.runResultLogNotification();
        else if (msg.what == 20)
            activity.finish();
    }
}
