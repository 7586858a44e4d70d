/*
 * Asks for a login verification code for a staff member. staffId and areaCode go into the request
 * parameters, and formRequest posts to sendLoginVeriCodeUrl from Constants. The reply's
 * "resultMsg" string is sent to the handler as obj under the what code.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;

public class SendLoginVeriCodeRequest extends LoginRequest {
	public final String TAG = SendLoginVeriCodeRequest.class.getSimpleName();
	
	private String staffId;
	private String areaCode;
	private String actionCode;

	public SendLoginVeriCodeRequest(Handler handler, int what,
			String staffId, String areaCode,String actionCode) {
		super(handler, what);
		this.staffId = staffId;
		this.areaCode = areaCode;
		this.actionCode = actionCode;
		// Runs after the fields are set; the URL is looked up on the Constants singleton each time
		// a request is constructed.
		formRequest(false, Constants.getInstance().sendLoginVeriCodeUrl);
	}

	@Override
	protected LoginRequest.RequestParam appendMainBody() {
		
		LoginRequest.RequestParam rp = new LoginRequest.RequestParam();
		rp.with("staffId", staffId);
		rp.with("areaCode", areaCode);
		
		// The parameters are just these two keys, with no device type, unlike the
		// JSONRequest-based classes.
		return rp;
	}
	
	@Override
	public void onPostSuccess(String results) {
		try
		{
			// A missing "resultMsg" makes getString throw. The exception is printed and the handler
			// gets the failure of onPostFail.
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
		// Only delegates to LoginRequest for failure handling.
		super.onPostFail(e);
	}

}
