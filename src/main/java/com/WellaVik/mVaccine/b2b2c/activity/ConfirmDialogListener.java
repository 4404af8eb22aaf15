/*
 * Closes its dialog and sends message 97 without setting a result.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// confirmed: the scan result
final class ConfirmDialogListener extends ScanDialogListener {
    ConfirmDialogListener(ScanActivityHandler handler) {
        super(handler, 0, 97);
    }
}
