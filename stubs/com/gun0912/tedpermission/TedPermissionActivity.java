// Stand-in for TedPermission 2.x's own activity: shows the rationale when one was set, asks the
// system for the permissions not granted, then tells the caller's listener what the user answered
// (the denied message first when one was set).
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale_message";
    static final String EXTRA_DENIED = "denied_message";
    private static final int REQUEST_PERMISSIONS = 10;

    static PermissionListener listener;

    private ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale == null)
            request();
        else
            new AlertDialog.Builder(this).setMessage(rationale).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request()).show();
    }

    private void request() {
        requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        List<String> denied = new ArrayList<>(permissions);
        for (int i = 0; i < grantResults.length; i++)
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                denied.remove(asked[i]);
        String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED);
        // The denied message gets only an OK button in this stub, while TedPermission's own dialog
        // also offers a button that opens the app's settings.
        if (denied.isEmpty())
            finish(() -> listener.onPermissionGranted());
        else if (deniedMessage == null)
            finish(() -> listener.onPermissionDenied(denied));
        else
            new AlertDialog.Builder(this).setMessage(deniedMessage).setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> finish(() -> listener.onPermissionDenied(denied))).show();
    }

    private void finish(Runnable answer) {
        finish();
        answer.run();
    }
}
