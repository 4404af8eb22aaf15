/*
 * Sets up application-wide state. onCreate fills two configuration fields on a library class and
 * registers a callback that, when given a non-empty remote name, shows a dialog whose button
 * finishes the activity together with those below it that share its affinity. getLocation runs on
 * demand and stores a position in the public latitude and longitude fields, first from the last
 * known GPS or network fix and then from the first live update, after which it stops listening.
 */
package kr.or.peltalia.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

public class Application extends android.app.Application {
    /**
     * These fields stay 0.0 until getLocation finds a last known fix or the listener gets its
     * first update; other code reads them directly.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;

    private LocationListener locationListener;
    private LocationManager locationManager;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * Application; both cases do nothing, and getLocation uses the handler only as a target for
     * postDelayed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON:
                    break;
                case Constants.REQUEST_CODE_CONNECTION_FAILURE_RESOLUTION:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        com.secureland.smartmedic.core.Constants.site_id = "";
        com.secureland.smartmedic.core.Constants.license_key = "";

        // The callback receives a name and an activity; an empty name or a finishing activity
        // shows nothing.
        CommonUtil.registerCkRmOnResume(this, false, ((remoteName, activity) -> {
            if (!remoteName.equals("") && !activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Remote Detected! " + remoteName);
                builder.setPositiveButton("", (arg0, arg1) -> {
                    activity.finishAffinity();
                });
                builder.create().show();
            }
        }));
    }

    public void getLocation() {
        try {
			locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Only the first fix is kept: updates are removed at once and removed again
                    // 3000 ms later on mHandler.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    locationManager.removeUpdates(locationListener);
                    try {
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                locationManager.removeUpdates(locationListener);
                            }
                        }, 3 * 1000);
                    }
                    catch(Exception e) {

                    }
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }
            };

            Context context = getApplicationContext();

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

            // Both providers are requested with zero minimum time and distance and share one
            // listener, so whichever delivers a fix first stops updates from both.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, locationListener);

            Location lastLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // GPS is preferred, but a GPS fix of exactly 0.0, 0.0 counts as missing and the
            // network fix is used instead; if neither exists, the fields keep their earlier
            // values.
            if (lastLocation != null) {
                // These locals shadow the fields, which is why the assignments below use this.
                double longitude = lastLocation.getLongitude();
                double latitude = lastLocation.getLatitude();

                if(longitude == 0.0d && latitude == 0.0d) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (lastLocation != null) {
                        this.longitude = lastLocation.getLongitude();
                        this.latitude = lastLocation.getLatitude();
                    }
                }
                else {
                    this.longitude = longitude;
                    this.latitude = latitude;
                }
            } else {
                lastLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (lastLocation != null) {
                    this.longitude = lastLocation.getLongitude();
                    this.latitude = lastLocation.getLatitude();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
