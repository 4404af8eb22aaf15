package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

// the close button: leaves as the back key does
final class SecondButtonClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    SecondButtonClickListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
