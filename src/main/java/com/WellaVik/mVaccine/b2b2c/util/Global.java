package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

public final class Global {
    public static boolean debug = false;

    // 1 while the check runs as a background scan (the "backgroundScan" extra), else 0
    public static int bBackgroundScan = 0;

    public static boolean useBroadcast = false;

    // 5: scan finished
    public static void ToastMessage(Context context, int code) {
        String message = code == 5 ? "검사가 완료되었습니다." : "검사 알림 (" + code + ")";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
