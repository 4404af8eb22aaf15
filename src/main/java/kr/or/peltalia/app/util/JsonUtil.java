/*
 * Helpers that read values out of org.json arrays and objects and return empty or zero defaults
 * instead of throwing; convertMap uses getString, so each of its keys gets the same defaulting.
 */
package kr.or.peltalia.app.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Copies every element of ary1 and then ary2 into a new array; if a read fails, the stack
	 * trace is printed and the partly filled array is returned.
	 */
	public static JSONArray concatData(JSONArray ary1, JSONArray ary2) {

		JSONArray result = new JSONArray();

		try {
			for (int i =0 ; i < ary1.length();i++) {
				result.put(ary1.get(i));
			}

			for (int i =0 ; i < ary2.length();i++) {
				result.put(ary2.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

	public static HashMap<String, String> convertMap(JSONObject object) {
		HashMap<String, String> map = new HashMap<String, String>();

		if(object != null){

			@SuppressWarnings("rawtypes")
			Iterator it = object.keys();
			while(it.hasNext()){
				String key = (String) it.next();
				map.put(key, getString(object, key));
			}
		}
		return map;
	}

	/**
	 * A missing key or failed read yields "", and the literal text "null" is also turned into "".
	 */
	public static String getString(JSONObject object, String key){
		String result = "";
		String temp = "";

		try {
			temp = object.getString(key);
		} catch (Exception e1) {
		}

		try {
			if(!temp.equals("null")){
				result = temp;
			}
		} catch (Exception e) {

		}

		return result;
	}

	public static int getInt(JSONObject object, String key){
		int result = 0;

		try {
			result = object.getInt(key);
		} catch (Exception e1) {
		}

		return result;
	}
}
