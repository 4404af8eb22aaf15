package com.WellaVik.mVaccine.b2b2c.activity;

// the notice is only read
final class NoticeDialogListener extends ScanDialogListener {
    NoticeDialogListener(ScanActivityHandler handler) {
        super(handler, 0, 0);
    }
}
