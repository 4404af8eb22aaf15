/*
 * Builds the scan screen in code, then runs ScanEngine on a worker thread over the targets chosen
 * by scan_package and scan_rooting. The engine's progress callback stores the current name and
 * counts in volatile fields and messages the handler. When the engine is done, the worker stores
 * the result count and extras, rewrites the shared vList with the found packages, and sends 1 and
 * 11, then either 97 or, for rooting with rootingexitapp, hands over to BgRtCheck. Most fields
 * exist for the handler and dialog listeners to read and set.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.secureland.smartmedic.ScanEngine;

import java.util.ArrayList;

/**
 * The full scan screen: the engine goes through the installed packages, ScanActivityHandler shows
 * each step and ends the screen with its result code.
 */
public final class ScanActivity extends Activity {
    static final String TAG = "ScanActivity";
    static DBManager vListManager;

    ScanEngine scanInfo;
    Handler handler;
    ProgressDialog progressDialog;

    Button actionButton;
    boolean buttonLocked;
    TextView currentItemText;
    TextView scannedCountText;
    TextView summaryText;
    TextView resultText;

    volatile String currentItemName;
    volatile int scannedCount;
    /**
     * Starts at 1 so progressMaxTerm sets a maximum of 1, not 0, before the first progress
     * callback.
     */
    volatile int totalCount = 1;
    int resultCount;
    String resultExtra = "";
    boolean showExtra;
    String summary = "";
    String detail = "";
    String extra = "";
    long startTime;

    boolean promptEnabled;
    boolean promptShown;
    boolean countdownEnabled;
    boolean countdownCancelled;
    Dialog countdownDialog;
    TextView countdownText;
    Button countdownButton;
    int countdownTicks;

    ArrayList vList;
    int listMode;
    boolean hasDetailMessage;
    String detailMessage = "";
    boolean reportEnabled;
    String reportTarget;

    private boolean rootingExitApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vListManager = DBManager.getInstance(getApplicationContext(), "vlist.db", null, 1);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        currentItemText = new TextView(this);
        scannedCountText = new TextView(this);
        summaryText = new TextView(this);
        resultText = new TextView(this);
        actionButton = new Button(this);
        actionButton.setText("중지");
        actionButton.setEnabled(false);
        // The stop button ends the screen with 1100; it starts disabled.
        actionButton.setOnClickListener(v -> {
            setResult(1100);
            finish();
        });
        layout.addView(currentItemText);
        layout.addView(scannedCountText);
        layout.addView(summaryText);
        layout.addView(resultText);
        layout.addView(actionButton);
        setContentView(layout);

        Intent intent = getIntent();
        // Both extras default to true, so a bare intent scans packages and rooting.
        int target = (intent.getBooleanExtra("scan_package", true) ? ScanEngine.TARGET_PACKAGES : 0)
                | (intent.getBooleanExtra("scan_rooting", true) ? ScanEngine.TARGET_ROOTING : 0);
        rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);

        handler = new ScanActivityHandler(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        scanInfo = new ScanEngine(getApplicationContext());
        // May be called off the main thread; the fields are volatile so the handler reads the
        // latest values.
        scanInfo.setProgress((name, scanned, total) -> {
            currentItemName = name;
            scannedCount = scanned;
            totalCount = total;
            Bundle progress = new Bundle();
            progress.putInt(StringTable.get(""), scanned);
            handler.sendMessage(handler.obtainMessage(1, progress));
            handler.sendEmptyMessage(1);
        });

        // Recorded just before the worker starts, so the elapsed time covers the whole scan.
        startTime = System.currentTimeMillis();
        new Thread(() -> {
            // start, stop and collectResults run in this order, and the results are read only
            // after collectResults.
            scanInfo.start(target);
            scanInfo.stop();
            scanInfo.collectResults();
            resultCount = scanInfo.getFound().size();
            resultExtra = scanInfo.getExtra();
            // showExtra is set when the second check did not pass.
            showExtra = !scanInfo.isSecondCheckPassed();

            // The table is emptied first so it holds only this scan's findings; a package found
            // last time but not now drops out.
            vListManager.deleteVList();
            for (String name : scanInfo.getFound())
                vListManager.addVList(name);

            // All these messages come from this one thread in order, so the handler gets the final
            // 1, then 11, before 97.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(11);
            // When the second check failed and rootingexitapp is set, BgRtCheck ends this screen
            // with 1210 and 97 is not sent.
            if (!scanInfo.isSecondCheckPassed() && rootingExitApp)
                handler.post(() -> BgRtCheck.show(this));
            else
                handler.sendEmptyMessage(97);
        }).start();
    }

    // the progress runs up to the number of items to scan
    void progressMaxTerm() {
        // Uses the total from the last progress callback, or 1 before any.
        progressDialog.setMax(totalCount);
    }

    // the detected apps go to the result log, which answers in this screen's place
    void showVList(int mode) {
        // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's caller to ResultLogActivity, so the
        // code that activity sets reaches the caller; this screen then finishes and leaves the
        // stack.
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    public int getResourceId(String type, String name) {
        // getIdentifier gives 0 when this app has no resource of that name and type.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
