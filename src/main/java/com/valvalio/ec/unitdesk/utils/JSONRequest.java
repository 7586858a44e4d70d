/*
 * The constructor builds the header; setParam adds or replaces the param object, so set it before
 * the body is serialised.
 */
package com.valvalio.ec.unitdesk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a desktop-server request: {"header":{"sessionId","channel","actionCode"},"param":{...}}.
 */
public class JSONRequest extends JSONObject {

	public JSONRequest(String sessionId, String channel, String actionCode) {
		JSONObject header = new JSONObject();
		try {
			header.put("sessionId", sessionId);
			header.put("channel", channel);
			header.put("actionCode", actionCode);
			put("header", header);
		} catch (JSONException e) {
			// A put failure is only printed, which leaves the body without a header.
			e.printStackTrace();
		}
	}

	public void setParam(JSONObject param) {
		try {
			put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
