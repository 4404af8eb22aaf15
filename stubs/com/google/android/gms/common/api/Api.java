// Stand-in for Google Play services (host program, not served here): names an API for
// GoogleApiClient.Builder.addApiIfAvailable.
package com.google.android.gms.common.api;

public final class Api {
}
