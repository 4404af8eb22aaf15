package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * A button of a scan screen dialog: it closes the dialog, then ends the screen with its result
 * code or, without one, hands the handler its next message.
 */
abstract class ScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivityHandler handler;
    private final int resultCode;
    private final int nextMessage;

    ScanDialogListener(ScanActivityHandler handler, int resultCode, int nextMessage) {
        this.handler = handler;
        this.resultCode = resultCode;
        this.nextMessage = nextMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (resultCode != 0) {
            handler.activity.setResult(resultCode);
            handler.activity.finish();
        } else if (nextMessage != 0) {
            handler.sendEmptyMessage(nextMessage);
        }
    }
}
