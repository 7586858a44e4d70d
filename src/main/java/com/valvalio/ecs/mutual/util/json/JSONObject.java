/*
 * Wraps an org.json.JSONObject and turns each JSONException into a RuntimeException, so callers
 * need no checked handling. The bean constructor reads every public no-argument getter by
 * reflection, inherited ones included. The package-private constructor lets JSONArray wrap an
 * element by reference.
 */
package com.valvalio.ecs.mutual.util.json;

import java.lang.reflect.Method;

/**
 * A JSON object over org.json, whose errors it turns into unchecked exceptions. Built from a bean,
 * it holds the value of each non-null getter (getPersonCode() gives "personCode").
 */
public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject(Object bean) {
		json = new org.json.JSONObject();
		try {
			// getMethods lists only public methods, so is-prefixed getters and fields without a
			// getter are left out; getClass is skipped explicitly.
			for (Method m : bean.getClass().getMethods()) {
				String name = m.getName();
				if (name.startsWith("get") && name.length() > 3 && m.getParameterTypes().length == 0
						&& !"getClass".equals(name)) {
					Object value = m.invoke(bean);
					if (value != null) {
						// Only the fourth character is lower-cased: getURL gives the key uRL.
						json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), value);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject(String source) {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public Object remove(String key) {
		return json.remove(key);
	}

	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike getString, a missing key gives defaultValue instead of an exception.
	 */
	public String optString(String key, String defaultValue) {
		return json.optString(key, defaultValue);
	}

	public JSONArray getJSONArray(String key) {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		return json.toString();
	}
}
