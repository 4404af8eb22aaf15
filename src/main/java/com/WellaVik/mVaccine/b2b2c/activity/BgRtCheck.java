package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells that the device is rooted, then ends the app.
 */
public final class BgRtCheck extends Activity {
    // shown over a check that found rooting with "rootingexitapp": the check ends with 1210
    static void show(Activity from) {
        from.startActivity(new Intent(from, BgRtCheck.class));
        from.setResult(1210);
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this)
                .setMessage("루팅된 단말입니다. 앱을 종료합니다.")
                .setCancelable(false)
                .setPositiveButton("확인", (dialog, which) -> finishAffinity())
                .show();
    }
}
