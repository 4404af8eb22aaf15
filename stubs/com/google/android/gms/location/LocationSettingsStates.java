// Stand-in for Google Play services location (host program, not served here).
package com.google.android.gms.location;

public class LocationSettingsStates {
}
