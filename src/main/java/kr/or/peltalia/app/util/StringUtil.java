/*
 * Static string, network and preference helpers for an Android app. Most conversions are guarded
 * by isNullOrEmpty, so blank input is either returned unchanged or mapped to a default such as ""
 * or 0. Both preference methods use the one SharedPreferences file named by PREFERENCES_NAME, so a
 * value stored with setAppPreferences is read back by getAppPreferences under the same key.
 */
package kr.or.peltalia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.HashMap;

public class StringUtil {

	public static final String PREFERENCES_NAME = "SungShin";

	/**
	 * Compares via toString, so any object whose text is empty or exactly "null" counts as null.
	 */
	public static boolean isNull(Object str){
		return str == null || str.toString().equals("") || str.toString().equals("null");
	}

	public static String getNetwork(Context context) {

		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// No active network, or a connected type other than mobile, Wi-Fi or WiMAX, falls through
		// to "NoConnect".
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnectedOrConnecting()) {
				return "Moblie";
			}else if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnectedOrConnecting() ||
					info.getType() == ConnectivityManager.TYPE_WIMAX && info.isConnectedOrConnecting()) {
				return "Wifi";
			}
		}

		return "NoConnect";
	}

	public static String getData(HashMap map, String key) {
		if (map == null || map.get(key) == null) {
			return "";
		}
		return map.get(key).toString ();
	}

	public static String replacePlainTextFromHtml(String htmlStr){
		if (!isNullOrEmpty (htmlStr)) {
			// Strips only tags whose names are letters, with optional attributes and a closing
			// slash, e.g. "<p class=x>Hi</p>" becomes "Hi"; a tag with a digit in its name such as
			// "<h1>" is left in place.
			htmlStr = htmlStr.replaceAll ("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
			// The entity is deleted rather than turned into a space.
			htmlStr = htmlStr.replaceAll ("&nbsp;", "");
		}

		return htmlStr;
	}

	public static String toFormatDate(String str, String gubun) {
		// Only eight-character input is split 4-2-2, e.g. "12345678" with "." gives "1234.56.78";
		// other lengths and blank input come back unchanged.
		str = isNullOrEmpty (str) ? str : (str.length () == 8)
				? (str.substring (0, 4) + gubun + str.substring (4, 6) + gubun + str.substring (6, 8)) : str;

		return str;
	}

	public static int toInt (String str) {
		if (!isNullOrEmpty (str)) {
			try {
				return Integer.parseInt (str);
			} catch (Exception e) {
				Log.e ("toInt", e.getMessage ());
			}
		}

		return 0 ;
	}

	public static String removeEnter(String str){
		if (!isNullOrEmpty (str)) {
			str = str.replaceAll ("\n", " ");
		}
		return str;
	}
	public static String cutString(String str, int length){
		// For example, "abcdef" with length 3 gives "abc...", so the suffix makes the result
		// longer than length.
		if (str!= null && str.length()>length) {
			str = str.substring (0,length) + "...";
		}
		return str;
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNullOrEmptyOrZero(String value) {
		return value == null || value.trim().length() == 0 || value.equals ("0");
	}

	public static String NullOrEmptyToString(String value, String convertValue) {
		return (value == null || value.length() == 0) ? convertValue : value;
	}

	public static String NullOrEmptyToTrimString(String value){

		return isNullOrEmpty(value) ? value : value.trim();
	}

	public static String getImageExtenstion(String path){

		if(isNullOrEmpty(path)) return null;

		// Returns the text after the last dot, e.g. "a/b.png" gives "png"; a path with no dot, or
		// with its only dot at index 0, gives null.
		return (path.lastIndexOf(".") > 0) ? path.substring(path.lastIndexOf(".") + 1) : null;


	}

	public static String toMoney(String money){
		if (isNullOrEmpty (money)) {
			return "0";
		}

		String result = "0";
		try {
			// Groups the integer part in threes and keeps no fraction digits, so "1234567.8"
			// becomes "1,234,568" with the default locale's separators; unparsable input gives
			// "0".
			DecimalFormat df = new DecimalFormat("###,###,###,###");
			result = df.format (Double.parseDouble (money));
		} catch (Exception e) {
			return result;
		}

		return result;
	}

	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.valueOf(s);
			isValidInteger = true;
		} catch (Exception e) {
			Log.e ("isInteger", e.getMessage ());
		}

		return isValidInteger;
	}

	public static boolean convertBoolean(String value){

		// Only the exact uppercase "Y" is true; "y", "YES" and null are all false.
		return (value == null) ? false : value.equals ("Y") ? true : false;
	}

	public static String nvl (String value) {
		try {
			return (value == null) || (value.length () == 0) ? "" : value;
		} catch (Exception e) {
			return "" ;
		}
	}

	public static void setAppPreferences(Context context, String key, String value) {

		SharedPreferences pref = context.getSharedPreferences (PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor prefsPrivateEditor = pref.edit();

		prefsPrivateEditor.putString(key, value);
		// commit writes synchronously before returning, so a read made right after sees the new
		// value.
		prefsPrivateEditor.commit();
	}

	 public static String getAppPreferences(Context context, String key) {
		String result = null;

		try {
			SharedPreferences pref = context.getSharedPreferences (PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
			// A missing key reads as ""; null is returned only if getting the preferences throws.
			result = pref.getString (key, "");
		} catch (Exception e) {

		}

		return result;
	}
}
