package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

// stops the countdown that would close the scan screen
final class CountdownButtonListener implements View.OnClickListener {
    final ScanActivityHandler handler;

    CountdownButtonListener(ScanActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.countdownCancelled = true;
        handler.activity.countdownDialog.dismiss();
    }
}
