/*
 * Closes its dialog and sends message 16 without ending the screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// the detected list, renewed
final class ResultDialogListener extends ScanDialogListener {
    ResultDialogListener(ScanActivityHandler handler) {
        super(handler, 0, 16);
    }
}
