package com.WellaVik.mVaccine.b2b2c.activity;

// the warning ends the scan screen
final class WarningDialogListener extends ScanDialogListener {
    WarningDialogListener(ScanActivityHandler handler) {
        super(handler, 1210, 0);
    }
}
