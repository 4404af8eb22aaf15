package com.WellaVik.mVaccine.b2b2c.activity;

// cancelled: the scan screen ends
final class CancelDialogListener extends ScanDialogListener {
    CancelDialogListener(ScanActivityHandler handler) {
        super(handler, 1100, 0);
    }
}
