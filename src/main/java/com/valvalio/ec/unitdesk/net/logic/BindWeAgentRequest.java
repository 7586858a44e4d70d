/*
 * Sends a user name and password under a caller-chosen action code and passes the server's numeric
 * result code to a Handler in arg1.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWeAgentRequest extends ClientRequest {
	private String username;
	private String password;
    private String actionCode;
	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest jsonrequest = new JSONRequest("", "1111",actionCode);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", username);
			jsonObject.put("userPassword", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonrequest.setParam(jsonObject);
		return jsonrequest;
	}

	public BindWeAgentRequest(Handler handler, int what, String username,
			String password,String actionCode) {
		super(handler, what);
		this.actionCode = actionCode;
		this.username = username;
		this.password = password;
		formRequest();
	}

	@Override
	public void onPostSuccess(String result) {
		// Stays 0 when the reply cannot be parsed, so the handler sees a parse failure the same
		// way as an explicit resultCode of 0.
		int checkVal = 0;
		try {
			JSONObject json = new JSONObject(result);
			// The outer "result" value is a JSON string, so it is parsed a second time. For
			// example, {"result":"{\"resultCode\":3}"} gives arg1 = 3, and a missing resultCode
			// gives 0.
			JSONObject json2 = new JSONObject(json.getString("result"));

			checkVal = json2.optInt("resultCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = checkVal;
		handler.sendMessage(msg);
	}

	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
	}

}
