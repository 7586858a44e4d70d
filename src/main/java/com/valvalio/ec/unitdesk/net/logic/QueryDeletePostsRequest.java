/*
 * Sends the user id, area code and device type as the JSON param under the caller's action code.
 * It hands the handler the reply's result string parsed as GetCallbackCategoryResult. Success and
 * failure both reach the handler under the same what code; a failure is marked by arg1 of -1, with
 * the exception's message in obj. The constructor sets every field appendMainBody reads before it
 * calls formRequest.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.GetCallbackCategoryResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeletePostsRequest extends ClientRequest {
	public final String TAG = "QueryDeletePostsRequest";
	
	private String userId;
	private String areaCode;
	private String deviceType;
	private String actionCode;

	public QueryDeletePostsRequest(Handler handler, int what, String userId,
			String areaCode, String deviceType, String actionCode) {
		super(handler, what);
		
		this.userId = userId;
		this.areaCode = areaCode;
		this.deviceType = deviceType;
		this.actionCode = actionCode;
		formRequest();
	}

	@Override
	protected JSONRequest appendMainBody() {
		
		JSONRequest jsonRequest = new JSONRequest("", "1111",actionCode);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("areaCode", areaCode);
			jsonObject.put("deviceType", deviceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonRequest.setParam(jsonObject);

		return jsonRequest;
	}
	
	@Override
	public void onPostSuccess(String results) {
		if(results != null)
		{
			// Outside the try: a malformed outer reply throws from here and never reaches
			// onPostFail.
			reusltStrObj = gson.fromJson(results, ResultStr.class);
			GetCallbackCategoryResult callbackCategoryResult = null;
			try
			{
				callbackCategoryResult = gson.fromJson(
						reusltStrObj.result, GetCallbackCategoryResult.class);

				Message message = Message.obtain();
				message.what = what;
				message.obj = callbackCategoryResult;
				
				Bundle bundle = new Bundle();
				message.setData(bundle);
				
				handler.sendMessage(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The exception is wrapped in a RequestException because onPostFail below casts
				// its argument to that type.
				onPostFail(new RequestException(200, null, e));
			}
		}
	}
	
	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
		Message message = Message.obtain();
		message.what = what;
		// Message.obtain hands back a message with arg1 cleared to 0, so success messages carry 0
		// and a receiver can spot a failure by checking for -1.
		message.arg1 = -1;
		// Precondition: every exception passed in must be a RequestException, as the one built in
		// onPostSuccess is.
		message.obj = ((RequestException)e).getMsg();
		handler.sendMessage(message);
	}
}
