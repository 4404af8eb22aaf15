package com.WellaVik.mVaccine.b2b2c.activity;

// after the details, the scan result
final class DetailDialogListener extends ScanDialogListener {
    DetailDialogListener(ScanActivityHandler handler) {
        super(handler, 0, 97);
    }
}
