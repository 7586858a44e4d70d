/*
 * Checks whether a username is valid by posting it to the configured URL through the parent login
 * request. The JSON reply is parsed into a ValidUname and sent to the caller's handler, tagged
 * with the caller's what code.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.desktop.ValidUname;
import com.valvalio.ec.unitdesk.net.LoginRequest;

public class ValidUnameRequest extends LoginRequest {

	private static final String VALID_UNAME_URL = Constants.getInstance().validUnameUrl;
	private String uName;

	public ValidUnameRequest(Handler handler, int what, String uName) {
		super(handler, what);
		this.uName=uName;
		formRequest(false, VALID_UNAME_URL);
	}

	@Override
	protected RequestParam appendMainBody() {
		// The request body carries the single field "Uname".
		return new RequestParam().with("Uname", uName);
	}
	
	@Override
	public void onPostSuccess(String resultStr) {
		ValidUname validUname=gson.fromJson(resultStr,ValidUname.class);
		Message msg=Message.obtain();
		msg.obj=validUname;
		// The caller's what code lets its handler tell this reply apart.
		msg.what=what;
		handler.sendMessage(msg);
		// The parent's success handling runs only after the handler message is queued.
		super.onPostSuccess(resultStr);
	}
	
	@Override
	public void onPostFail(Exception e) {
		// Failures go to the parent only, and no ValidUname message is sent here.
		super.onPostFail(e);
	}
}
