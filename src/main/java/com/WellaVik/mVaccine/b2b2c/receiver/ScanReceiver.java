package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.secureland.smartmedic.VLog;

// told of packages added, replaced or removed while the sample screen is open
public final class ScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VLog.d(null, intent.getAction() + " " + intent.getDataString());
    }
}
