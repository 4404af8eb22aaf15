/*
 * Click handler that forwards a tap to MainActivity.scan_mini, which starts BackgroundScanActivity
 * and waits for its result under REQUEST_SCAN.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**************************************************************
 *	<p/>
 *	파일명 ScanMiniClickListener.java
 **************************************************************/

final class ScanMiniClickListener implements View.OnClickListener {

    final MainActivity activity;

    ScanMiniClickListener(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scan_mini();
    }
}
