/*
 * Posts staffId, areaCode and validatecode to the staff login URL and reports the server's
 * resultCode in arg1 and resultMsg in obj to the caller's Handler. If the reply cannot be read,
 * arg1 is 1 and obj is a fixed prompt.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.ResultStr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByVerCodeRequest extends LoginRequest{
	
	public final String TAG = "LoginByVerCodeRequest";
	private String areaCode;
	private String staffId;
	private String validatecode;
	private String actionCode;
	
	public LoginByVerCodeRequest(Handler handler, int what,String staffId,String areaCode,String validatecode,String actionCode) {
		super(handler, what);
		this.staffId = staffId;
		this.areaCode = areaCode;
		this.validatecode = validatecode;		
		this.actionCode = actionCode;
		formRequest(false, Constants.getInstance().phloginUrl);
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam rp = new RequestParam() ; //初始参数
		// The three values are packed into one JSON object and sent as text in the single "params"
		// form field, not as separate fields.
		JSONObject paramsObject=new JSONObject();
		try{
			
			paramsObject.put("staffId", staffId);
			paramsObject.put("areaCode", areaCode);
			paramsObject.put("validatecode", validatecode);
		}catch (JSONException e) {
            e.printStackTrace();
        }
		rp.with("params", paramsObject.toString());		
		return rp;
	}
	
	@Override
	public void onPostSuccess(String resultStr) {
		// The raw reply is also kept, parsed by Gson, in the inherited reusltStrObj field before
		// the Message is built.
		reusltStrObj = gson.fromJson(resultStr, ResultStr.class);
		Message msg = Message.obtain();
		msg.what = what;
		try {
			JSONObject obj = new JSONObject(resultStr);
			
			msg.obj = obj.getString("resultMsg");
			// Both keys are required: if either is missing or resultCode is not an int, the catch
			// sends arg1 1 with the fixed prompt.
			msg.arg1 = obj.getInt("resultCode");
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
