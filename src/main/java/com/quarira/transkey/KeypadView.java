/*
 * Builds a keypad view in code from the options intent: a label, a masked display, rows of ten key
 * buttons, then delete, cancel and done. Key presses append one byte per character to a
 * ByteArrayOutputStream, capped by mTK_maxLength, and each change redraws the asterisks and
 * reports the length to the Listener. done checks mTK_minLength, encrypts the bytes with a SEED
 * TransKeyCipher under the caller's key, and passes an Intent with the cipher data, length and key
 * to onDone; cancel goes straight to onCancel.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The secure keypad that the full view, the control view and the dialog show: keys of the number
 * (4) or alpha (5) type, the typed text shown masked, delete, cancel and done.
 */
final class KeypadView extends LinearLayout {
    /**
     * Any other type value gets the digits plus the lowercase letters.
     */
    static final int TYPE_NUMBER = 4;

    interface Listener {
        void onInput(int length);

        void onDone(Intent result);

        void onCancel();
    }

    private final Intent options;
    private final Listener listener;
    private final ByteArrayOutputStream typed = new ByteArrayOutputStream();
    private final TextView display;

    KeypadView(Context context, int keypadType, boolean rearrange, Intent options, Listener listener) {
        super(context);
        this.options = options;
        this.listener = listener;
        setOrientation(VERTICAL);

        TextView label = new TextView(context);
        label.setText(options.getStringExtra("mTK_label"));
        addView(label);
        display = new TextView(context);
        display.setHint(options.getStringExtra("mTK_setHint"));
        addView(display);

        List<String> keys = new ArrayList<>();
        // The number pad has 10 keys; the other has 36, which fill 4 rows.
        String chars = keypadType == TYPE_NUMBER ? "1234567890" : "1234567890qwertyuiopasdfghjklzxcvbnm";
        for (char c : chars.toCharArray())
            keys.add(String.valueOf(c));
        // With rearrange the key order is shuffled each time the view is built.
        if (rearrange)
            Collections.shuffle(keys);

        LinearLayout row = null;
        for (int i = 0; i < keys.size(); i++) {
            // A new row starts every ten keys: keys 0 to 9 go in the first row, 10 to 19 in the
            // second.
            if (i % 10 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            String key = keys.get(i);
            // key is a fresh variable on each pass, so each button types its own character.
            row.addView(button(key, () -> type(key)));
        }
        LinearLayout controls = new LinearLayout(context);
        controls.addView(button("삭제", this::delete));
        // Cancel skips the length check and sends no result intent.
        controls.addView(button("취소", listener::onCancel));
        controls.addView(button("완료", this::done));
        addView(controls);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    int getInputLength() {
        // Bytes equal characters here, since each key is one ASCII character.
        return typed.size();
    }

    private void type(String key) {
        // Default maximum 16: the 17th key press only shows mTK_maxLengthMessage and is dropped.
        if (typed.size() >= options.getIntExtra("mTK_maxLength", 16)) {
            toast("mTK_maxLengthMessage");
            return;
        }
        // Writes the character's low byte; every key here is ASCII, so nothing is lost.
        typed.write(key.charAt(0));
        changed();
    }

    private void delete() {
        byte[] bytes = typed.toByteArray();
        if (bytes.length == 0)
            return;
        // The stream cannot drop its last byte, so it is reset and refilled with all but the last;
        // "123" becomes "12".
        typed.reset();
        typed.write(bytes, 0, bytes.length - 1);
        changed();
    }

    private void changed() {
        // Only asterisks are shown, one per typed character.
        display.setText("*".repeat(typed.size()));
        listener.onInput(typed.size());
    }

    // the typed text, encrypted under mTK_secureKey, in the extras that the app reads
    void done() {
        // Default minimum 0, so an empty input passes unless mTK_minLength is set.
        if (typed.size() < options.getIntExtra("mTK_minLength", 0)) {
            toast("mTK_minLengthMessage");
            return;
        }
        byte[] secureKey = options.getByteArrayExtra("mTK_secureKey");
        Intent result = new Intent();
        try {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.setSecureKey(secureKey);
            // If the cipher throws, the result carries mTK_errorMessage instead of cipher data,
            // but length and key are still set and onDone is still called.
            result.putExtra("mTK_cipherDataEx", cipher.getEncryptCipherDataExWithPadding(typed.toByteArray()));
        } catch (Exception e) {
            result.putExtra("mTK_errorMessage", String.valueOf(e.getMessage()));
        }
        result.putExtra("mTK_dataLength", typed.size());
        // The key is handed back as it came, null when the extra was missing.
        result.putExtra("mTK_secureKey", secureKey);
        listener.onDone(result);
    }

    private void toast(String messageExtra) {
        String message = options.getStringExtra(messageExtra);
        // No toast when the message extra is missing.
        if (message != null)
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
