/*
 * Runs a one-shot device check when launched: onCreate turns the intent extras into flags and a
 * target bitmask, then starts ScanThread with this activity. runStage, endCheck and completeScan
 * touch the UI only by posting to the main-looper handler, so dialogs, setResult and finish run on
 * the main thread. runStage and endCheck read the volatile detected flags, which can change on
 * another thread. The result is 1000 when nothing is found, 1100 once a finding is acknowledged,
 * or 1210 when BgRtCheck ends the app for rooting.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.secureland.smartmedic.ScanEngine;
import com.secureland.smartmedic.VLog;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The startup check: ScanThread runs the engine over the targets that the extras choose; a clean
 * device ends with 1000, a finding is shown and ends otherwise.
 */
public final class BackgroundScanActivity extends Activity {
    static final String TAG = "BackgroundScan";
    static final ReentrantLock scanLock = new ReentrantLock();
    static DBManager vListManager;

    ScanEngine scanner;
    Integer scanTarget;
    final int defaultScanTarget = ScanEngine.TARGET_PACKAGES | ScanEngine.TARGET_ROOTING;
    Handler handler;

    boolean progressEnabled;
    boolean finishOnStart;
    boolean firstCheckEnabled;
    boolean secondCheckEnabled;
    boolean sendInfoEnabled;
    int deviceInfoOption;

    volatile boolean detected;
    volatile boolean firstDetected;
    volatile boolean secondDetected;

    private boolean showAppName;
    private boolean rootingExitApp;
    private boolean showToast;
    private boolean bgRooting;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared singleton: getInstance uses the name and version only on its first call, so every
        // screen works on the same table.
        vListManager = DBManager.getInstance(getApplicationContext(), "vlist.db", null, 1);

        Intent intent = getIntent();
        firstCheckEnabled = intent.getBooleanExtra("scan_package", true);
        secondCheckEnabled = intent.getBooleanExtra("scan_rooting", true);
        showAppName = intent.getBooleanExtra("showBlackAppName", false);
        // Global.bBackgroundScan is static, so this value is seen by the rest of the app until the
        // next launch sets it again.
        Global.bBackgroundScan = intent.getBooleanExtra("backgroundScan", false) ? 1 : 0;
        // A background scan never shows the progress UI: backgroundScan=true with
        // show_scan_ui=true still gives progressEnabled false.
        progressEnabled = Global.bBackgroundScan == 0 && intent.getBooleanExtra("show_scan_ui", true);
        rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
        showToast = intent.getBooleanExtra("show_toast", false);
        bgRooting = intent.getBooleanExtra("bg_rooting", false);

        // Both extras default to true, so a bare intent checks packages and rooting; with both
        // false the mask is 0 and scanTarget is left null.
        int target = (firstCheckEnabled ? ScanEngine.TARGET_PACKAGES : 0) | (secondCheckEnabled ? ScanEngine.TARGET_ROOTING : 0);
        scanTarget = target == 0 ? null : target;
        scanner = new ScanEngine(getApplicationContext());

        // Bound to the main looper so posts from the scan thread reach the UI thread; message 12
        // opens the progress dialog unless the activity is already closing.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 12 && !isFinishing()) {
                    progressDialog = ProgressDialog.show(BackgroundScanActivity.this, null, "검사 중입니다.");
                }
            }
        };

        // Started last, once the scanner, handler and all flags are set, because the thread works
        // through this activity.
        new ScanThread(this).start();
    }

    // 101, 102: the scan is over and a finding is recorded and shown; 103: the check has ended
    void runStage(int stage) {
        // Stage 103 only shows the completion toast when show_toast was set; it never looks at the
        // detection flags.
        if (stage == 103) {
            if (showToast)
                handler.post(() -> Global.ToastMessage(getApplicationContext(), 5));
            return;
        }
        // Nothing found: stages 101 and 102 do nothing more.
        if (!detected)
            return;

        // Each name is inserted with replace-on-conflict, so a package already in the list stays a
        // single row.
        for (String name : scanner.getFound())
            vListManager.addVList(name);
        // ScanThread clears the flags once this stage returns
        boolean rooting = secondDetected;
        // App names are appended only for a package finding with showBlackAppName; rooting alone
        // gives an empty suffix.
        String apps = firstDetected && showAppName ? "\n" + scanner.getDetail() : "";
        // showFinding later runs on the main thread with the values copied above.
        handler.post(() -> showFinding(rooting, apps));
    }

    // early: before the scan, true when nothing is to be checked; after it, true when nothing was found
    boolean endCheck(boolean early) {
        // E.g. scan_package=false and scan_rooting=false gives true before any scan runs.
        if (early)
            return !firstCheckEnabled && !secondCheckEnabled;
        return !detected;
    }

    void completeScan() {
        // Posted so the dismissal and finish run on the main thread; an activity already finishing
        // keeps whatever result it had.
        handler.post(() -> {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (!isFinishing()) {
                setResult(1000);
                finish();
            }
        });

        // With bg_rooting a RootingCheckThread keeps watching after this screen ends; it is kept
        // in CommonUtil so stopRootingCheckThread can stop it later. A failed start is only logged
        // and leaves the 1000 result in place.
        if (bgRooting) {
            try {
                CommonUtil.rootingCheckThread = new RootingCheckThread(getApplicationContext(), rootingExitApp);
                CommonUtil.rootingCheckThread.start();
            } catch (Exception e) {
                VLog.log(TAG, "rooting monitor: " + e);
            }
        }
    }

    private void showFinding(boolean rooting, String apps) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Any progress dialog is dismissed first; nothing is shown on a finishing activity.
        if (isFinishing())
            return;

        // Rooting with rootingexitapp hands over to BgRtCheck, which ends this check with 1210
        // instead of the alert below.
        if (rooting && rootingExitApp) {
            BgRtCheck.show(this);
            return;
        }

        // Not cancelable, so only the button closes it and the check ends with 1100; when both
        // kinds were found the rooting message is used, with any app names still appended.
        new AlertDialog.Builder(this)
                .setMessage((rooting ? "루팅된 단말입니다." : "악성 앱이 발견되었습니다.") + apps)
                .setCancelable(false)
                .setPositiveButton("확인", (dialog, which) -> {
                    setResult(1100);
                    finish();
                })
                .show();
    }
}
