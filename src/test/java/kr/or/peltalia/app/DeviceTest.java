package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The page names this beacon by its last twelve hex digits, 00000000A1B2, in the beacon
     * parameter.
     */
    static final String BEACON = "2F234454-CF6D-4A0F-ADF2-00000000A1B2";

    @Before
    public void grant() {
        // Granted before each test, so the scans and location fixes start with location access
        // already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void providers(boolean on) {
        // GPS and network are switched together, so on and off mean location as a whole.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    // a fix some seconds after the last, so that no provider holds it back
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both wall time and elapsed realtime are set, so the fix carries the current time on both
        // clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(location);
        App.idle();
    }

    @Test
    public void beaconTransmittingStartsWithBluetoothOnOrOffAndStops() {
        MainActivity main = App.start();
        // Starting transmission answers 0 through the named callback, and stopping does the same.
        App.link(main, "app://?role=beacon&method=transmitting&option=start&beacon=00000000A1B2&callback=cbBeacon");
        assertEquals("javascript:cbBeacon('0');", App.told(main));

        App.link(main, "app://?role=beacon&method=transmitting&option=stop&callback=cbStop");
        assertEquals("javascript:cbStop('0');", App.told(main));

        // With Bluetooth turned off, start is expected to turn it back on and still answer 0.
        BluetoothAdapter.getDefaultAdapter().disable();
        App.link(main, "app://?role=beacon&method=transmitting&option=start&beacon=00000000A1B2&callback=cbAgain");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("javascript:cbAgain('0');", App.told(main));
    }

    static ScanResult seen(String uuid, int rssi) {
        return seen(uuid, rssi, -59);
    }

    static ScanResult seen(String uuid, int rssi, int txPower) {
        UUID id = UUID.fromString(uuid);
        // An 18-byte advertising record holding one data structure. The length byte 17 covers the
        // type byte and the 16 UUID bytes, and type 0x07 is the complete list of 128-bit service
        // UUIDs.
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07;
        long low = id.getLeastSignificantBits(), high = id.getMostSignificantBits();
        // BLE sends the UUID least significant byte first: the low 64 bits fill bytes 2 to 9 and
        // the high 64 bits fill bytes 10 to 17, each starting from its lowest byte. For BEACON,
        // record[2] is 0xB2, record[3] is 0xA1 and record[17] is 0x2F.
        for (int i = 0; i < 8; i++) {
            record[2 + i] = (byte) (low >>> (8 * i));
            record[10 + i] = (byte) (high >>> (8 * i));
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // After the device come event type 0, primary PHY 1, secondary PHY 0, advertising set id
        // 255, the given tx power and rssi, periodic interval 0, the parsed record and timestamp
        // 0.
        return new ScanResult(device, 0, 1, 0, 255, txPower, rssi, 0, ScanRecord.parseFromBytes(record), 0);
    }

    static ScanCallback scanning() {
        // Takes the first scan callback the app registered with the adapter's LE scanner.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    @Test
    public void beaconCheckGivesTheMeanDistanceOfThreeSightings() {
        providers(true);
        MainActivity main = App.start();
        App.link(main, "app://?role=beacon&method=check&option=start&beacon=00000000A1B2&callback=cbCheck");
        // Starting a check answers 0@0 at once, before any sighting.
        assertEquals("javascript:cbCheck('0@0');", App.told(main));

        ScanCallback callback = scanning();
        // A UUID that differs from BEACON in its last digits is ignored, so the next two matching
        // sightings still leave the page at 0@0.
        callback.onScanResult(ScanSettingsCallbackType, seen("2F234454-CF6D-4A0F-ADF2-000000000000", -59));
        callback.onScanResult(ScanSettingsCallbackType, seen(BEACON, -59));
        callback.onScanResult(ScanSettingsCallbackType, seen(BEACON, -59));
        assertEquals("javascript:cbCheck('0@0');", App.told(main));
        callback.onScanResult(ScanSettingsCallbackType, seen(BEACON, -59));
        // The third matching sighting brings the answer: 1 and the mean distance, 1.01 here, with
        // rssi equal to the advertised -59.
        assertEquals("javascript:cbCheck('1@1.01');", App.told(main));

        // a beacon that does not advertise its power is measured against -60 dBm at a metre
        for (int i = 0; i < 3; i++)
            callback.onScanResult(ScanSettingsCallbackType, seen(BEACON, -66, ScanResult.TX_POWER_NOT_PRESENT));
        // Three more sightings at -66 with no tx power bring a new answer, 1.99.
        assertEquals("javascript:cbCheck('1@1.99');", App.told(main));
    }

    /**
     * Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
     */
    static final int ScanSettingsCallbackType = 1;

    @Test
    public void beaconCheckStoppedEarlyGivesTwoAndWithLocationOffAsksForTheSettings() {
        providers(true);
        MainActivity main = App.start();
        App.link(main, "app://?role=beacon&method=check&option=start&beacon=00000000A1B2&callback=cbCheck");
        scanning().onScanResult(ScanSettingsCallbackType, seen(BEACON, -59));
        // Stopping after one sighting, before the third, answers 2@0.
        App.link(main, "app://?role=beacon&method=check&option=stop&callback=cbCheck");
        assertEquals("javascript:cbCheck('2@0');", App.told(main));

        // A second start with both providers off leaves location unusable for the check.
        providers(false);
        MainActivity off = App.start();
        App.link(off, "app://?role=beacon&method=check&option=start&beacon=00000000A1B2&callback=cbCheck");
        ShadowActivity.IntentForResult settings = shadowOf(off).getNextStartedActivityForResult();
        // Instead of scanning, the app sends the user to the location settings for result, with
        // request code 1002.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);
    }

    @Test
    public void extensionLocationAndAndroidGetLocation() {
        providers(true);
        MainActivity main = App.start();
        // Delivers a location permission result with request code 1; the 0 in the results is
        // PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        fix(37.5, 127.0);

        App.link(main, "app://?role=extension&method=location");
        // The page callback gets both coordinates with six decimals, while getLocation returns
        // them joined by |, as 37.5|127.0.
        assertEquals("callbackLocation(0, 37.500000, 127.000000);", App.told(main));
        assertEquals("37.5|127.0", App.android(main).getLocation());

        providers(false);
        App.link(main, "app://?role=extension&method=location");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the providers off, a dialog appears, and its negative button answers -2 to the
        // page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals("callbackLocation(-2);", App.told(main));
    }

    @Test
    public void qrCodeOpensTheScannerAndItsResultReachesThePage() {
        MainActivity main = App.start();
        App.link(main, "app://?role=extension&method=qrcode");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // qrcode opens CustomScannerActivity for result, and its layout holds the zxing barcode
        // view.
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan.intent).setup().get();
        assertNotNull(scanner.findViewById(R.id.zxing_barcode_scanner));

        // The scanned text is read from zxing's result extra and reaches the page quoted as a
        // JavaScript string, after status 0.
        main.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "ticket 7"));
        App.idle();
        assertEquals("callbackQRCode(0, \"ticket 7\");", App.told(main));

        // getQRCode starts the same scan under IntentIntegrator's request code, and a cancel with
        // no data answers -1.
        App.android(main).getQRCode("");
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        App.idle();
        assertEquals("callbackQRCode(-1);", App.told(main));
    }

    @Test
    public void biometricCheckAndAuth() throws InterruptedException {
        MainActivity main = App.start();
        App.link(main, "app://?role=biometric&method=check");
        assertEquals("callbackCheckBiometric(1);", App.told(main));

        App.link(main, "app://?role=biometric&method=auth");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The prompt's outcome reaches the page later, so the test polls with waitFor; success
        // answers 1.
        App.waitFor(() -> "callbackAuthBiometric(1);".equals(App.told(main)));

        App.android(main).getBiometricAuth();
        // An error for no enrolled biometrics answers 0, and a user cancel answers -2.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "none");
        App.waitFor(() -> "callbackAuthBiometric(0);".equals(App.told(main)));

        App.android(main).getBiometricAuth();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        App.waitFor(() -> "callbackAuthBiometric(-2);".equals(App.told(main)));
        // After a pause and another run of the main looper, the last call to the page must still
        // be the -2 answer, so no other answer replaced it.
        Thread.sleep(300);
        App.idle();
        assertEquals("a cancel is told once", "callbackAuthBiometric(-2);", App.told(main));
    }
}
