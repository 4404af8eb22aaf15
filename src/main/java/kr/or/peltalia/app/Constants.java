/*
 * Holds shared constants: a log tag, two request codes that Application's handler switches on, and
 * a preferences name and a ranging id.
 */
package kr.or.peltalia.app;

public class Constants {
    final public static String TAG = "kangouk";

    final public static int REQUEST_CODE_GOOGLE_LOCATION_API_PERMISSON = 1002;

    final public static int REQUEST_CODE_CONNECTION_FAILURE_RESOLUTION = 1004;

    final public static String SHARED_PREFS_CONFIGURATION = "abydos";

    public final static String RANGING_ID = "abydosble";
}
