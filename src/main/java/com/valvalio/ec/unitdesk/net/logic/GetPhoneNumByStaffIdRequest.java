/*
 * Looks up a staff member by staff id and area code and turns the reply into a
 * GetPhoneNumByStaffIdResult that is posted to a Handler. Unlike its siblings it extends
 * LoginRequest, sends a RequestParam to a URL taken from Constants, and reads resultCode from the
 * top-level reply object. isRepeatStaff chooses between two reply shapes: a list of per-area
 * accounts, or a single user with areas and roles. On success arg1 is 0 and obj holds the result;
 * otherwise arg1 is non-zero and obj holds a message string.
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

public class GetPhoneNumByStaffIdRequest extends LoginRequest {
	public final String TAG = "GetPhoneNumByStaffIdRequest";
	private String staffId;
	private String areaCode;


	public GetPhoneNumByStaffIdRequest(Handler handler, int what,
			String staffId, String areaCode) {
		super(handler, what);
		this.staffId = staffId;
		this.areaCode = areaCode;
		formRequest(false,
				Constants.getInstance().getPhoneNumByStaffIdUrl);
	}

	@Override
	protected RequestParam appendMainBody() {
		return new RequestParam().with("staffId", staffId).with("areaCode", areaCode);
	}

	@Override
	public void onPostSuccess(String result) {
		Message msg = Message.obtain();
		msg.what = what;
		try {
			JSONObject obj = new JSONObject(result);
			// A reply without resultCode counts as failure (1), and its resultMsg is then put in
			// obj.
			int resultCode = obj.optInt("resultCode", 1);
            msg.arg1 = resultCode;
            if(resultCode == 0){
                GetPhoneNumByStaffIdResult phoneNumResult = new GetPhoneNumByStaffIdResult();
                StaffUserInfo userInfo=new StaffUserInfo();
                ArrayList<StaffAreaInfo> userAreaList = new ArrayList<StaffAreaInfo>();
                String  isRepeatStaff= obj.optString("isRepeatStaff");
                // optString returns "" for a missing key, so any value other than "1", including a
                // missing one, takes the single-user branch.
                if(isRepeatStaff.equals("1")){
                	phoneNumResult.isRepeatStaff=true;
                	JSONArray user2List= obj.optJSONArray("user2List");
                	int len =user2List.length();
                	for(int i=0;i<len;i++){
                		JSONObject  user=user2List.getJSONObject(i);
                		StaffAreaInfo mStaffAreaInfo=new StaffAreaInfo();
                		// Entries here use the keys areaCode and areaName, not the areaId and name
                		// used in the single-user branch. They carry a phone number and user name
                		// per area but no role list, and userInfo itself gets only areaList.
                		mStaffAreaInfo.areaId=user.getString("areaCode");
                		mStaffAreaInfo.name= user.getString("areaName");
                		mStaffAreaInfo.phoneNum=user.getString("phoneNum");
                		mStaffAreaInfo.userName=user.getString("userName");
                		userAreaList.add(mStaffAreaInfo);
                    }
                }else{
                  phoneNumResult.isRepeatStaff=false;
                  JSONObject user=obj.optJSONObject("user");
                  userInfo.userId=user.getString("userId");
                  userInfo.phoneNum= user.getString("phoneNum");
                  userInfo.userName= user.getString("userName");
                  JSONArray areaList=user.getJSONArray("areaList");
                  int len =areaList.length();
                  for(int i=0;i<len;i++){
                	  StaffAreaInfo  mStaffAreaInfo=new StaffAreaInfo();
                	  JSONObject areaInfo=areaList.getJSONObject(i);
                	  mStaffAreaInfo.areaId=areaInfo.getString("areaId");
                	  mStaffAreaInfo.name= areaInfo.getString("name");
                	  JSONArray roleArray=areaInfo.getJSONArray("roleList");
                	  ArrayList<StaffRoleInfo> roleList=  new ArrayList<StaffRoleInfo>();
                	  int roleLen =roleArray.length();
                	  for(int j=0;j<roleLen;j++){
                		  StaffRoleInfo mStaffRoleInfo=new StaffRoleInfo();
                		  JSONObject role=roleArray.getJSONObject(j);
                		  mStaffRoleInfo.name=role.getString("name");
                		  mStaffRoleInfo.roleId=role.getString("roleId");
                		  roleList.add(mStaffRoleInfo);
                	  }
                	  mStaffAreaInfo.roleList=roleList;
                	  userAreaList.add(mStaffAreaInfo);
                  }
                }  
                // Both branches end here, so the area list is stored on the user info whichever
                // reply shape was parsed.
                userInfo.areaList=userAreaList;
                phoneNumResult.user=userInfo;
                msg.obj=phoneNumResult;
            }else {
				msg.obj = obj.getString("resultMsg");
			}
		} catch (Exception e) {
			// Overwrites arg1 even when resultCode was 0, so a reply that fails partway through
			// parsing reaches the handler as a failure with a fixed failure text instead of a
			// partial result.
			msg.arg1 = 1;
			msg.obj = "用户查询失败，请稍后再试！";
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
	}

}
