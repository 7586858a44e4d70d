/*
 * Sends staffId, staffPwd, orgPwd and an optional areaCode as a JSONRequest under the caller's
 * actionCode. The "result" part of the reply, parsed into a SimpleResult, goes to the Handler as
 * obj. arg1 is not set here, so callers read success from the SimpleResult. obj is null when the
 * reply cannot be parsed.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdRequest extends ClientRequest{

	public final String TAG = "ModifyPwdRequest";
	
	private String areaCode;
	private String staffId;
	private String staffPwd;
	private String orgPwd;
	private String actionCode;
	
	public ModifyPwdRequest(Handler handler, int what, String staffId, String staffPwd, String orgPwd, String areaCode, String actionCode) {
		super(handler, what);
		this.actionCode = actionCode;
		this.staffId = staffId;
		this.staffPwd = staffPwd;
		this.orgPwd = orgPwd;
		this.areaCode = areaCode;
		
		formRequest();
	}

	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest request = new JSONRequest("", "1111", actionCode);
		JSONObject param = new JSONObject();
		try {
			param.put("staffId", staffId); 
			param.put("staffPwd", staffPwd);
			param.put("orgPwd", orgPwd);
			// An empty or missing areaCode leaves the key out entirely rather than sending an
			// empty value.
			if(!StringUtils.isEmpty(areaCode))
				param.put("areaCode", areaCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.setParam(param);
		return request;
	}
	
	@Override
	public void onPostSuccess(String resultStr) {
		
		// result stays null if the reply is not JSON, lacks "result", or Gson cannot map it, and
		// the handler then receives a null obj. The "result" value is read as text and handed to
		// Gson.
		SimpleResult result = null; 
		try {
			result = gson.fromJson(new JSONObject(resultStr).getString("result"), SimpleResult.class);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onPostFail(Exception ex) {
		super.onPostFail(ex);
	}
}
