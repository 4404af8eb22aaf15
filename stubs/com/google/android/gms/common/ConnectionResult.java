// Stand-in for Google Play services (host program, not served here): the result handed to
// OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
}
