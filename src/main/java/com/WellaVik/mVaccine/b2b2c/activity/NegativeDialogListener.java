package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// no to the cure question: the result log closes with the apps left in place
final class NegativeDialogListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    NegativeDialogListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(1100);
        activity.finish();
    }
}
