/*
 * Callback for the keypad's end: done or cancel, each with an Intent.
 */
package com.quarira.transkey;

import android.content.Intent;

public interface ITransKeyActionListener {
    void done(Intent intent);

    void cancel(Intent intent);
}
