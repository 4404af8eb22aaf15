// Stand-in for the scan engine's settings (com.secureland.smartmedic, outside code not served
// here). The app sets site_id and license_key; this stand-in checks no key.
package com.secureland.smartmedic.core;

public class Constants {
    public static String site_id = "";
    public static String license_key = "";
    public static boolean debug = false;
}
