/*
 * Logs each result code broadcast it receives, or 0 when the intent carries no code extra.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.util.ResultSender;
import com.secureland.smartmedic.VLog;

// told of the result codes that ResultSender broadcasts
final class CodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs; nothing is stored and nothing is returned to the sender.
        VLog.d(null, "result " + intent.getIntExtra(ResultSender.EXTRA_CODE, 0));
    }
}
