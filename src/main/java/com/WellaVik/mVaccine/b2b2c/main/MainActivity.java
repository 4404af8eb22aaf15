/*
 * Entry screen that wires four buttons to scan, cache and version actions and registers two
 * broadcast receivers for its lifetime. onCreate looks up the layout and view ids by name through
 * getResourceId, turns on debug logging in Constants and Global, and registers ScanReceiver and
 * CodeReceiver. onDestroy unregisters them and cancels two notifications. Each scan button starts
 * ScanActivity or BackgroundScanActivity for a result under REQUEST_SCAN. onActivityResult closes
 * this screen only on result codes 1200 and 1210. The cache button deletes the app's data files
 * and restarts the process.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.secureland.smartmedic.VLog;
import com.secureland.smartmedic.core.Constants;

import java.io.File;

/**************************************************************
 *	<p/>
 *	파일명 MainActivity.java
 **************************************************************/

public final class MainActivity extends Activity {

    /**
     * onActivityResult acts only on results that come back with this request code.
     */
    public static final int REQUEST_SCAN = 777;
    /**
     * onDestroy cancels the notifications that carry this id and NOTIFICATION_ID_2.
     */
    private static final int NOTIFICATION_ID = 12345;
    private static final int NOTIFICATION_ID_2 = 123456;

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
     */
    BroadcastReceiver scanReceiver;
    BroadcastReceiver codeReceiver;

    /**
     * 액티비티를 다시 실행합니다.
     */
    final void restartApp() {
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // launch activity as its root. System.exit then ends this process, so in-memory static
        // state is dropped.
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = i.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        System.exit(0);
    }



    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource ids are resolved by type and name at run time; getIdentifier returns 0 when no
        // resource matches.
        this.setContentView(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));

        // 디버그 모드 설정
        Constants.debug = true;
        Global.debug = true;

        // Because the filter also sets a data scheme, only broadcasts whose intent data uses that
        // scheme match these actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        intentFilter.addAction(StringDecoder.decode(""));
        intentFilter.addAction(StringDecoder.decode(""));
        intentFilter.addAction(StringDecoder.decode(""));
        intentFilter.addDataScheme(StringDecoder.decode(""));


        scanReceiver = new ScanReceiver();
        registerReceiver(scanReceiver, intentFilter);

        IntentFilter codeIntentFilter = new IntentFilter();
        // The action is the package name plus a suffix, so it is specific to this app's package.
        codeIntentFilter.addAction(getPackageName() + StringDecoder.decode(""));

        codeReceiver = new CodeReceiver();
        registerReceiver(codeReceiver, codeIntentFilter);

        Button btn_clearcache = findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
        btn_clearcache.setOnClickListener(new ClearCacheClickListener(this));

        Button btn_scanfull = findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
        btn_scanfull.setOnClickListener(new ScanFullClickListener(this));

        Button btn_scanmini = findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
        btn_scanmini.setOnClickListener(new ScanMiniClickListener(this));


        Button btn_version = findViewById(getResourceId(StringDecoder.decode(""), StringDecoder.decode("")));
        btn_version.setOnClickListener(new VersionClickListener(this));

    }

    /**
     * Starts BackgroundScanActivity with 28 boolean options and waits for its result under
     * REQUEST_SCAN. ScanThread sets result 1000 there, which onActivityResult leaves without
     * action.
     */
    public void scan_mini() {
        Intent i = new Intent(this, BackgroundScanActivity.class);

        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), false);

        startActivityForResult(i, REQUEST_SCAN);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VLog.d(null, StringDecoder.decode("") + resultCode);
        if (requestCode == REQUEST_SCAN) {

            // Codes 1200 and 1210 also close this screen. 1230 only logs when Global.debug is set.
            // 1000, 1010, 1100 and any other code leave the screen as it is.
            switch (resultCode) {
                case 1200:
                case 1210:
                    finish();
                    break;
                case 1230:
                    if (Global.debug)
                        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    break;
                case 1000:
                    break;
                case 1010:
                    break;
                case 1100:
                    break;
            }

        }
    }


    /**
     * Starts the full ScanActivity with 14 boolean options; its result also comes back under
     * REQUEST_SCAN.
     */
    public void scan_full() {
        Intent i = new Intent(this, ScanActivity.class);

        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);
        i.putExtra(StringDecoder.decode(""), true);
        i.putExtra(StringDecoder.decode(""), false);

        startActivityForResult(i, REQUEST_SCAN);
    }

    /**
     * 버전 정보를 표시하는 Dialog를 생성합니다.
     */
    public void getVersion() {


        // Both values come from CommonUtil and are joined with labels into the dialog message; the
        // positive button closes the dialog through DismissListener.
        String localPatternVersion = CommonUtil.getLocalPatternVersion(this);
        String dualEngineDate = CommonUtil.getDualEngineDate(this);

        AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setPositiveButton(StringDecoder.decode(""), new DismissListener(this));

        dialog.setMessage(StringDecoder.decode("") + localPatternVersion + StringDecoder.decode("") + dualEngineDate);


        dialog.show();
    }

    /**
     * Works on the directory that contains the cache directory and deletes every entry in it
     * except the one whose name matches the decoded string. The matching entry takes the empty
     * branch and is kept. The cache button calls restartApp right after this, so the app restarts
     * without the deleted files.
     */
    final void clearCache() {

        final File cacheDir = getCacheDir();
        File s = new File(cacheDir.getParent());

        if (s.exists()) {

            String[] list = s.list();

            for (String sub_file : list) {

                if (sub_file.equals(StringDecoder.decode(""))) {
                } else {
                    // A false return from deleteRecursive is ignored, so one failed entry does not
                    // stop the loop from deleting the other entries.
                    deleteRecursive(new File(s, sub_file));
                }

            }
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both notification ids defined above are cancelled before the receivers from onCreate are
        // unregistered.
        final NotificationManager nm = (NotificationManager) getSystemService(StringDecoder.decode(""));
        nm.cancel(NOTIFICATION_ID);
        nm.cancel(NOTIFICATION_ID_2);

        Toast.makeText(MainActivity.this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        unregisterReceiver(scanReceiver);
        unregisterReceiver(codeReceiver);
        finish();
    }

    /**
     * 디렉토리를 삭제합니다.
     *
     * @param delFile 파일(또는 디렉토리)
     * @return 파일(또는 디렉토리) 삭제 성공 여부
     */
    private boolean deleteRecursive(File delFile) {

        // Depth-first: a directory's children are deleted before the directory itself, because
        // File.delete fails on a non-empty directory. Example: a holding file b and directory c
        // with file d deletes b, d, c and then a, in the order list() returns. The first child
        // that fails stops the walk and returns false, leaving its remaining siblings and the
        // parent in place.
        if (delFile != null && delFile.isDirectory()) {
            String[] chFileName = delFile.list();

            for (int i = 0; i < chFileName.length; i++) {
                File chFile = new File(delFile, chFileName[i]);

                if (!deleteRecursive(chFile)) {
                    return false;
                }
            }
        }

        return delFile.delete();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#getResources()
     */
    public int getResourceId(String typeName, String resId) {
        // Looks the name up under the given resource type in this app's own package.
        return getResources().getIdentifier(resId, typeName, getPackageName());
    }

}
