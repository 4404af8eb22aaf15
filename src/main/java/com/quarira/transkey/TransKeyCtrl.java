/*
 * Shows a KeypadView inside the FrameLayout given to init and acts as that keypad's listener. Each
 * change of input length goes to the Ex listener when one is set. Done and cancel remove the
 * keypad and go to the action listener: done with the result Intent, cancel with null. init must
 * come before showKeypad, which uses its container and options, and setReArrangeKeapad only
 * affects keypads shown after it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The keypad shown inside the page's container: each key is told to the Ex listener, done and
 * cancel to the action listener.
 */
public class TransKeyCtrl implements KeypadView.Listener {
    private final Context context;
    private Intent options;
    private FrameLayout container;
    private boolean rearrange;
    private ITransKeyActionListener listener;
    private ITransKeyActionListenerEx listenerEx;
    /**
     * Null whenever no keypad is showing; isShown, done, getInputLength and getCurrentKeypadHeight
     * all read it.
     */
    private KeypadView keypad;

    public TransKeyCtrl(Context context) {
        this.context = context;
    }

    public void init(Intent options, FrameLayout container, RelativeLayout balloon) {
        this.options = options;
        this.container = container;
    }

    public void setReArrangeKeapad(boolean rearrange) {
        this.rearrange = rearrange;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.listener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
        this.listenerEx = listenerEx;
    }

    public void showKeypad(int keypadType) {
        // Each call builds a new keypad and clears any earlier one from the container.
        keypad = new KeypadView(context, keypadType, rearrange, options, this);
        container.removeAllViews();
        container.addView(keypad);
        container.setVisibility(View.VISIBLE);
    }

    public int getCurrentKeypadHeight() {
        return keypad == null ? 0 : keypad.getHeight();
    }

    public void done() {
        if (keypad != null)
            keypad.done();
    }

    public boolean isShown() {
        return keypad != null;
    }

    public int getInputLength() {
        return keypad == null ? 0 : keypad.getInputLength();
    }

    private void hide() {
        container.removeAllViews();
        keypad = null;
    }

    @Override
    public void onInput(int length) {
        if (listenerEx != null)
            listenerEx.input(length);
    }

    @Override
    public void onDone(Intent result) {
        // hide runs first, so isShown is already false and getInputLength 0 when the listener is
        // called.
        hide();
        listener.done(result);
    }

    @Override
    public void onCancel() {
        hide();
        listener.cancel(null);
    }
}
