/*
 * Asks for a login verification code for a phone number. The constructor stores the number and
 * calls formRequest with the URL that Constants holds as sendLoginVeriCodeByPhoneNumUrl.
 * appendMainBody sends the number as the single parameter "phoneNum". The reply is read as a JSON
 * object, and its "resultMsg" string goes to the handler as obj under the what code.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;

public class SendLoginVeriCodeByPhoneNumRequest extends LoginRequest {
	public final String TAG = SendLoginVeriCodeByPhoneNumRequest.class.getSimpleName();
	
	private String phoneNum;

	public SendLoginVeriCodeByPhoneNumRequest(Handler handler, int what, String phoneNum) {
		super(handler, what);
		
		this.phoneNum = phoneNum;
		// Each LoginRequest subclass here passes false as the first argument; the URL is read from
		// the Constants singleton when the request is constructed.
		formRequest(false, Constants.getInstance().sendLoginVeriCodeByPhoneNumUrl);
	}

	@Override
	protected LoginRequest.RequestParam appendMainBody() {
		LoginRequest.RequestParam rp = new LoginRequest.RequestParam();
		rp.with("phoneNum",phoneNum);
		
		return rp;
	}
	
	@Override
	public void onPostSuccess(String results) {
		try
		{
			// getString throws a JSONException when "resultMsg" is absent. It is caught below, and
			// then the handler gets the failure of onPostFail.
			String resultMsg = JSONObjectInstrumentation.init(results).getString("resultMsg");
			
			Message message = Message.obtain();
			message.what = what;
			message.obj = resultMsg;
			handler.sendMessage(message);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			onPostFail(new RequestException(200, null, e));
		}
	}
	
	@Override
	public void onPostFail(Exception e) {
		// Only delegates, so LoginRequest decides what a failure sends to the handler.
		super.onPostFail(e);
	}

}
