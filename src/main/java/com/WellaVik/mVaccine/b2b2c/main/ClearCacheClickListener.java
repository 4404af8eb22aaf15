/*
 * Click handler for the cache button: it has MainActivity delete the files in its data directory,
 * then restarts the app so the process starts again.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

/**************************************************************
 *	<p/>
 *	파일명 ClearCacheClickListener.java
 **************************************************************/

final class ClearCacheClickListener implements View.OnClickListener {

    final MainActivity activity;

    ClearCacheClickListener(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearCache();
        activity.restartApp();
    }
}
