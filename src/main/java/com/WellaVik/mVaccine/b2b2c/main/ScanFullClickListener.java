/*
 * Click handler that forwards a tap to MainActivity.scan_full, which starts ScanActivity and waits
 * for its result under REQUEST_SCAN.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**************************************************************
 *	<p/>
 *	파일명 ScanFullClickListener.java
 **************************************************************/

final class ScanFullClickListener implements View.OnClickListener {

    final MainActivity activity;

    ScanFullClickListener(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scan_full();
    }
}
