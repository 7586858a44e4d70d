/*
 * Posts a phone number and verification code as two form fields to the phone-login URL. resultCode
 * goes to arg1 and resultMsg to obj. On code 0 the staffId from the reply goes into the Message's
 * data Bundle under "staffId". An unreadable reply gives arg1 1 and a fixed prompt.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.ResultStr;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginByVerCodeRequest extends LoginRequest {

	public final String TAG = "PhoneLoginByVerCodeRequest";
	private String phoneNum;
	private String validCode;

	public PhoneLoginByVerCodeRequest(Handler handler, int what,
			String phoneNum, String validCode) {
		super(handler, what);
		this.phoneNum = phoneNum;
		this.validCode = validCode;
		formRequest(false, Constants.getInstance().phloginByPhoneUrl);
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam rp = new RequestParam(); // 初始参数
		rp.with("phoneNum", phoneNum);
		rp.with("validCode", validCode);
		return rp;
	}

	@Override
	public void onPostSuccess(String resultStr) {
		// The raw reply is also kept, parsed by Gson, in the inherited reusltStrObj field.
		reusltStrObj = gson.fromJson(resultStr, ResultStr.class);
		Message msg = Message.obtain();
		msg.what = what;
		try {
			JSONObject obj = new JSONObject(resultStr);
			msg.arg1 = obj.getInt("resultCode");
			// staffId is required only on success. If it is missing, the getString throws before
			// setData, and the catch turns the success into arg1 1.
			if (msg.arg1 == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("staffId", obj.getString("staffId"));
				msg.setData(bundle);
			}
			msg.obj = obj.getString("resultMsg");
		} catch (JSONException e) {
			e.printStackTrace();
			msg.arg1 = 1;
			msg.obj = "请输入正确的账户信息！";
		}

		handler.sendMessage(msg);
	}

	@Override
	public void onPostFail(Exception ex) {
		super.onPostFail(ex);
	}
}
