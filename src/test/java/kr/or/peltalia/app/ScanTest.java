/*
 * Checks the start-up security scans. SplashActivity starts a BackgroundScanActivity for result,
 * which ends with 1100 when a flagged package is installed and 1210 when an su binary is found.
 * Splash's full scan runs ScanActivity and ends with 1000 on a clean device, after which Splash
 * opens MainActivity. MainActivity reports a remote-control package when it starts. One test swaps
 * the static suPaths, and restore puts back the value captured when the test instance was built.
 */
package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.secureland.smartmedic.ScanEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * JUnit builds a new instance for each test, so this captures the paths before that test
     * changes them.
     */
    final String[] suPaths = ScanEngine.suPaths;

    @After
    public void restore() {
        ScanEngine.suPaths = suPaths;
    }

    static void install(String name) {
        // Only the package name is set, which is all the scans here are expected to read.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static AlertDialog waitForDialog() {
        // Scans report through dialogs posted asynchronously, so this polls until one appears.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void maliciousPackageStopsTheStartWithItsName() {
        install("org.simplelocker.ransom");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(splash).getNextStartedActivityForResult();
        BackgroundScanActivity check = Robolectric.buildActivity(BackgroundScanActivity.class, scan.intent).setup().get();

        AlertDialog finding = waitForDialog();
        // The message names the found package on its second line.
        assertEquals("악성 앱이 발견되었습니다.\norg.simplelocker.ransom", shadowOf(finding).getMessage());
        finding.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(1100, shadowOf(check).getResultCode());
        // Clears earlier starts, so the null check only sees what the 1100 result starts.
        shadowOf(splash).clearNextStartedActivities();
        splash.onActivityResult(SplashActivity.REQUEST_CODE, 1100, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void suBinaryShowsTheRootingNoticeThatEndsTheApp() throws Exception {
        // An empty temporary file at the only listed path stands in for an su binary; the test
        // expects its mere presence to count as rooting.
        File su = Files.createTempFile("su", "").toFile();
        ScanEngine.suPaths = new String[]{su.getPath()};
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(splash).getNextStartedActivityForResult();
        BackgroundScanActivity check = Robolectric.buildActivity(BackgroundScanActivity.class, scan.intent).setup().get();
        // The scan runs asynchronously, so this polls until the activity finishes.
        App.waitFor(check::isFinishing);
        assertEquals(1210, shadowOf(check).getResultCode());

        Intent notice = shadowOf(check).getNextStartedActivity();
        assertEquals(BgRtCheck.class.getName(), notice.getComponent().getClassName());
        BgRtCheck rooted = Robolectric.buildActivity(BgRtCheck.class, notice).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("루팅된 단말입니다. 앱을 종료합니다.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(rooted.isFinishing());
    }

    @Test
    public void remoteControlAppIsReportedOnResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App.start();
        // Without the package installed, a start shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        install("com.anydesk.anydeskandroid");
        MainActivity main = App.start();
        AlertDialog remote = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remote Detected! [com.anydesk.anydeskandroid]", shadowOf(remote).getMessage());
        remote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScanOnACleanDeviceEndsWith1000() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Discards the background scan that Splash starts on its own, so the next start read is
        // the one full() makes.
        shadowOf(splash).getNextStartedActivityForResult();
        splash.full();
        ShadowActivity.IntentForResult scan = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        App.waitFor(screen::isFinishing);
        assertEquals(1000, shadowOf(screen).getResultCode());
        splash.onActivityResult(scan.requestCode, 1000, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
