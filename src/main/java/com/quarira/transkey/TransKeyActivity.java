package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The full-screen keypad, started for result with the mTK_ extras; done answers RESULT_OK with the
 * encrypted text, cancel answers 0.
 */
public class TransKeyActivity extends Activity implements KeypadView.Listener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent options = getIntent();
        setContentView(new KeypadView(this, options.getIntExtra("mTK_keypadType", 5), false, options, this));
    }

    @Override
    public void onInput(int length) {
    }

    @Override
    public void onDone(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(0);
        finish();
    }
}
