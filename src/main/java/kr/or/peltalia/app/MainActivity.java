package kr.or.peltalia.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import kr.or.peltalia.app.biometric.BiometricHelper;
import kr.or.peltalia.app.biometric.BiometricUtils;
import kr.or.peltalia.app.util.AbstractCommonActivity;
import kr.or.peltalia.app.util.FileCallBack;
import kr.or.peltalia.app.util.FileUtils;
import kr.or.peltalia.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AbstractCommonActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The first WebView, always child 0 of fl_main_content. Every script sent by callHybridApi,
     * javascriptCallBack and the keypad listeners goes to this view, even while popup windows are
     * stacked above it.
     */
    private WebView webView;
    /**
     * Used as a stack of WebViews. Index 0 holds webView, and each onCreateWindow call pushes a
     * popup on top. Back handling and AndroidBridge.goBack act on the top child; onBackPressed and
     * onCloseWindow pop it.
     */
    private FrameLayout fl_main_content;

    /**
     * Set just before a FileUtils download starts and cleared in its completion callback. While it
     * is true, listenDownload rejects new downloads with a toast, so only one download runs at a
     * time.
     */
    private boolean isFileDownLoad = false;

    /**
     * Built by checkGps only while null. startMonitoring and the retry dialog in onActivityResult
     * disconnect it and set it back to null, so that the next checkGps builds and connects a fresh
     * client.
     */
    GoogleApiClient googleApiClient;
    protected static final int REQUEST_CHECK_SETTINGS = 2000;

    private Application m_app;

    /**
     * Static flag read in onPageFinished: when true and a page on the app's own site finishes
     * loading, a "broadcast_go_url" local broadcast is sent. The receiver registered in
     * BroadcastReceiver() resets it to false.
     */
    public static boolean isPushUrl;
    /**
     * Target page passed in by an Intent, already filtered through ownUrl in onCreate. An empty
     * string means "load WEB_URL instead". The push receiver clears it after loading it once.
     */
    public String go_url = "";
    /**
     * The last "latitude|longitude" text handed to the page by AndroidBridge.getLocation. When the
     * location check fails, the method returns whatever was stored before, which may be "".
     */
    private String lastLocation = "";
    private String cookieString;

    private final String WEB_URL = "https://app.service.example";
    private final String API_URL = "https://app.service.example/api";

    /**
     * onPageFinished compares each finished URL to this value and, on an exact match, injects the
     * stored login id and password into the page.
     */
    private String loginPageUrl = "";

    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    /**
     * Day-precision format used both to write "report_date" and to parse it back in
     * loadReportZone. Because both sides use the same pattern, the comparison there only asks
     * whether the stored day is today.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private BiometricHelper biometricHelper;

    private BluetoothLeAdvertiser bluetoothAdvertiser;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Distance in metres. Once a location fix lies at least this far from
     * savedLatitude/savedLongitude, locationCallback asks the server for a fresh zone list around
     * the new point.
     */
    private static final float RequestDistance = 500f;
    /**
     * Radius in metres used when no "zone_radius" value has been stored. It is divided by 1000
     * before being sent, so the server receives 1.0 km.
     */
    private static final float InitZoneRadius = 1000f;
    /**
     * Guard that keeps at most one zone-list request in flight through actionVolGeoFenceList. It
     * is set there, and cleared by handleVolGeoFenceList or when the request throws.
     */
    private boolean isRequestZone;
    /**
     * Metres. It serves both as the entry threshold in locationCallback and, divided by 1000, as
     * the km search radius sent to the server. The page can change it through the geofence
     * setRadius command.
     */
    private float checkZoneRadius;

    //ST: Core ------------------------------------------------------------------------------
    private final String DATATYPE_ROLE = "role";
    private final String DATATYPE_METHOD = "method";
    private final String DATATYPE_OPTION = "option";
    private final String DATATYPE_BEACON = "beacon";
    private final String DATATYPE_CALLBACK = "callback";
    private final String DATATYPE_URL = "url";
    private final String DATATYPE_DATA = "data";

    //ST: BLE ------------------------------------------------------------------------------

    String UUID_BEACON_BASE = "2F234454-CF6D-4A0F-ADF2-";
    /**
     * Full service UUID text, built as UUID_BEACON_BASE plus the beacon id from the page. It is
     * used both for advertising and for matching scan results, and is reset to "" when a beacon
     * session stops.
     */
    String UUID_BEACON = "";
    /**
     * Name of the page function that beaconAdvertising, advertisingCallback and the scan code
     * report to. It is replaced each time a beacon start command arrives.
     */
    String CALLBACK = "";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Rebuilt in each startMonitoring call with low-latency mode before the scan starts.
     */
    ScanSettings.Builder mScanSettings;

    //Information for LeScan
    Vector<Beacon> beacon;

    //ST: Geofence ------------------------------------------------------------------------------

    private double savedLatitude;
    /**
     * Reference point for the last zone-list request; 0.0/0.0 means no point is set yet.
     * locationCallback seeds it from the first fix, and actionVolGeoFenceList moves it to the
     * current position.
     */
    private double savedLongitude;

    /**
     * True while geofence tracking is wanted. It is restored from the "geofence_mode" key at
     * startup, set by the geofence start command and cleared by stopGeofence.
     */
    private boolean isGeofenceMode = false;
    /**
     * Zones received from the server, keyed by zone_id. A repeated id replaces the earlier entry,
     * and nothing in this class removes entries, so zones from every past request stay checked.
     */
    private Map<String, Zone> downloadZoneMap = new HashMap<>();
    /**
     * Ids of zones already reported today. An id is added before its enter request is sent, which
     * stops repeat reports; the set is saved with the date in handleEnterGeoFence and restored by
     * loadReportZone.
     */
    private Set<String> reportZoneSet = new HashSet<>();

    //ST: define transkey ------------------------------------------------------------------------------
    private final Handler handler = new Handler();

    // 멀티다이얼로그 생성 변수
    private TransKeyDialog[] m_tkDialogMngr = null;
    /**
     * True while the inline keypad from showTransWebKey is open. It decides whether a finished
     * entry is reported as doneValue or as inputValue, and setKey closes the inline pad first when
     * it is set.
     */
    private boolean isShowCtrlView = false;
    TransKeyCtrl transKeyCtrl;
    /**
     * Y position of the last finger lift on webView. showTransWebKey uses it to decide whether the
     * inline keypad would cover the touched field.
     */
    int touchY;
    /**
     * Full display height in pixels, read once in initTransKeyPad().
     */
    int viewHeight;

    /**
     * Builds the screen and starts the first load. The WebView must exist before
     * initTransKeyPad(), which attaches a touch listener to it. Geofence tracking is not restarted
     * here but in onRequestPermissionsResult, once the coarse-location request made below is
     * answered.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fl_main_content = findViewById(R.id.fl_main_content);

        getPermissionCheck();

        m_app = (Application) this.getApplication();

        // Warns about a missing connection without stopping: the page load below still goes ahead.
        if (StringUtil.getNetwork(this).equals("NoConnect")) {
            AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
            oDialog.setMessage("네트워크 연결이 원활하지 않습니다.\n인터넷 연결을 확인하세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }

        // Only addresses on the app's own site are kept; anything else becomes "" and the default
        // WEB_URL is loaded instead.
        go_url = ownUrl(getIntent().getStringExtra("go_url"));

        //ST: get permission ------------------------------------------------------------------------------
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The biometric helper is created only on API 28 and up. On older devices it stays null,
        // and every biometric command answers -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            biometricHelper = BiometricHelper.getInstance(this);
        }

        Logger.error("Biometric helper: " + biometricHelper);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The first WebView goes into fl_main_content at index 0, where onBackPressed and
        // webView-based code expect it.
        webView = createWebView();

        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        fl_main_content.addView(webView);

        if (go_url.length() > 0)
            webView.loadUrl(go_url);
        else
            webView.loadUrl(WEB_URL);

        // ST: Transkey
        initTransKeyPad();

        // Restores the saved geofence state. The presence of the key is what counts, not its
        // value; the radius falls back to InitZoneRadius when none is stored.
        isGeofenceMode = Storage.contains(this, "geofence_mode");
        checkZoneRadius = Storage.loadFloat(this, "zone_radius", InitZoneRadius);
        loadReportZone();
        // Triggers a location permission request if neither fine nor coarse location is granted.
        // The boolean result is ignored here.
        checkPermission(this);
    }

    /**
     * Before API 21, CookieSyncManager, created in createWebView, only copies cookies to storage
     * while syncing is started. Later versions flush in onPageFinished instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().startSync();

    }

    /**
     * Tears down every background source this screen started: location updates, the push receiver,
     * the BLE scan and the advertiser. It also cancels the two notifications posted under these
     * ids before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        try {
            if (intentFilter != null && broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ex) {
            // ignore
        }

        //ST: BLE Advertising
        UUID_BEACON = "";
        // UUID_BEACON is cleared first, so that a scan result arriving during shutdown matches
        // nothing.
        stopMonitoring();
        if (bluetoothAdvertiser != null)
            bluetoothAdvertiser.stopAdvertising(advertisingCallback);

        //Clear Notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);

        super.onDestroy();
    }

    /**
     * Treats fl_main_content as a window stack. With only the main page open, it navigates back or
     * asks to confirm leaving the app. With popups open, it navigates back inside the top popup,
     * or removes and destroys the popup once it has no history.
     */
    @Override
    public void onBackPressed() {
        int childCount = fl_main_content.getChildCount();

        if (childCount == 1) {
            WebView web = (WebView) fl_main_content.getChildAt(0);

            if (web.canGoBack()) {
                web.goBack();
            } else {
                AlertDialog.Builder popup = new AlertDialog.Builder(context);
                popup.setMessage("종료하시겠습니까?");
                popup.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                popup.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                popup.show();
            }

        } else {
            WebView web = (WebView) fl_main_content.getChildAt(childCount - 1);

            if (web.canGoBack()) {
                web.goBack();
            } else {
                // The view is detached before destroy() so the container never holds a destroyed
                // WebView.
                fl_main_content.removeViewAt(childCount - 1);
                web.destroy();
            }
        }
    }

    /**
     * Handles a new Intent sent to the running activity. The page is only replaced when the new
     * go_url passes ownUrl; otherwise the current page stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null && ownUrl(extras.getString("go_url")).length() > 0) {
            go_url = extras.getString("go_url");
            webView.loadUrl(go_url);
        }
    }

    // an address that another app hands in is opened only on the app's own site
    private String ownUrl(String url) {
        url = StringUtil.nvl(url);
        return url.equals(WEB_URL) || url.startsWith(WEB_URL + "/") ? url : "";
    }

    /**
     * The ZXing result is checked first, because parseActivityResult returns null for request
     * codes it did not issue. Only then does dispatch fall to the keypad result (code 0, used by
     * showTransKey), the file chooser handled by the base activity, or the location-settings
     * dialog opened by checkGps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            resultScanner(result);
        } else {
            switch (requestCode) {
                case 0:
                    resultTransKey(resultCode, data);
                    break;

                case REQUEST_FILE_CHOOSER:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

                //ST: Monitoring -----------------------------------------------------
                case Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON:
                /*
                 * Intent.ACTION_PROVIDER_CHANGED 브로드캐스트 리시버 대신 위치설정값을
                 * 확인하여 모니터링을 실행한다.
                 */
                    if (resultCode == RESULT_OK) {
                        // The user accepted the location-settings dialog, so message 10 continues
                        // with Bluetooth and then startMonitoring, just as a direct SUCCESS in
                        // checkGps would.
                        mHandler.sendEmptyMessage(10);
                    } else if (resultCode == RESULT_CANCELED) {
                        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(MainActivity.this);
                        builder1.setMessage("출석체크를 위한 권한입니다.\n다시 설정하시겠습니까?")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The old client is dropped so that checkGps, which only
                                        // acts while googleApiClient is null, builds a new one and
                                        // shows the settings dialog again.
                                        googleApiClient.disconnect();
                                        googleApiClient = null;
                                        checkGps();
                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();
                    }

                    break;

            }
        }
    }

    /**
     * Reports the scan to the page: -1 when the scanner returned no contents, as on cancel,
     * otherwise 0 with the text. For example, a scan of ab'c yields callbackQRCode(0, "ab'c");.
     */
    private void resultScanner(IntentResult result) {
        if ( result.getContents() == null )
            callHybridApi("callbackQRCode(-1);");
        else
            // quote the scanned text so it cannot break out of the script string
            callHybridApi("callbackQRCode(0, " + JSONObject.quote(result.getContents()) + ");");
    }

    // ST: WebView handling logic

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private WebView createWebView() {
        // Every page, including the main one, gets the same settings, clients and bridges from
        // here. Popups made in onCreateWindow are built separately with only JavaScript enabled.
        WebView web = new WebView(this);
        WebSettings webSettings = web.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Renders text at 95 percent of the default size.
        webSettings.setTextZoom(95);
        // ST: API 21 or higher

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // From API 21, the mixed-content and third-party cookie settings are applied per
            // WebView. Older versions instead need the CookieSyncManager instance that onResume
            // and onPageFinished use.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }
        else if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            CookieSyncManager.createInstance(this);
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            web.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }

        // The chrome client is given fl_main_content so that popups it creates are pushed onto the
        // same stack that onBackPressed pops.
        web.setWebViewClient(new CommonWebViewClient(this));
        web.setWebChromeClient(new CommonChromeClinent(this, fl_main_content));
        // Pages call these as window.android and window.MTranskey; both objects are bound to this
        // activity.
        web.addJavascriptInterface(new AndroidBridge(this), "android");
        web.addJavascriptInterface(new MTranskeyBridge(), "MTranskey");

        // Appends " JANDROID" to the default user agent, so the server can tell requests made from
        // inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " JANDROID");

        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);

        web.setDownloadListener(listenDownload);

        return web;
    }

    /**
     * Takes the file name from the second ";" part of Content-Disposition. For "attachment;
     * filename=a.pdf", the parts give " filename=a.pdf" and then "a.pdf". A header without ";" or
     * "=" throws inside the try, is only logged, and leaves isFileDownLoad false so a later
     * download can still start.
     */
    private DownloadListener listenDownload = (url, userAgent, contentDisposition, contentType, contentLength) -> {
        if (isFileDownLoad) {
            Toast.makeText(this, "다운로드중입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String filename = contentDisposition.split(";")[1].split("=")[1];
            Logger.error(filename);

            if ( StringUtil.isNull(filename) )
                Toast.makeText(this, "파일명을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
            else {
                // Set before the download starts and reset only by the completion callback; if
                // that callback never runs, all later downloads are refused.
                isFileDownLoad = true;

                FileUtils.Downloader.DownloadFile(url, filename, this, new FileCallBack() {
                    @Override
                    public void downloadCompleted(boolean downloadComplete) {
                        isFileDownLoad = false;
                    }
                });
            }
        } catch ( Exception ex ) {
            Logger.error(ex.getLocalizedMessage());
        }
    };

    /**
     * Each callback only writes a log line; no location is stored from here.
     */
    private LocationListener listenGeofenceMode = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.error(".onLocationChanged " + location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.error(".onStatusChanged " + provider + ", status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.error(".onLocationChanged " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.error(".onLocationChanged " + provider);
        }
    };

    //ST: Geofence handler ------------------------------------------------------------------------------------------------------------------------
    private void actionVolGeoFenceList() {
        // Starts one zone-list request around the current position. The guard drops calls while a
        // request is outstanding. The saved point is moved first, so the next 500 m test in
        // locationCallback measures from here.
        if (isRequestZone)
            return;

        isRequestZone = true;
        savedLatitude = m_app.latitude;
        savedLongitude = m_app.longitude;

        // Radius is sent in kilometres: with the default 1000 m, "km" is 1.0.
        requestVolGeoFenceList(m_app.latitude, m_app.longitude, checkZoneRadius / 1000f);
    }

    /**
     * Restores today's reported zones. Today's date at midnight is compared with the stored
     * "report_date". On the same day the saved set is loaded; on any other day the set and both
     * keys are dropped, so every zone can be reported once more. A date that fails to parse is
     * only logged and leaves the in-memory set as it was.
     */
    private void loadReportZone() {
        if (Storage.contains(this, "report_date")) {
            String sdate = Storage.loadString(this, "report_date");
            Logger.error("Report date: " + sdate);

            try {
                Calendar cal = Calendar.getInstance();
                // Hours, minutes, seconds and milliseconds are zeroed so that "date" is exactly
                // midnight, the same instant that parsing a yyyyMMdd string gives. Equality with
                // compareTo only holds because of this.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Date date = cal.getTime();
                Date sd = dateFormat.parse(sdate);

                Logger.error(
                        "compare: " + dateFormat.format(date) + " " + date.compareTo(sd) + " " + dateFormat.format(sd)
                );
                if ( date.compareTo(sd) == 0 ) {
                    if (Storage.contains(this, "report_zone"))
                        reportZoneSet = Storage.loadStringSet(this, "report_zone");
                } else {
                    reportZoneSet.clear();
                    Storage.remove(this, "report_date");
                    Storage.remove(this, "report_zone");
                }
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        Logger.error("Report zone: " + reportZoneSet);
    }

    /**
     * Asks for storage, camera and location through TedPermission. Both outcomes lead to the same
     * follow-up, so a denial does not block the app.
     */
    private void getPermissionCheck() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                getAppVersionCheck();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                getAppVersionCheck();
            }
        };

        TedPermission.with(MainActivity.this)
                .setPermissionListener(permissionListener)
                .setRationaleMessage("앱을 사용하기 위한 권한입니다.")
                .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있습니다.")
                .setPermissions(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , android.Manifest.permission.CAMERA
                        , android.Manifest.permission.ACCESS_FINE_LOCATION
                        , android.Manifest.permission.ACCESS_COARSE_LOCATION
                ).check();
    }

    private void getAppVersionCheck() {
    }

    /**
     * Registers a local receiver for "broadcast_go_url", which onPageFinished sends when isPushUrl
     * is set. The receiver loads the pending go_url once and clears it, so repeated broadcasts do
     * nothing until a new go_url is set.
     */
    private void BroadcastReceiver() {
        try {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // An empty go_url means nothing is pending, and the broadcast is ignored.
                    if (action.equals("broadcast_go_url") && !go_url.equals("")) {
                        isPushUrl = false;

                        webView.loadUrl(go_url);
                        go_url = "";
                    }
                }
            };
            intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast_go_url");
            if (intentFilter != null && broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private void javascriptCallBack(String callbackUrl, String data) {
        String uri = "javascript:" + callbackUrl + "('" + data + "');";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(uri, null);
        } else {
            webView.loadUrl(uri);
        }
    }

    /**
     * Returns 1 when location can be used. It returns -1 when no enabled provider matches the
     * criteria, and -4 whenever the network provider is off; that check comes last, so it replaces
     * the -2 set when both providers are off. When permission is missing, checkPermission fires a
     * request and the method returns 1 unchanged.
     */
    public static int locationStateCheck(Context context) {
        boolean mStatus = checkPermission(context);
        int nResult = 1;

        if (mStatus) {
            Criteria mCriteria = new Criteria();

            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            mCriteria.setPowerRequirement(Criteria.POWER_HIGH);
            mCriteria.setAltitudeRequired(false);
            mCriteria.setBearingRequired(true);
            mCriteria.setSpeedRequired(false);
            mCriteria.setCostAllowed(true);

            LocationManager mGlobalLCT = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            String mCurrentProvider = mGlobalLCT.getBestProvider(mCriteria, true);

            if (mCurrentProvider == null) {
                return -1;
            }

            boolean mGpsEnable = mGlobalLCT.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean mNetEnable = mGlobalLCT.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!mGpsEnable && !mNetEnable) {
                nResult = -2;
            }

            if (!mNetEnable) {
                nResult = -4;
            }
        }

        return nResult;
    }

    /**
     * Returns true when either fine or coarse location is granted. Otherwise it requests both
     * under REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON and returns false; the answer arrives later
     * in onRequestPermissionsResult. Both branches send the same request. The context must be an
     * Activity, since it is cast for the request.
     */
    public static boolean checkPermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = (Activity) context;

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON); // My Callback Code

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON); // My Callback Code
            }

            return false;

        } else {
            return true;
        }
    }

    /**
     * Handles answers to the two location requests. Code
     * REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON comes from checkPermission. Code 1 comes from
     * onCreate; this is where the zone list is first fetched and geofence tracking resumes after a
     * restart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("HybridApp", "onRequestPermissionsResult requestCode: " + requestCode);

        if (requestCode == Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON) {
            // The inner steps run only when the result is not exactly one granted permission and
            // no rationale is pending for either location permission. They refresh the location
            // and, after 2 s, call permission_ok() on the page.
            if (!(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (m_app != null)
                        m_app.getLocation();

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:permission_ok()");
                        }
                    }, 2000);
                }

            }

        } else if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // Any non-empty answer counts, once no rationale is pending for fine location. The
            // location is refreshed, and the zone list is requested 100 ms later if nothing is
            // loaded yet; the timeout handler skips that request while the position is still 0/0.
            if (grantResults.length != 0) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (m_app != null)
                        m_app.getLocation();

                    if ( downloadZoneMap.size() == 0 )
                        timeout.sendEmptyMessageDelayed(0, 100);

                    Logger.error("isGeofenceMode: " + isGeofenceMode);
                    if ( isGeofenceMode )
                        startGeofence();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //ST: BLE Advertising-----------------------------------------------------------------------------------------------------------------------
    private void bluetooth_Type(boolean params) {
        // true turns the adapter on only if it is off; false turns it off without checking.
        // enable() returns before the radio is ready, which is why callers poll through mHandler
        // messages 100 and 200.
        if (params) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } else {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Advertises UUID_BEACON as a non-connectable, low-power, low-latency service UUID. Nothing
     * happens while an advertiser is already held, so a second start keeps the first UUID until
     * the stop command clears bluetoothAdvertiser.
     */
    private void beaconAdvertising() {
        if (bluetoothAdvertiser == null) {
            bluetoothAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();

            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
                    .setConnectable(false)
                    .build();

            // UUID_BEACON_BASE plus the page's beacon id must form valid UUID text; otherwise
            // UUID.fromString throws IllegalArgumentException and no advertising starts.
            ParcelUuid pUuid = new ParcelUuid(UUID.fromString(UUID_BEACON));

            AdvertiseData data = new AdvertiseData.Builder()
                    .addServiceUuid(pUuid)
                    .setIncludeDeviceName(false)
                    .build();

            bluetoothAdvertiser.startAdvertising(settings, data, advertisingCallback);
        }
    }

    /**
     * Reports the advertising start to the CALLBACK function: "0" on success, "-1" on failure.
     * ADVERTISE_FAILED_ALREADY_STARTED is not reported, because a running advertisement already
     * produced its success callback.
     */
    AdvertiseCallback advertisingCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            javascriptCallBack(CALLBACK, "0");
            super.onStartSuccess(settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            if (errorCode != ADVERTISE_FAILED_ALREADY_STARTED) {
                javascriptCallBack(CALLBACK, "-1");
            }
            super.onStartFailure(errorCode);
        }
    };

    //ST: BLE Check And Monitoring -----------------------------------------------------------------------------------------------------------------------
    ArrayList<Double> DistanceArray = new ArrayList<>();
    /**
     * Collects a distance estimate for each advertised service UUID that equals UUID_BEACON,
     * ignoring case. After three samples it stops the scan and reports the mean to CALLBACK as
     * "1@<metres>". Any exception, such as a result without a scan record, is only printed.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            try {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord.getServiceUuids() != null) {
                    if (scanRecord.getServiceUuids().size() > 0) {
                        for (int i = 0; i < scanRecord.getServiceUuids().size(); i++) {
                            ParcelUuid pUuid = scanRecord.getServiceUuids().get(i);
                            String uuid = pUuid.getUuid().toString();

                            if (UUID_BEACON.toUpperCase().equals(uuid.toUpperCase())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // A missing TX power, and every device below API 26, use -60
                                    // as the reference power for calculateDistance.
                                    int txPower = result.getTxPower() == ScanResult.TX_POWER_NOT_PRESENT ? -60 : result.getTxPower();
                                    double accuracy = calculateDistance(txPower, result.getRssi() * 1.0);
                                    DistanceArray.add(accuracy);

                                } else {
                                    double accuracy = calculateDistance(-60, result.getRssi() * 1.0);
                                    DistanceArray.add(accuracy);
                                }
                            }
                        }
                    }
                }

                if (DistanceArray.size() >= 3) {
                    stopMonitoring();
                    double sum = 0;
                    for (int i = 0; i < DistanceArray.size(); i++) {
                        sum += DistanceArray.get(i);
                    }

                    String _distance = String.format("%.2f", sum / DistanceArray.size());
                    javascriptCallBack(CALLBACK, "1@" + _distance);
                    DistanceArray.clear();
                }

            } catch (Exception ec) {
                ec.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

        }
    };

    /**
     * Runs the Bluetooth start-up steps on the main thread. 10 scans at once when Bluetooth is on;
     * otherwise it turns it on and switches to 200. 100 and 200 re-post themselves every second
     * until the adapter reports enabled, then start advertising (100) or scanning (200).
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10: {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetooth_Type(true);
                        mHandler.sendEmptyMessage(200);

                    } else {
                        startMonitoring();
                    }
                    break;
                }

                case 100: {
                    if (!bluetoothAdapter.isEnabled()) {
                        Toast.makeText(MainActivity.this, "블루투스 실행중입니다.", Toast.LENGTH_SHORT).show();

                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mHandler.sendEmptyMessage(100);
                            }
                        }, 1000);

                    } else {
                        beaconAdvertising();
                    }
                    break;
                }

                case 200: {
                    if (!bluetoothAdapter.isEnabled()) {
                        Toast.makeText(MainActivity.this, "블루투스 실행중입니다.", Toast.LENGTH_SHORT).show();

                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mHandler.sendEmptyMessage(200);
                            }
                        }, 1000);
                    } else {
                        startMonitoring();
                    }

                    break;
                }
            }
        }
    };

    /**
     * Starts the low-latency scan for the beacon session. It expects googleApiClient to have been
     * built by checkGps, since it disconnects that client first. "0@0" tells the page that
     * scanning has begun, before any sample arrives.
     */
    private void startMonitoring() {
        googleApiClient.disconnect();
        googleApiClient = null;

        javascriptCallBack(CALLBACK, "0@0");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        //Information for LeScan
        beacon = new Vector<Beacon>();

        mScanSettings = new ScanSettings.Builder();
        mScanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        ScanSettings settings = mScanSettings.build();

        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        // The scanner is started twice with the same callback: first with no filter and
        // low-latency settings, then with default settings. Both deliver to mScanCallback.
        bluetoothLeScanner.startScan(null, settings, mScanCallback);
        bluetoothLeScanner.startScan(mScanCallback);
    }

    /**
     * Estimates metres from the ratio of RSSI to reference power; an RSSI of exactly 0 gives -1.0.
     * For example, RSSI -54 with power -60 gives a ratio of 0.9, below 1, so 0.9^10 ≈ 0.35 m. RSSI
     * -72 gives a ratio of 1.2, so 0.89976 * 1.2^7.7095 + 0.111 ≈ 3.78 m.
     */
    private double calculateDistance(float txPower, double rssi) {
        if (rssi == 0) {
            return -1.0;
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
    }

    /**
     * The scanner reference is set to null after stopping, so a second call does nothing.
     * startMonitoring fetches a fresh scanner each time.
     */
    private void stopMonitoring() {
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mScanCallback);
            bluetoothLeScanner = null;
        }
    }

    //MarkL1 Check Gps -----------------------------------------------------------------------------------------------------------------------
    public void checkGps() {
        // Runs only when no client exists, so repeated beacon checks while one is pending are
        // ignored. A high-accuracy request with a 30 s interval is checked against the device
        // settings. SUCCESS continues with message 10. RESOLUTION_REQUIRED shows the system
        // dialog, whose answer arrives in onActivityResult. Any other status ends the check
        // silently.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApiIfAvailable(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            //**************************
            builder.setAlwaysShow(true); //this is the key ingredient
            //**************************

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(final LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location requests here.
                            mHandler.sendEmptyMessage(10);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try {
                                status.startResolutionForResult(MainActivity.this, Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }

                }
            });
        }

    }

    /**
     * Runs the script on the main thread, because bridge methods run on a WebView background
     * thread and webView may only be touched from the main thread. API 19 and up evaluate the
     * script directly; older versions load it as a javascript: URL.
     */
    private void callHybridApi(String script) {
        Logger.debug("callHybridApi " + script);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    String url = "javascript:" + script;
                    webView.loadUrl(url);
                }
            }
        });
    }

    //ST: Scanner ------------------------------------------------------------------------------------------------------------------------
    private void executeScanner() {
        // The beep is turned off and CustomScannerActivity is used as the capture screen; the
        // result returns through onActivityResult and resultScanner.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setBeepEnabled(false);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan();
    }

    //ST: Geofence ------------------------------------------------------------------------------------------------------------------------
    private void startGeofence() {
        // Needs fine or coarse location. Without it, checkPermission has already fired a request
        // and the page receives -1. With it, one zone-list request is issued, fused updates are
        // requested every 5 s (fastest 1 s) into locationCallback on the main looper, and the page
        // receives 0.
        if (checkPermission(this)) {
            // get zone
            actionVolGeoFenceList();

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

            callHybridApi("callbackStartGeofence(0);");
        } else
            callHybridApi("callbackStartGeofence(-1);");
    }

    /**
     * Only clears the in-memory flag and stops updates. The stop command removes the saved
     * "geofence_mode" key before calling this.
     */
    private void stopGeofence() {
        isGeofenceMode = false;
        fusedLocationClient.removeLocationUpdates(locationCallback);
        callHybridApi("callbackStopGeofence(0);");
    }

    /**
     * Delayed first zone fetch from onRequestPermissionsResult. While the position is still
     * 0.0/0.0 no request is sent, and the message is not re-posted.
     */
    private Handler timeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ( m_app.latitude == 0.0 && m_app.longitude == 0.0 )
                return;

            actionVolGeoFenceList();
        }
    };

    /**
     * For each fix: stores it as the current position, seeds the reference point on the first fix,
     * and reports every zone within checkZoneRadius that is not yet in reportZoneSet. With a
     * radius of 1000 m, a zone 800 m away is reported once, and a zone 1200 m away is not. A move
     * of 500 m or more from the reference point then fetches a new zone list.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null)
                return;

            Location loc = locationResult.getLastLocation();
            if (loc == null)
                return;

            float[] results = new float[1];
            m_app.latitude = loc.getLatitude();
            m_app.longitude = loc.getLongitude();

            if ( savedLatitude == 0.0 && savedLongitude == 0.0 ) {
                savedLatitude = loc.getLatitude();
                savedLongitude = loc.getLongitude();
            }

            for ( Map.Entry<String, Zone> entry : downloadZoneMap.entrySet() ) {
                Zone zone = entry.getValue();
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), zone.latitude, zone.longitude, results);
                // The id goes into the set before the request is sent, so later fixes inside the
                // same zone do not report it again, whatever the server answers.
                if ( results[0] <= checkZoneRadius && !reportZoneSet.contains(entry.getKey()) ) {
                    reportZoneSet.add(entry.getKey());
                    requestEnterGeoFence(entry.getKey());
                }

                Logger.error(String.format("zone(%s): %f", entry.getKey(), results[0]));
            }

            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), savedLatitude, savedLongitude, results);
            if ( results[0] >= RequestDistance )
                actionVolGeoFenceList();
        }
    };

    /**
     * Posts lat, lon and the radius in km to volGeoFenceList.do; the reply arrives in
     * handleVolGeoFenceList. If request() throws, the guard is released here, because the handler
     * will not run.
     */
    private void requestVolGeoFenceList(double latitude, double longitude, float radius) {
        String oUrl = API_URL + "/volGeoFenceList.do";
        Logger.error(oUrl);

        Map<String, String> customParams = new HashMap<>();
        customParams.put("key", "API_KEY_PLACEHOLDER");
        customParams.put("lat", String.valueOf(latitude));
        customParams.put("lon", String.valueOf(longitude));
        customParams.put("km", String.valueOf(radius));
        Logger.error(customParams.toString());

        HttpLocalApi oApi = new HttpLocalApi();

        oApi.setPageUri(oUrl);

        try {
            oApi.request(handleVolGeoFenceList, customParams);

        } catch (Exception e) {
            e.printStackTrace();
            isRequestZone = false;
        }
    }

    /**
     * Parses {"result":"true","data":[{"zone_id","lat","lon"}...]} and merges each zone into
     * downloadZoneMap. A parse error part way through keeps the zones already added. isRequestZone
     * is cleared on every path, including a null reply.
     */
    private Handler handleVolGeoFenceList = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("result: " + msg.obj);

            if (msg.obj != null) {
                try {
                    JSONObject json = new JSONObject((String)msg.obj);
                    String sResult = json.getString("result");

                    if (sResult != null && sResult.equals("true")) {
                        JSONArray dataArray = json.getJSONArray("data");

                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject areaData = dataArray.getJSONObject(i);

                                Zone zone = new Zone();
                                zone.id = areaData.getString("zone_id");
                                zone.latitude = areaData.getDouble("lat");
                                zone.longitude = areaData.getDouble("lon");

                                downloadZoneMap.put(zone.id, zone);
                            }
                            Logger.error(downloadZoneMap.toString());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            isRequestZone = false;
        }
    };

    /**
     * Reports entry into one zone together with the Firebase push token, so the server can address
     * this device. A throw from request() is only printed, and the zone stays in reportZoneSet.
     */
    private void requestEnterGeoFence(String zoneId) {
        String oUrl = API_URL + "/enterGeoFence.do";
        Logger.error(oUrl);

        String token = FirebaseInstanceId.getInstance().getToken();

        Map<String, String> customParams = new HashMap<>();
        customParams.put("key", "API_KEY_PLACEHOLDER");
        customParams.put("token", token);
        customParams.put("zone_id", zoneId);
        Logger.error(customParams.toString());

        HttpLocalApi oApi = new HttpLocalApi();
        oApi.setPageUri(oUrl);

        try {
            oApi.request(handleEnterGeoFence, customParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the reply, it saves reportZoneSet under today's yyyyMMdd date. loadReportZone then
     * keeps these ids blocked for the rest of the day, even after a restart.
     */
    private Handler handleEnterGeoFence = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("result: " + msg.obj);

            Context context = MainActivity.this;
            String oDate;
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            oDate = dateFormat.format(cal.getTime());

            Logger.error("Report zone: " + reportZoneSet);
            Storage.saveString(context, "report_date", oDate);
            Storage.saveStringSet(context, "report_zone", reportZoneSet);
        }
    };

    //ST: GoogleApiClient.ConnectionCallbacks ------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    //ED: GoogleApiClient.ConnectionCallbacks ------------------------------------------------------------------------------------------------------------------------

    //ST: GoogleApiClient.OnConnectionFailedListener ------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    //ED: GoogleApiClient.OnConnectionFailedListener ------------------------------------------------------------------------------------------------------------------------

    //ED: Geofence ------------------------------------------------------------------------------------------------------------------------

    public class AndroidBridge {
        /**
         * Instantiate the interface and set the context
         */
        private Context context;
        private Activity activity;

        /**
         * The context must be an Activity, since it is cast for dialogs and toasts.
         */
        public AndroidBridge(Context context) {
            this.context = context;
            this.activity = (Activity) context;
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Steps back in the top WebView only; unlike onBackPressed, it never closes a popup or
         * asks to leave the app.
         */
        @JavascriptInterface
        public void goBack() {
            int childCount = fl_main_content.getChildCount();

            if (childCount == 1) {
                WebView web = (WebView) fl_main_content.getChildAt(0);
                if (web.canGoBack())
                    web.goBack();
            } else {
                WebView web = (WebView) fl_main_content.getChildAt(childCount - 1);
                if (web.canGoBack())
                    web.goBack();
            }
        }

        /**
         * Saves the page's id and password in app preferences; onPageFinished reads them back for
         * loginPageUrl.
         */
        @JavascriptInterface
        public void setId(String user_id, String user_pw) {
            StringUtil.setAppPreferences(MainActivity.this, "User_ID", user_id);
            StringUtil.setAppPreferences(MainActivity.this, "User_PW", user_pw);
        }

        @JavascriptInterface
        public void logout() {
            StringUtil.setAppPreferences(MainActivity.this, "User_ID", "");
            StringUtil.setAppPreferences(MainActivity.this, "User_PW", "");
        }

        /**
         * Returns "latitude|longitude" from the last position stored by the Application or
         * locationCallback, for example "37.5|127.0". When locationStateCheck is not 1, it shows a
         * dialog with a shortcut to location settings and returns the previous lastLocation
         * instead.
         */
        @JavascriptInterface
        public String getLocation() {
            int mStatus = locationStateCheck(context);

            if (mStatus != 1) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("모바일 위치정보 장치가 작동하고 있지 않습니다. 설정 후 재시도 해 주세요.\n증상이 해결되지 않을 경우 앱 종료 후 위치정보를 확인 해주십시오.")
                            .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    myIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                    context.startActivity(myIntent);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                        }
                    });

                    builder.show();

                } catch (Exception e) {
                }
            } else {
                lastLocation = m_app.latitude + "|" + m_app.longitude;
            }

            return lastLocation;
        }

        /**
         * The argument is only logged; the scan result comes back through callbackQRCode.
         */
        @JavascriptInterface
        public void getQRCode(String data) {
            Logger.error("getQRCode " + data);

            executeScanner();
        }

        @JavascriptInterface
        public void getBiometricAuth() {
            Logger.error("getBiometricAuth");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (biometricHelper != null) {
                    biometricHelper.execute(script -> {
                        MainActivity.this.callHybridApi(script);
                    });
                } else {
                    callHybridApi("callbackAuthBiometric(-1);");
                }
            } else {
                callHybridApi("callbackAuthBiometric(-1);");
            }
        }

        /**
         * Loads the given address in webView; a download response there is handled by
         * listenDownload.
         */
        @JavascriptInterface
        public void download(final String data) {
            runOnUiThread(() -> webView.loadUrl(data));
        }
    }

    class CommonWebViewClient extends WebViewClient {
        public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
        public static final String KAKAOTALK_CUSTOM_URL = "kakaotalk:";
        public static final String KAKAOTALK_PACKAGE_NAME = "com.kakao.talk";
        public static final String INTENT_PROTOCOL_START = "intent:";
        public static final String INTENT_PROTOCOL_END = ";end";
        public static final String PACKAGE_NAME_START = "package=";
        public static final String TAG = "KakaoSamplePageTestApp";

        public Activity activity = null;

        public CommonWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtil.getNetwork(MainActivity.this).equals("NoConnect")) {
                AlertDialog.Builder oDialog = new AlertDialog.Builder(MainActivity.this);
                oDialog.setMessage("네트워크 연결이 원활하지 않습니다.\n인터넷 연결을 확인하세요.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

                return true;
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent oDialIntent;
                // Each of these opens another app and returns true, so the WebView does not try to
                // load the scheme itself.
                if (url.startsWith("tel:")) {
                    oDialIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                    activity.startActivity(oDialIntent);
                    return true;
                } else if (url.startsWith("sms:")) {
                    oDialIntent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                    activity.startActivity(oDialIntent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Fills the send intent from the mailto parts; "to" is split on commas into
                    // the recipient array.
                    oDialIntent = new Intent(android.content.Intent.ACTION_SEND);
                    oDialIntent.setType("application/octet-stream");
                    MailTo mailTo = MailTo.parse(url);
                    oDialIntent.putExtra(Intent.EXTRA_EMAIL, StringUtil.nvl(mailTo.getTo()).split(","));
                    oDialIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtil.nvl(mailTo.getSubject()));
                    oDialIntent.putExtra(Intent.EXTRA_TEXT, StringUtil.nvl(mailTo.getBody()));
                    activity.startActivity(oDialIntent);
                    return true;
                } else if (url.contains("app://?")) {
                    url = url.substring(7, url.length());
                    String[] rep = url.split("&");
                    HashMap<String, String> taskMAP = new HashMap<String, String>();

                    for (int i = 0; i < rep.length; i++) {
                        String[] mStr = rep[i].split("=");

                        if (mStr.length == 2) {
                            taskMAP.put(mStr[0], mStr[1]);
                        }
                    }

                    Logger.error(taskMAP.toString());

                    // A link with no usable pairs is swallowed without any callback.
                    if (taskMAP.size() <= 0) {
                        return true;
                    }

                    if (taskMAP.get(DATATYPE_ROLE).equals("beacon")) {
                        if (taskMAP.get(DATATYPE_METHOD).equals("transmitting")) {
                            // Advertising start saves the beacon UUID and callback. When Bluetooth
                            // is off it turns it on, and message 100 waits for the radio before
                            // advertising; when it is on, advertising starts at once.
                            if (taskMAP.get(DATATYPE_OPTION).equals("start")) {
                                String sBeaconId = taskMAP.get(DATATYPE_BEACON);

                                UUID_BEACON = UUID_BEACON_BASE + sBeaconId;
                                CALLBACK = taskMAP.get(DATATYPE_CALLBACK);

                                if (!bluetoothAdapter.isEnabled()) {
                                    bluetooth_Type(true);
                                    mHandler.sendEmptyMessage(100);
                                } else {
                                    beaconAdvertising();
                                }

                            } else if (taskMAP.get(DATATYPE_OPTION).equals("stop")) {
                                // Stops advertising and drops the advertiser, so a later start
                                // builds a new one with the new UUID. The stop is answered with
                                // "0", or "1" if it throws; nothing is sent when no advertiser
                                // exists.
                                if (bluetoothAdvertiser != null) {
                                    try {
                                        bluetoothAdvertiser.stopAdvertising(advertisingCallback);
                                        bluetoothAdvertiser = null;

                                        javascriptCallBack(taskMAP.get(DATATYPE_CALLBACK), "0");
                                    } catch (Exception e) {
                                        javascriptCallBack(taskMAP.get(DATATYPE_CALLBACK), "1");
                                    }
                                }

                                UUID_BEACON = "";

                            } else if (taskMAP.get(DATATYPE_OPTION).equals("check")) {
                            }

                        } else if (taskMAP.get(DATATYPE_METHOD).equals("check")) {
                            // A distance check saves the UUID and callback, then goes through
                            // checkGps, message 10 and startMonitoring. Scanning therefore only
                            // starts once location settings are satisfied.
                            if (taskMAP.get(DATATYPE_OPTION).equals("start")) {
                                String sBeaconId = taskMAP.get(DATATYPE_BEACON);
                                UUID_BEACON = UUID_BEACON_BASE + sBeaconId;
                                CALLBACK = taskMAP.get(DATATYPE_CALLBACK);

                                checkGps();

                            } else if (taskMAP.get(DATATYPE_OPTION).equals("stop")) {
                                // "2@0" tells the page the check was stopped before three samples
                                // were collected. Those samples stay in DistanceArray and count
                                // toward the next check.
                                stopMonitoring();

                                if (DistanceArray.size() < 3) {
                                    javascriptCallBack(CALLBACK, "2@0");
                                }

                                UUID_BEACON = "";
                            }
                        }

                    } else if (taskMAP.get(DATATYPE_ROLE).equals("device")) {
                        // The push answer is "0@<token>@Android", and the version answer is
                        // "<versionName>@<versionCode>", both sent to the named callback.
                        if (taskMAP.get(DATATYPE_METHOD).equals("push")) {
                            String push_token = FirebaseInstanceId.getInstance().getToken();
                            javascriptCallBack(taskMAP.get(DATATYPE_CALLBACK), "0@" + push_token + "@Android");

                        } else if (taskMAP.get(DATATYPE_METHOD).equals("version")) {
                            String data = BuildConfig.VERSION_NAME + "@" + BuildConfig.VERSION_CODE;
                            javascriptCallBack(taskMAP.get(DATATYPE_CALLBACK), data);
                        }
                    } else if (taskMAP.get(DATATYPE_ROLE).equals("common")) {
                        if (taskMAP.get(DATATYPE_METHOD).equals("external")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                // The url value arrives URL-encoded inside the link, so it is
                                // decoded before being opened in an outside app with ACTION_VIEW.
                                Uri oUri = Uri.parse(URLDecoder.decode(taskMAP.get(DATATYPE_URL), "utf-8"));

                                intent.setData(oUri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (taskMAP.get(DATATYPE_METHOD).equals("appexit")) {
                            finish();
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("alert")) {

                        }
                    }
                    else if (taskMAP.get(DATATYPE_ROLE).equals("extension")) {
                        if (taskMAP.get(DATATYPE_METHOD).equals("location")) {
                            int nStatus = locationStateCheck(MainActivity.this.context);

                            // Reports location through callbackLocation: -2 when the user taps
                            // cancel, -1 when the dialog is dismissed, and nothing when the user
                            // opens settings. When location works, 0 is sent with the coordinates
                            // to six decimals, for example callbackLocation(0, 37.500000,
                            // 127.000000);.
                            if (nStatus != 1) {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.context);
                                    builder.setMessage("모바일 위치정보 장치가 작동하고 있지 않습니다. 설정 후 재시도 해 주세요.\n증상이 해결되지 않을 경우 앱 종료 후 위치정보를 확인 해주십시오.")
                                            .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent_setting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    intent_setting.addCategory(Intent.CATEGORY_DEFAULT);

                                                    MainActivity.this.context.startActivity(intent_setting);
                                                }
                                            })
                                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    callHybridApi("callbackLocation(-2);");
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(final DialogInterface dialog) {
                                            callHybridApi("callbackLocation(-1);");
                                        }
                                    });

                                    builder.show();

                                } catch (Exception e) {
                                }
                            } else {
                                String script = String.format("callbackLocation(0, %f, %f);", m_app.latitude, m_app.longitude);
                                callHybridApi(script);
                            }
                        } else if ( taskMAP.get(DATATYPE_METHOD).equals("qrcode") ) {
                            executeScanner();
                        }
                    } else if (taskMAP.get(DATATYPE_ROLE).equals("biometric")) {
                        // 1 means a biometric prompt can be used; -1 covers both devices below API
                        // 28 and devices where BiometricUtils reports it is not available.
                        if (taskMAP.get(DATATYPE_METHOD).equals("check")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                String data = "callbackCheckBiometric(-1);";

                                if (BiometricUtils.isBiometricPromptEnabled())
                                    data = "callbackCheckBiometric(1);";

                                callHybridApi(data);
                            } else {
                                callHybridApi("callbackCheckBiometric(-1);");
                            }
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("auth")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                if (biometricHelper != null) {
                                    biometricHelper.execute(script -> {
                                        MainActivity.this.callHybridApi(script);
                                    });
                                } else {
                                    callHybridApi("callbackAuthBiometric(-1);");
                                }
                            } else {
                                callHybridApi("callbackAuthBiometric(-1);");
                            }
                        }
                    } else if (taskMAP.get(DATATYPE_ROLE).equals("geofence")) {
                        if (taskMAP.get(DATATYPE_METHOD).equals("setRadius")) {
                            String script;

                            try {
                                // For example, data "1500" stores 1500 m and answers callback(0);
                                // the next zone request then asks for 1.5 km. Text that is not a
                                // float answers callback(-1), and the old radius stays.
                                float radius = Float.valueOf(taskMAP.get(DATATYPE_DATA));
                                Storage.saveFloat(MainActivity.this, "zone_radius", radius);
                                checkZoneRadius = radius;
                                script = String.format("%s(0);", taskMAP.get(DATATYPE_CALLBACK));
                            } catch ( Exception ex ) {
                                script = String.format("%s(-1);", taskMAP.get(DATATYPE_CALLBACK));
                            }

                            callHybridApi(script);
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("getRadius")) {
                            // The radius is sent without decimals, as in callback(0, 1500);.
                            String script = String.format("%s(0, %.0f);", taskMAP.get(DATATYPE_CALLBACK), checkZoneRadius);
                            callHybridApi(script);
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("zone")) {
                            // Unlike actionVolGeoFenceList, this neither checks nor sets
                            // isRequestZone, and it does not move the reference point.
                            requestVolGeoFenceList(m_app.latitude, m_app.longitude, checkZoneRadius / 1000f);
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("start")) {
                            // The mode is saved before the check, so it is restored on the next
                            // launch either way. A second start only answers 1, without
                            // registering updates twice.
                            Storage.saveString(MainActivity.this, "geofence_mode", "Y");

                            if ( isGeofenceMode )
                                callHybridApi("callbackStartGeofence(1);");
                            else {
                                isGeofenceMode = true;
                                startGeofence();
                            }
                        } else if (taskMAP.get(DATATYPE_METHOD).equals("stop")) {
                            Storage.remove(MainActivity.this, "geofence_mode");
                            stopGeofence();
                        }
                    } //else if-end
                    return true;

                } else {
                    // Other custom schemes are passed back to the WebView to load itself.
                    view.loadUrl(url);
                }

                return false;
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * After each page load: keeps the latest cookies, fills in stored credentials on the login
         * page, sends the pending push broadcast when on the app's own site, and writes cookies to
         * storage, using sync before API 21 and flush later.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            String cookies = CookieManager.getInstance().getCookie(url);

            if ( cookies != null )
                cookieString = cookies;

            Logger.error("Cookie: " + cookies);

            if ( url.equals(loginPageUrl) ) {
                String id = StringUtil.getAppPreferences(MainActivity.this, "User_ID");
                String pw = StringUtil.getAppPreferences(MainActivity.this, "User_PW");

                // The id and password are joined as "id|pw" and passed as one JSON-quoted string,
                // so quotes in either value cannot end the script argument.
                String loginInfo = JSONObject.quote(id + "|" + pw);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("setLoginInfo(" + loginInfo + ");", null);
                } else {
                    webView.loadUrl("javascript:setLoginInfo(" + loginInfo + ");");
                }
            }

            try {
                // The broadcast only fires for pages whose URL contains WEB_URL; the receiver then
                // loads go_url.
                if (isPushUrl && StringUtil.nvl(url).indexOf(WEB_URL) > -1) {
                    LocalBroadcastManager oBroadcastManager = LocalBroadcastManager.getInstance(activity);

                    Intent intent = new Intent();
                    intent.setAction("broadcast_go_url");
                    oBroadcastManager.sendBroadcast(intent);
                }
            }
            catch (Exception ex) {
            }

            super.onPageFinished(view, url);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Handles dialogs, popups, file uploads and geolocation for every WebView in the stack. Popups
     * it creates get their own instance bound to the same container.
     */
    class CommonChromeClinent extends WebChromeClient {

        private Context context;
        private AbstractCommonActivity activity;
        private String mimetypes[] = {"image/*"};
        private FrameLayout fl_container;

        public CommonChromeClinent(AbstractCommonActivity activity, FrameLayout fl_container) {
            this.context = activity;
            this.activity = activity;
            this.fl_container = fl_container;
        }

        /**
         * Shows page alerts as non-cancelable native dialogs. result.confirm() must run for the
         * page's script to continue, so the dialog offers no way out other than OK.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setMessage(message).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();

            return true;
        }

        /**
         * Page confirm() gets true through result.confirm() and false through result.cancel(). The
         * dialog cannot be cancelled, so one of the two always runs.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        /**
         * No-op target for onConsoleMessage below: page console output is dropped, and returning
         * true there keeps it out of the default log as well.
         */
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // Opens pages requested as new windows in a stacked WebView
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.error("------------------------------------- onCreateWindow");

            // A popup gets JavaScript and the same clients, but not the bridges or the other
            // settings from createWebView. Handing it to the transport and sending resultMsg is
            // what lets WebView load the new window's page into it.
            WebView newWebView = new WebView(activity);
            WebSettings webSettings = newWebView.getSettings();

            CommonWebViewClient oWebClient = new CommonWebViewClient(activity);
            CommonChromeClinent oWebChromeClient = new CommonChromeClinent(activity, fl_container);

            newWebView.setWebViewClient(oWebClient);
            newWebView.setWebChromeClient(oWebChromeClient);
            webSettings.setJavaScriptEnabled(true);

            fl_container.addView(newWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);

            resultMsg.sendToTarget();

            return true;
        }

        /**
         * Older WebView entry point with a single argument; it opens an image picker straight
         * away, without the permission step or the camera option.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            activity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            Intent chooser = Intent.createChooser(i, "파일 선택");
            activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        /**
         * The two- and three-argument forms go through the permission check and the camera-or-file
         * chooser, like onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            activity.mUploadMessage = uploadMsg;
            imageChooser();
        }

        // file upload callback (Android 5.0 (API level 21) -- current)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.error("========== onShowFileChooser");

            // A still-pending callback is answered with null first, since a WebView callback left
            // unanswered blocks later file choosers.
            if (activity.mFilePathCallback != null) {
                activity.mFilePathCallback.onReceiveValue(null);
            }

            activity.mFilePathCallback = filePathCallback;
            imageChooser();
            return true;
        }

        private void imageChooser() {
            requestExternalStoragePermissions();
        }

        /**
         * The chooser opens only after storage read and write are granted. On denial it is only
         * logged, so the pending upload callback stays unanswered until the next chooser request.
         */
        private void requestExternalStoragePermissions() {
            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted() {
                    Logger.error("onPermissionGranted");
                    postImageChooser();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Logger.error("onPermissionDenied " + deniedPermissions);
                }

            };

            TedPermission.with(activity)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage("게시글에 사진을 업로드 하기 위해서는 권한이 필요합니다.")
                    .setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있어요.")
                    .setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }

        /**
         * Offers a camera capture as an extra option next to an image picker. The capture target
         * URI is kept in mCameraPhotoUri, so the base activity's result handling can return the
         * photo when the chooser result carries no data.
         */
        private void postImageChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera option only gets an output URI when some app can take pictures;
            // createImageUri may still return null.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                Uri photoUri = createImageUri();
                Logger.error("photoUri: " + photoUri);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                mCameraPhotoUri = photoUri;
            }

            Intent[] intentArray = new Intent[]{takePictureIntent};

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            i.setType("*/*");

            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            chooser.putExtra(Intent.EXTRA_TITLE, "파일 선택");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        }

        @Override
        //ST: Filter Console Log
        public boolean onConsoleMessage(ConsoleMessage cm){
            onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
            return true;
        }

        /**
         * Creates an empty JPEG file in the public Pictures folder, named from the current time,
         * for example JPEG_<yyyyMMdd_HHmmss>_<random>.jpg.
         */
        @SuppressLint("SimpleDateFormat")
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }

        /**
         * Gives the camera a place to write. From API 29, it inserts a MediaStore row under
         * Pictures/vms. Before that, it creates a temporary .jpg in Pictures/vms and returns a
         * file URI. It returns null when either way throws.
         */
        @SuppressLint("SimpleDateFormat")
        private Uri createImageUri() {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 안드로이드 Q 버전(SDK 29)부터는 이 메소드 방식을 사용하여야 합니다.
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.TITLE, imageFileName);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/vms");
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                try {
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            else {
                File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "vms");
                storageDir.mkdir();
                Logger.error("storageDir: " + storageDir);
                try {
                    File imageFile = File.createTempFile(
                            imageFileName,  /* prefix */
                            ".jpg",         /* suffix */
                            storageDir      /* directory */
                    );

                    Logger.error("imageFile: " + imageFile);
                    return Uri.fromFile(imageFile);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Every origin is granted geolocation at once (allow true), and the choice is not
         * remembered (retain false), so the same check runs again next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            fl_container.removeView(window);
        }
    }


    //ST: Transkey ----------------------------------------------------------------------------------
    private void initTransKeyPad() {
        // 멀티다이얼로그를 연속으로 사용하기 위해서는, 다음과 같이 각각의 다이얼로그를 생성해야한다.
        m_tkDialogMngr = new TransKeyDialog[2];
        // Each of the two dialog slots is set up on its own: index 0 for the alphabet pad and
        // index 1 for the number pad opened in setKey.
        m_tkDialogMngr[0] = new TransKeyDialog(this);
        m_tkDialogMngr[1] = new TransKeyDialog(this);

        // Only records where the finger lifted; returning false lets the WebView still handle the
        // touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchY = (int) event.getY();
                    Log.d("raonsecure", "touchPosition y : " + touchY);
                }

                return false;
            }
        });

        // Full display height, later compared with touchY and the keypad height to decide whether
        // to scroll.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewHeight = dm.heightPixels;
    }

    /**
     * Sets up the inline keypad inside the given container and balloon views. The control object
     * is created once and reused. Listeners are attached after init, so done, cancel and input
     * events reach this activity. Any exception is logged only when Global.debug is set.
     */
    public void initTransKeyPad(boolean arrange, byte[] secureKey, FrameLayout keypadContainer, RelativeLayout keypadBallon) {
        try {
            if (transKeyCtrl == null) {
                transKeyCtrl = new TransKeyCtrl(this);
            }

            // Options come from the one-argument getIntentParam, with the page's key added.
            Intent seedKeyIntent = getIntentParam(secureKey);

            //param: intent, container, ballon
            transKeyCtrl.init(seedKeyIntent, keypadContainer, keypadBallon);
            transKeyCtrl.setReArrangeKeapad(arrange);
            transKeyCtrl.setTransKeyListener(listenTransKeyAction);
            transKeyCtrl.setTransKeyListenerEx(listenTransKeyActionEx);
        } catch (Exception e) {
            if (Global.debug) {
                Log.d("STACKTRACE", e.getStackTrace().toString());
            }
        }
    }

    /**
     * url의 타입과, index를 지정해서 Dialog 방식의 적용
     *
     * @param index             : Dialog 인덱스
     * @param keypadType        : 입력모드
     * @param inputType         : 키보드 입력 타입
     * @param label             : 라벨 메시지
     * @param hint              : 힌트 메시지
     * @param maxLength         : 최대 입력 길이
     * @param maxLengthMessage: 최대 입력 초과시 메시지
     * @param gravity           : 라벨 정렬 위치
     */
    public void initTransKeyPadDialog(int index, int keypadType, int inputType, String label, String hint,
                                      int maxLength, String maxLengthMessage, int gravity, byte[] secureKey) {
        // Dialog slots must already exist through initTransKeyPad(); an index other than 0 or 1
        // throws and is only logged in debug mode.
        try {
            Intent dialogIntent = getIntentParam(keypadType, inputType, label, hint, maxLength, maxLengthMessage, gravity, 50, secureKey);

            // 멀티다이얼로그를 연속으로 사용하기 위해서는,
            // 이처럼 각각의 다이얼로그에 대해 개별적으로 초기화를 진행해주어야한다.
            m_tkDialogMngr[index].init(dialogIntent);

            // 초기화 이후 리스너 지정
            m_tkDialogMngr[index].setTransKeyListener(listenTransKeyAction);
        } catch (Exception e) {
            if (Global.debug) {
                Log.d("STACKTRACE", e.getStackTrace().toString());
            }
        }
    }

    /**
     * 자판 옵션 설정 Sample
     */
    public Intent getIntentParam(byte[] secureKey) {
        // 자판 옵션 설정 Sample
        Intent seedKeyIntent = new Intent(getApplicationContext(), TransKeyActivity.class);
        // Fixed options for the inline keypad: type 5, input type 2, crypt type 1, length 1 to 8,
        // with screen capture blocked and TalkBack support on.
        seedKeyIntent.putExtra("mTK_keypadType", 5); // 키보드 타입
        seedKeyIntent.putExtra("mTK_inputType", 2); // 입력타입
        seedKeyIntent.putExtra("mTK_label", "암호입력 32자"); // 라벨 메시지
        seedKeyIntent.putExtra("mTK_setHint", "텍스트입력 32자 입력하세요"); // 힌트 메시지
        seedKeyIntent.putExtra("mTK_cryptType", 1); // 암호화 방식
        seedKeyIntent.putExtra("mTK_secureKey", secureKey);
        seedKeyIntent.putExtra("mTK_SameKeyEncrypt",false);
        seedKeyIntent.putExtra("mTK_Prevent_Capture",true);
        seedKeyIntent.putExtra("mTK_disableSymbolMessage",
                "심볼키는 사용할 수 없습니다._test1213");    // 심볼입력시 출력되는 Toast 메시지
        seedKeyIntent.putExtra("mTK_alertdialog_title","mTranskey alert_test1213");  // 최대/최소 길이 체크 알림 다이얼로그 제목
        seedKeyIntent.putExtra("mTK_maxLength", 8); // 최대 입력 길이
        seedKeyIntent.putExtra("mTK_minLength", 1); // 최소 입력 길이
        seedKeyIntent.putExtra("mTK_maxLengthMessage", "maxLengthMessage_test1212");    // 최대 입력 초과 메시지
        seedKeyIntent.putExtra("mTK_minLengthMessage", "minLengthMessage_test1212");    // 최소 입력 미달 메시지
        seedKeyIntent.putExtra("mTK_PlayResButtonSound",true);
        seedKeyIntent.putExtra("mTK_Prevent_Capture", true);
        seedKeyIntent.putExtra("mTK_UseTalkBack", true);
        seedKeyIntent.putExtra("mTK_UseShiftOption",true);
        seedKeyIntent.putExtra("mTK_NumpadUseCancelBtn",true);

        return seedKeyIntent;
    }

    /**
     * Builds a dialog keypad intent from type, input type, label, margin and key, with crypt type
     * 1 and the license file name.
     */
    public Intent getIntentParam(int keypadType, int inputType, String label, String hint, int maxLength,
                                 String maxLengthMessage, int gravity, int textSize, byte[] secureKey) {
        // Dialog 방식의 자판 옵션 설정 sample
        Intent dialogIntent = new Intent(getApplicationContext(), TransKeyActivity.class);
        dialogIntent.putExtra("mTK_keypadType", keypadType);   // 키보드 타입
        dialogIntent.putExtra("mTK_inputType", inputType); // 입력타입
        dialogIntent.putExtra("mTK_label", label);  // 라벨 메시지
        dialogIntent.putExtra("mTK_cryptType", 1);       // 암호화 방식
        dialogIntent.putExtra("mTK_secureKey", secureKey);
        dialogIntent.putExtra("mTK_SetKeypadMargin",gravity);
        dialogIntent.putExtra("mTK_license_file_name", "license_mtranskey");
        return dialogIntent;
    }


    /**
     * Opens the keypad as a full-screen activity under request code 0. Its result comes back
     * through onActivityResult to resultTransKey, which sends inputValue to the page.
     */
    public void showTransKey(int keypadType, int inputType, String title, int maxLength, byte[] secureKey) {
        Intent seedKeyIntent = new Intent(getApplicationContext(), TransKeyActivity.class);
        seedKeyIntent.putExtra("mTK_keypadType", keypadType);
        seedKeyIntent.putExtra("mTK_inputType", inputType); // 입력타입
        seedKeyIntent.putExtra("mTK_cryptType", 1);

        //최대 입력길이 제한
        seedKeyIntent.putExtra("mTK_maxLength", maxLength);
        // 최소 입력길이 제한
        seedKeyIntent.putExtra("mTK_minLength", 1);
        // 최대 입력길이 초과 메시지
        seedKeyIntent.putExtra("mTK_maxLengthMessage", "maxLengthMessage_test1212");
        // 최소 입력길이 미달 메시지
        seedKeyIntent.putExtra("mTK_minLengthMessage", "minLengthMessage_test1212");
        // 입력한계 초과시 버튼 효과음 재생 여부 (setTransKeyListener 와 setTransKeyListenerEx 지정필요)
        seedKeyIntent.putExtra("mTK_PlayResButtonSound",true);
        // 접근성 모드 연동 여부
        seedKeyIntent.putExtra("mTK_UseTalkBack",true);
        seedKeyIntent.putExtra("mTK_Prevent_Capture",true);
        seedKeyIntent.putExtra("mTK_label", title);
        seedKeyIntent.putExtra("mTK_disableSymbolMessage",
                "심볼키는 사용할 수 없습니다._test1213");
        seedKeyIntent.putExtra("mTK_alertdialog_title","mTranskey alert_test1213");
        seedKeyIntent.putExtra("mTK_setHint","hint_test1213");
        seedKeyIntent.putExtra("mTK_setHintTextSize",0);
        seedKeyIntent.putExtra("mTK_Use_ClearButton",true);
        seedKeyIntent.putExtra("mTK_showCursor",true);
        seedKeyIntent.putExtra("mTK_UseShiftOption",true);
        seedKeyIntent.putExtra("mTK_secureKey", secureKey);
        seedKeyIntent.putExtra("mTK_NumpadUseCancelBtn",true);
        seedKeyIntent.putExtra("mTK_license_file_name", "license_mtranskey");

        startActivityForResult(seedKeyIntent, 0);
    }

    /**
     * TransKey SDK Webview 보안키패드
     */
    public void showTransWebKey(byte[] secureKey, int keypadType) {
        // Opens the inline keypad and, if needed, scrolls the page so the touched field stays
        // visible. Type 5 stays 5, and any other value is shown as type 4.
        isShowCtrlView = true;
        Intent seedKeyIntent = new Intent(getApplicationContext(), TransKeyActivity.class);

        initTransKeyPad(true, secureKey, findViewById(R.id.keypadContainer), findViewById(R.id.keypadBallon));

        Log.d("raonsecure", "Before current Y : " + webView.getHeight());

        if ( keypadType == 5) {
            transKeyCtrl.showKeypad(5);
        } else {
            transKeyCtrl.showKeypad(4);
        }

        // 현재 열린 키패드 높이
        int visibleHeight = transKeyCtrl.getCurrentKeypadHeight();
        //-------------------------------------------------------
        int gapY = viewHeight - visibleHeight - touchY;

        // For example, with viewHeight 2000, a keypad height of 800 and touchY 1500, gapY is -300.
        // The page then scrolls down by 300 plus a fifth of the keypad (160), 460 pixels in all.
        if ( gapY < 0 ) {
            Log.d("raonsecure", "gapY : " + gapY);
            int curY = webView.getScrollY();
            webView.scrollTo(0, curY - gapY + (visibleHeight/5));
        }
    }

    /**
     * Handles the full-screen keypad result. A cancelled result (code 0) or missing data sends
     * nothing. Otherwise the SEED cipher text is decrypted into dataLength bytes with the returned
     * key, and the page receives inputValue(plain, cipherDataEx, length).
     */
    private void resultTransKey(int resultCode, Intent data) {
        //-------------------------------------------------------
        if ( resultCode == 0 ) { return; }
        if ( data == null ) { return; }

        String errorMessage = data.getStringExtra("mTK_errorMessage");

        if ( errorMessage == null ) { errorMessage = ""; }

        if ( Global.debug )
            Log.e("Error", errorMessage);

        byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
        String cipherData = data.getStringExtra("mTK_cipherData");
        String uniqueId = data.getStringExtra("mTK_uniqueId");
        String cipherDataEx = data.getStringExtra("mTK_cipherDataEx");

        String plainData = "";
        String plainDataEx = "";

        int dataLength = data.getIntExtra("mTK_dataLength", 0);
        String dummyData = data.getStringExtra("mTK_dummyData");

        try {
            TransKeyCipher cipher = new TransKeyCipher("SEED");
            cipher.setSecureKey(secureKey);
            // The buffer is sized from mTK_dataLength, so the decrypted text holds exactly that
            // many bytes; a length of 0 gives an empty value.
            byte[] plainKey = new byte[dataLength];

            if (cipher.getDecryptCipherDataExWithPadding(
                    cipherDataEx, plainKey)) {
                plainData = new String(plainKey);
            } else {
                plainData = "plainData decode fail...";
            }

            byte[] plainKey2 = new byte[dataLength];
            if (cipher.getDecryptCipherDataExWithPadding(
                    cipherDataEx, plainKey2)) {
                plainDataEx = new String(plainKey2);
            }

        } catch (Exception e) {
            if (Global.debug) {
                Log.d("STACKTRACE", e.getStackTrace().toString());
            }
        }


        // Only the plain text is JSON-quoted; the cipher text and length are placed in single
        // quotes, giving for example inputValue("abc",'<cipher>','3');.
        String params =
                JSONObject.quote(plainData) + ",'" + cipherDataEx + "','"
                        + dataLength + "'";

        callHybridApi("inputValue(" + params + ");");
    }

    /**
     * Receives keypad completion from the inline pad and the dialogs. An empty entry (length 0) is
     * not reported. The decrypted value goes to doneValue while the inline pad is open, and to
     * inputValue otherwise.
     */
    private ITransKeyActionListener listenTransKeyAction = new ITransKeyActionListener() {
        @Override
        public void done(Intent i) {
            if ( i == null) {
                return;
            }

            Log.d("RaonSecure", "done()");
            String cipherDataEx = i.getStringExtra("mTK_cipherDataEx");
            byte[] secureKey = i.getByteArrayExtra("mTK_secureKey");
            int dataLength = i.getIntExtra("mTK_dataLength", 0);

            if ( dataLength == 0 ) {
                return;
            }

            String plainDataEx = "";

            try {
                TransKeyCipher cipher = new TransKeyCipher("SEED");
                cipher.setSecureKey(secureKey);

                byte[] plainKey2 = new byte[dataLength];
                if (cipher.getDecryptCipherDataExWithPadding(cipherDataEx, plainKey2)) {
                    plainDataEx = new String(plainKey2);
                }
                else
                    plainDataEx = "plainData decode fail...";
            } catch (Exception e) {
                if (Global.debug) {
                    Log.d("STACKTRACE", e.getStackTrace().toString());
                }
            }

            String params =
                    JSONObject.quote(plainDataEx) + ",'" + cipherDataEx + "','"
                            + dataLength + "'";

            if ( isShowCtrlView )
                callHybridApi("doneValue(" + params + ");");
            else
                callHybridApi("inputValue(" + params + ");");
        }

        // Cancel sends empty values with length 0 through inputValue and closes the inline-pad
        // state.
        @Override
        public void cancel(Intent i) {
            Log.d("raonsecure", "ctrl view cancel");

            String params = "'',''," + "'0'";
            webView.loadUrl("javascript:inputValue(" + params + ")");

            if ( isShowCtrlView ) {
                isShowCtrlView = false;
            }
        }
    };

    /**
     * While the inline pad is visible, each key press sends the current input length with empty
     * values, so the page can show progress.
     */
    private ITransKeyActionListenerEx listenTransKeyActionEx = new ITransKeyActionListenerEx() {
        public void input (int inputLength) {
            if ( transKeyCtrl.isShown()) {
                String params = "'',''," + "'" + transKeyCtrl.getInputLength() + "'";
                webView.loadUrl("javascript:inputValue(" + params + ")");
            }
        }
    };

    /**
     * Bridge method the page calls to open a secure keypad. The work is posted to the main-thread
     * handler, because bridge calls arrive on a WebView thread and the keypad views must be built
     * on the main thread.
     */
    private class MTranskeyBridge {
        @JavascriptInterface
        public void setKey(String data) {
            handler.post( () -> {
                if ( isShowCtrlView ) {
                    transKeyCtrl.done();
                    isShowCtrlView = false;
                }

                Map<String, String> params = new HashMap<>();
                // Options arrive as "key=value;key=value". For example,
                // "keypadType=number;inputType=pass1;maxLength=6;keyboardType=fullview" opens a
                // full-screen number pad with input type 1 and up to 6 characters. Pairs without
                // exactly one "=" are ignored.
                String[] items = data.split(";");

                for (String item : items) {
                    String[] keyValue = item.split("=");
                    if (keyValue.length == 2)
                        params.put(keyValue[0], keyValue[1]);
                }

                byte[] secureKey;

                // The key is taken from hex text in keydata; without it, a new 16-byte array is
                // passed.
                if ( params.containsKey("keydata") )
                    secureKey = Utils.hexToByteArray(params.get("keydata"));
                else
                    secureKey = new byte[16];

                String inputTitle = params.containsKey("inputTitle") ? params.get("inputTitle") : "보안입력";
                int keypadType = 5;

                // alpha maps to 5 and number to 4. Any other value, and a missing key, leave type
                // 5.
                if ( params.containsKey("keypadType") ) {
                    String type = params.get("keypadType");
                    if ( type.equalsIgnoreCase("alpha") )
                        keypadType = 5;
                    else if ( type.equalsIgnoreCase("number") )
                        keypadType = 4;
                }

                int inputType = 2;

                // pass1, pass2 and text map to 1, 2 and 0; anything else leaves 2.
                if ( params.containsKey("inputType") ) {
                    String type = params.get("inputType");
                    if ( type.equalsIgnoreCase("pass1") )
                        inputType = 1;
                    else if ( type.equalsIgnoreCase("pass2") )
                        inputType = 2;
                    else if ( type.equalsIgnoreCase("text") )
                        inputType = 0;
                }

                int maxLength = 16;

                // The value must parse as an int; the default is 16.
                if ( params.containsKey("maxLength") )
                    maxLength = Integer.parseInt(params.get("maxLength"));

                // fullview opens the activity keypad and ctrlview the inline one; any other
                // keyboardType value opens nothing.
                if ( params.containsKey("keyboardType") ) {
                    String type = params.get("keyboardType");
                    if ( type.equals("fullview") ) {
                        showTransKey(keypadType, inputType, inputTitle, maxLength, secureKey);
                    } else if ( type.equals("ctrlview") ) {
                        showTransWebKey(secureKey, keypadType);
                    }
                } else {
                    // Without keyboardType, a dialog keypad is used: slot 1 shows a number pad for
                    // type 4, and slot 0 shows an alphabet pad otherwise. Each slot is initialised
                    // again before it is shown.
                    if ( keypadType == 4) {
                        initTransKeyPadDialog(1, 4, 2,
                                "ddddddddddddddd", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, secureKey);
                        m_tkDialogMngr[1].showKeypad(4, 0);
                    }
                    else {
                        initTransKeyPadDialog(0, 4, 2,
                                "dsadfsadfsfsdf", "숫자입력 8자 입력하세요", 8, "최대 글자 8자를 입력하셨습니다.", 5, secureKey);
                        m_tkDialogMngr[0].showKeypad(5, 0);
                    }
                }
                params.clear();
            });
        }
    }
//ED: Transkey ---------------------------------------------------
}
