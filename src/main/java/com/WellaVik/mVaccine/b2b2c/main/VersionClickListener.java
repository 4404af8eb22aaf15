/*
 * Click handler that forwards a tap to MainActivity.getVersion, which shows the local pattern
 * version and engine date in a dialog.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**************************************************************
 *	<p/>
 *	파일명 VersionClickListener.java
 **************************************************************/

final class VersionClickListener implements View.OnClickListener {

    final MainActivity activity;

    VersionClickListener(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getVersion();
    }
}
