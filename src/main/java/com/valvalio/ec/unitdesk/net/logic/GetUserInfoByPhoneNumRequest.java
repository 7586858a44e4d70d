/*
 * Sends a phone number to the user-info endpoint and turns the JSON reply into a
 * GetPhoneNumByStaffIdResult that holds the user, the user's areas and each area's roles. The
 * result goes to the caller's Handler as a Message whose what is the caller's code. arg1 carries
 * the server's resultCode. obj holds the parsed result when the code is 0, and the server's
 * resultMsg otherwise. A transport failure is handled by LoginRequest.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.http.GetPhoneNumByStaffIdResult;
import com.valvalio.ec.unitdesk.models.http.StaffAreaInfo;
import com.valvalio.ec.unitdesk.models.http.StaffRoleInfo;
import com.valvalio.ec.unitdesk.models.http.StaffUserInfo;
import com.valvalio.ec.unitdesk.net.LoginRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserInfoByPhoneNumRequest extends LoginRequest{
	
	private String phoneNum;
	
	public final String TAG = "GetUserInfoByPhoneNumRequest";
	
	public GetUserInfoByPhoneNumRequest(Handler handler, int what, String phoneNum) {
		super(handler, what);
		this.phoneNum = phoneNum;		
		formRequest(false, Constants.getInstance().getUserInfoByPhoneNumUrl);
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam rp = new RequestParam() ; //初始参数
		rp.with("phoneNum", phoneNum);		
		return rp;
	}
	
	@Override
	public void onPostSuccess(String resultStr) {
		Message msg = Message.obtain();
		msg.what = what;
		try {
			JSONObject obj = new JSONObject(resultStr);
			// A reply without resultCode defaults to 1, so it is treated as a failure and
			// resultMsg is read instead.
			int resultCode = obj.optInt("resultCode", 1);
			msg.arg1 = resultCode;
			if(resultCode==0) {
				GetPhoneNumByStaffIdResult result = new GetPhoneNumByStaffIdResult();
				StaffUserInfo userInfo = new StaffUserInfo();
		    	ArrayList<StaffAreaInfo> areaList = new ArrayList<StaffAreaInfo>();
		    	result.isRepeatStaff = false;
		    	
		    	// optJSONObject gives null when "user" is absent, so the next getString throws and
		    	// the catch reports the generic failure.
		    	JSONObject userObj = obj.optJSONObject("user");
		    	userInfo.userId = userObj.getString("userId");
		    	userInfo.phoneNum = userObj.getString("phoneNum");
		    	userInfo.userName = userObj.getString("userName");
		    	
		    	// areaList, and roleList inside each area, are required: getJSONArray throws if
		    	// either is missing, and the whole reply then counts as failed. Each area gets its
		    	// own fresh role list.
		    	JSONArray areaArr = userObj.getJSONArray("areaList");
		    	int len = areaArr.length();
		    	for(int i=0; i<len; i++) {
		    		StaffAreaInfo areaInfo = new StaffAreaInfo();
		    		JSONObject areaObj = areaArr.getJSONObject(i);
		    		areaInfo.areaId = areaObj.getString("areaId");
		    		areaInfo.name = areaObj.getString("name");
		    		
		    		JSONArray roleArr = areaObj.getJSONArray("roleList");		    		
		    		ArrayList<StaffRoleInfo> roleList = new ArrayList<StaffRoleInfo>();
		    		int roleLen = roleArr.length(); 
		    		for(int j=0; j<roleLen; j++) {
		    			StaffRoleInfo roleInfo = new StaffRoleInfo();
		    			JSONObject roleObj = roleArr.getJSONObject(j);
		    			roleInfo.name = roleObj.getString("name");
			    		roleInfo.roleId = roleObj.getString("roleId");
			    		roleList.add(roleInfo);
		    		}		    		
		    		areaInfo.roleList = roleList;
		    		areaList.add(areaInfo);
		    	}
		    	userInfo.areaList = areaList;
		    	result.user = userInfo;
		    	msg.obj = result;
			} else {
				// If resultMsg is missing, this throws, and the catch replaces the non-zero code
				// already in arg1 with 1.
				msg.obj = obj.getString("resultMsg");
			}
		} catch (Exception e) {
			// This overrides any resultCode already stored, so a reply with code 0 but malformed
			// user data still reaches the handler as arg1 1 with the fixed text.
			msg.arg1 = 1;
			msg.obj = "用户查询失败，请稍后再试！";
		}
		// The message is sent once on every path, success or parse failure.
		handler.sendMessage(msg);
	}
	
	@Override
	public void onPostFail(Exception ex) {
		super.onPostFail(ex);
	}
}
