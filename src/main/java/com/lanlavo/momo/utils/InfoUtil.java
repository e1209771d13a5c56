/*
 * Reads single values from a response wrapped twice: the outer "jsondata" string holds JSON whose
 * own "jsondata" string holds the target object. Each getter parses all three layers again on
 * every call.
 */
package com.lanlavo.momo.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUtil {

	private String Jsonstr;

	public InfoUtil(String jsonStr) {

		this.Jsonstr = jsonStr;
	}

	public String getString(String key) {

		// Stays null if any layer or the key is missing or has the wrong type, because
		// JSONException is caught and only printed.
		String value = null;
		try {
			String jsondata = new JSONObject(Jsonstr).getString("jsondata");
			String jsondata2 = new JSONObject(jsondata).getString("jsondata");
			JSONObject jsondata2Object = new JSONObject(jsondata2);
			value = jsondata2Object.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Double getDouble(String key) {
		
		Double value = null;
		try {
			String jsondata = new JSONObject(Jsonstr).getString("jsondata");
			String jsondata2 = new JSONObject(jsondata).getString("jsondata");
			JSONObject jsondata2Object = new JSONObject(jsondata2);
			value = jsondata2Object.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
