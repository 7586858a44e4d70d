/*
 * Fetches the login token for a staff member: the constructor stores the four fields and posts
 * them straight to the token address. A reply is parsed with Gson into Uname. Success and each
 * failure answer with the caller's what code, so one handler case covers both; arg1 tells them
 * apart.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.http.Uname;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import org.json.JSONObject;

/**
 * Asks the login server for the user's Uname, the token later sent with web pages. The handler
 * gets obj = Uname; on any failure arg1 = -1 and obj = the text to show.
 */
public class GetUnameRequest extends LoginRequest {
	public final String TAG = GetUnameRequest.class.getSimpleName();

	private String staffId;
	private String userName;
	private String areaCode;
	private String phoneNum;

	public GetUnameRequest(Handler handler, int what, String staffId, String userName,
			String areaCode, String phoneNum) {
		super(handler, what);
		this.staffId = staffId;
		this.userName = userName;
		this.areaCode = areaCode;
		this.phoneNum = phoneNum;
		// Sent from the constructor, so every field must be set above this line, since
		// appendMainBody reads them.
		formRequest(false, Constants.getInstance().getUnameUrl);
	}

	@Override
	protected RequestParam appendMainBody() {
		return new RequestParam().with("staffId", staffId).with("userName", userName)
				.with("areaCode", areaCode).with("phoneNum", phoneNum);
	}

	@Override
	public void onPostSuccess(String resultStr) {
		Message msg = Message.obtain();
		msg.what = what;
		try {
			Uname uname = gson.fromJson(resultStr, Uname.class);
			// A reply counts only if it parses and carries a non-empty Uname; otherwise the
			// server's resultMsg, or the default text, goes to the caller.
			if (uname != null && !StringUtils.isEmpty(uname.Uname)) {
				msg.obj = uname;
			} else {
				msg.arg1 = -1;
				msg.obj = new JSONObject(resultStr).optString("resultMsg", "获取鉴权信息失败");
			}
		} catch (Exception e) {
			// Reached when the text is not JSON, either for Gson or for new JSONObject.
			msg.arg1 = -1;
			msg.obj = "获取鉴权信息失败";
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onPostFail(Exception e) {
		// The base call first sends REQUEST_FAIL, which CommonHandler shows as a message; the
		// second message lets the caller's own what case see the failure too.
		super.onPostFail(e);
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = -1;
		msg.obj = ((RequestException) e).getMsg();
		handler.sendMessage(msg);
	}
}
