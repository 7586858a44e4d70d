package com.valvalio.ecs.mutual.util.json;

/**
 * A JSON array over org.json, whose errors it turns into unchecked exceptions.
 */
public class JSONArray {

	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int index) {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
