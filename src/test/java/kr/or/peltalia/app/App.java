package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the program from its start as the host would: SplashActivity, the startup check it starts,
 * its result, and MainActivity; the host's only part is starting each next activity.
 */
public final class App {
    static boolean verbose;

    static void say(String line) {
        if (verbose)
            System.out.println(line);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Follows the start as far as the startup check's answer; returns the started check. */
    public static BackgroundScanActivity check(SplashActivity splash) {
        ShadowActivity.IntentForResult scan = shadowOf(splash).getNextStartedActivityForResult();
        say("started: " + scan.intent.getComponent().getClassName());
        BackgroundScanActivity check = Robolectric.buildActivity(BackgroundScanActivity.class, scan.intent).setup().get();
        waitFor(check::isFinishing);
        say("startup check result: " + shadowOf(check).getResultCode());
        shadowOf(splash).receiveResult(scan.intent, shadowOf(check).getResultCode(), null);
        return check;
    }

    /** Starts the program with the launcher intent's extras and returns the MainActivity it opens. */
    public static MainActivity start(Intent launch) {
        say("started: " + SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        BackgroundScanActivity check = check(splash);
        assertEquals(1000, shadowOf(check).getResultCode());

        Intent next = shadowOf(splash).getNextStartedActivity();
        say("started: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        answer(main, false);
        say("WebView loads: " + shadowOf(web(main)).getLastLoadedUrl());
        return main;
    }

    /**
     * The user's answer to the permission request that `from` started: going on from the rationale,
     * then granting or refusing all that the system asks, then going on from the denied message.
     * When all was granted before, nothing is asked.
     */
    public static void answer(Activity from, boolean grant) {
        Intent ask = shadowOf(from).getNextStartedActivity();
        while (ask != null && !new ComponentName(from, TedPermissionActivity.class).equals(ask.getComponent()))
            ask = shadowOf(from).getNextStartedActivity(); // a system request that the caller made after
        if (ask == null)
            return;
        say("started: " + ask.getComponent().getClassName());
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        say("asks for: " + Arrays.toString(request.requestedPermissions) + (grant ? ", granted" : ", refused"));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (!grant)
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static MainActivity start() {
        return start(new Intent());
    }

    /** The top window of the page. */
    public static WebView web(Activity main) {
        FrameLayout content = main.findViewById(R.id.fl_main_content);
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The page follows a link; true when the app took it. */
    public static boolean link(MainActivity main, String url) {
        WebView web = web(main);
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return taken;
    }

    /** The page's `android` interface. */
    public static MainActivity.AndroidBridge android(MainActivity main) {
        return (MainActivity.AndroidBridge) shadowOf(web(main)).getJavascriptInterface("android");
    }

    /** What the app last told the page in JavaScript. */
    public static String told(MainActivity main) {
        return shadowOf(web(main)).getLastEvaluatedJavascript();
    }
}
