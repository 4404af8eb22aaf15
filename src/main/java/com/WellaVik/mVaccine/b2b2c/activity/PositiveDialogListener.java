package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// yes to the cure question: asks to remove the detected apps
final class PositiveDialogListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    PositiveDialogListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.cureApp();
    }
}
