/*
 * Shows a KeypadView in a new Dialog, built with the options given to init. Done, with its result
 * Intent, and cancel, with null, close the dialog and go to the action listener.
 */
package com.quarira.transkey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * The keypad in a dialog: done and cancel close it and go to the action listener.
 */
public class TransKeyDialog implements KeypadView.Listener {
    private final Context context;
    private Intent options;
    private ITransKeyActionListener listener;
    private Dialog dialog;

    public TransKeyDialog(Context context) {
        this.context = context;
    }

    public void init(Intent options) {
        this.options = options;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.listener = listener;
    }

    public void showKeypad(int keypadType, int index) {
        dialog = new Dialog(context);
        // Back and outside taps can't close it, so it closes only through the keypad's done or
        // cancel.
        dialog.setCancelable(false);
        dialog.setContentView(new KeypadView(context, keypadType, false, options, this));
        dialog.show();
    }

    @Override
    public void onInput(int length) {
    }

    @Override
    public void onDone(Intent result) {
        // The dialog is gone before the listener runs.
        dialog.dismiss();
        listener.done(result);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        listener.cancel(null);
    }
}
