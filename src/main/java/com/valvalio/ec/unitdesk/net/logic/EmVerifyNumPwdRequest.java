/*
 * Sends an account, password and city code under a caller-chosen action code. The reply is reduced
 * to a pass/fail flag in arg1 of a Handler message, with 0 for pass and 1 for fail.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EmVerifyNumPwdRequest extends ClientRequest {
	private String account;
	private String password;
    private String cityCode;
    private String actionCode;
	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest jsonrequest = new JSONRequest("", "1111",actionCode);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", account);
			jsonObject.put("password", password);
			jsonObject.put("cityCode", cityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonrequest.setParam(jsonObject);
		return jsonrequest;
	}

	public EmVerifyNumPwdRequest(Handler handler, int what, String account,
			String password, String cityCode,String actionCode) {
		super(handler, what);
		this.actionCode = actionCode;
		this.account = account;
		this.password = password;
		this.cityCode = cityCode;
		formRequest();
	}

	@Override
	public void onPostSuccess(String result) {
		// what is set before parsing so that the handler gets a correctly tagged message on every
		// path, including the catch below.
		Message message = handler.obtainMessage();
		message.what = what;
		try {
			reusltStrObj = gson.fromJson(result, ResultStr.class);
			// arg1 is 0 only when the outer resultCode is "0" and the inner JSON's "result" is
			// "000". For example, resultCode "0" with an inner result of "001" gives 1.
			if (reusltStrObj.resultCode.equals("0")) {
				JSONObject jsonObject = new JSONObject(reusltStrObj.result);

				if (jsonObject.getString("result").equals("000")) {
					message.arg1 = 0;

				} else {
					message.arg1 = 1;
				}
			} else {
				message.arg1 = 1;
			}

		} catch (Exception e) {
			// Any missing field or malformed reply, such as a null resultCode, ends up here and is
			// reported as failure.
			message.arg1 = 1;
		}
		handler.sendMessage(message);

	}

	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
	}

}
