package com.WellaVik.mVaccine.b2b2c.activity;

// the information is only read
final class InfoDialogListener extends ScanDialogListener {
    InfoDialogListener(ScanActivityHandler handler) {
        super(handler, 0, 0);
    }
}
