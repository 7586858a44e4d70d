package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.BindingAcctResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds an OA mail account: the reply's BindingAcctResult (with the mail SID) goes to the handler
 * as obj, or null when the server refuses the account or the reply can't be read.
 */
public class BindingAcctRequest extends ClientRequest {
	private String account;
	private String password;
	private String actionCode;

	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest jsonrequest = new JSONRequest("", "1111", actionCode);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", account);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonrequest.setParam(jsonObject);
		return jsonrequest;
	}

	public BindingAcctRequest(Handler handler, int what, String account,
			String password, String actionCode) {
		super(handler, what);
		this.actionCode = actionCode;
		this.account = account;
		this.password = password;
		formRequest();
	}

	@Override
	public void onPostSuccess(String result) {
		Message message = handler.obtainMessage();
		message.what = wwhat;
		try {
			reusltStrObj = gson.fromJson(result, ResultStr.class);
			if (reusltStrObj.resultCode.equals("0")) {
				message.obj = gson.fromJson(reusltStrObj.result, BindingAcctResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(message);
	}
}
