package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;

public final class ResultSender {
    public static final String EXTRA_CODE = "code";

    // broadcasts the result code under the app's package name, where CodeReceiver listens
    public static void sendResult(Context context, int code) {
        Intent intent = new Intent(context.getPackageName());
        intent.putExtra(EXTRA_CODE, code);
        context.sendBroadcast(intent);
    }
}
