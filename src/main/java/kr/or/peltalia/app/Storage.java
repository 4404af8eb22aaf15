/*
 * Wraps the app's private SharedPreferences file named by PREFS_NAME. Instance methods write or
 * read whole maps, and static helpers read or write one key at a time. Both styles open the same
 * file in MODE_PRIVATE, so each sees what the other wrote. Every write ends in commit, which
 * blocks the calling thread until the file is saved.
 */
package kr.or.peltalia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Storage
{
	public static final String PREFS_NAME = "config";

	public static final String KeyReportZone = "report_zone";
	public static final String KeyReportDate = "report_date";
	public static final String KeyGeofenceMode = "geofence_mode";
	public static final String KeyZoneRadius = "zone_radius";

	private Context context;

	/**
	 * Returns a new Storage on each call; no instance is cached or shared.
	 */
	public static final Storage getInstance(Context context)
	{
		return new Storage(context);
	}

	public Storage(Context context)
	{
		this.context = context;
	}

	public SharedPreferences getPreferences()
	{
        return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	/**
	 * Picks the typed put call from the value's runtime class; a null value or one of any other
	 * type, such as Double, matches no branch and is skipped without error.
	 */
	private void putObject(Editor editor, String key, Object object)
	{
		if (object instanceof Boolean)
			editor.putBoolean(key, (Boolean)object);
		else if (object instanceof Float)
			editor.putFloat(key, (Float)object);
		else if (object instanceof Integer)
			editor.putInt(key, (Integer)object);
		else if (object instanceof Long)
			editor.putLong(key, (Long)object);
		else if (object instanceof Set<?>)
			editor.putStringSet(key, (Set<String>)object);
		else if (object instanceof String)
			editor.putString(key, (String)object);
		else if (object instanceof Set<?>)
			editor.putStringSet(key, (Set<String>)object);
	}

	/**
	 * Writes every entry through one editor and one commit, so the entries are saved together;
	 * keys not in the map keep their stored values.
	 */
	public void saveData(Map<String, ?> data)
	{
		Editor editor = getPreferences().edit();

		for (String key : data.keySet())
			putObject(editor, key, data.get(key));

		editor.commit();
	}

	public Map<String, ?> loadData()
	{
		SharedPreferences preferences = getPreferences();
		return preferences.getAll();
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(Storage.PREFS_NAME, context.MODE_PRIVATE);
	}

	public static boolean contains(Context context, String key)
	{
		return preferences(context).contains(key);
	}

	public static void remove(Context context, String key)
	{
		Editor editor = preferences(context).edit();
		editor.remove(key);
		editor.commit();
	}

	public static void clear(Context context)
	{
		Editor editor = preferences(context).edit();
		editor.clear();
		editor.commit();
	}

	public static void saveString(Context context, String key, String value)
	{
		Editor editor = preferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns the empty string when the key is absent, so callers can't tell a missing key from a
	 * stored empty one.
	 */
	public static String loadString(Context context, String key)
	{
		return preferences(context).getString(key, "");
	}

	public static void saveStringSet(Context context, String key, Set<String> value)
	{
		Editor editor = preferences(context).edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	/**
	 * Falls back to a new empty HashSet when the key is absent.
	 */
	public static Set<String> loadStringSet(Context context, String key)
	{
		return preferences(context).getStringSet(key, new HashSet<>());
	}

	public static void saveFloat(Context context, String key, float value)
	{
		Editor editor = preferences(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static float loadFloat(Context context, String key, float missing)
	{
		return preferences(context).getFloat(key, missing);
	}
}
