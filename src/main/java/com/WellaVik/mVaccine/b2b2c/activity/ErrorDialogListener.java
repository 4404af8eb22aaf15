package com.WellaVik.mVaccine.b2b2c.activity;

// the error dialog ends the scan screen
final class ErrorDialogListener extends ScanDialogListener {
    ErrorDialogListener(ScanActivityHandler handler) {
        super(handler, 1100, 0);
    }
}
