/*
 * Dialog button handler that only dismisses the dialog it is attached to; MainActivity uses it as
 * the positive button of the version dialog.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.DialogInterface;

/**************************************************************
 *	<p/>
 *	파일명 DismissListener.java
 **************************************************************/

final class DismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DismissListener(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
