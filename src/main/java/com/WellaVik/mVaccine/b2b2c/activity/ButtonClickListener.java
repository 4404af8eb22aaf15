package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

// the cure button: asks to remove the detected apps
final class ButtonClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    ButtonClickListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cureApp();
    }
}
