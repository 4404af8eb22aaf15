package com.WellaVik.mVaccine.b2b2c.activity;

// the closing dialog ends the scan screen clean
final class ClosingDialogListener extends ScanDialogListener {
    ClosingDialogListener(ScanActivityHandler handler) {
        super(handler, 1000, 0);
    }
}
