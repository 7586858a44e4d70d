/*
 * Builds a JSON request whose param holds the user id, area code and device type, with the
 * caller's action code passed to JSONRequest. On a reply it parses the outer ResultStr, then
 * parses its result string into GetAllPostsResult, which goes to the handler as obj. The second
 * constructor also passes cateId to the superclass. Each constructor assigns every field
 * appendMainBody reads before it calls formRequest, and failure handling is left to the
 * superclass.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request built from userId, areaCode and deviceType, and hands the parsed
 * GetAllPostsResult to the handler under the caller's what code.
 */
public class QueryAllPostsRequest extends ClientRequest {
	public final String TAG = QueryAllPostsRequest.class.getSimpleName();
	
	private String userId;
	private String areaCode;
	private String deviceType;
	/**
	 * Goes to JSONRequest as its third argument, not into the param object.
	 */
	private String actionCode;

	
	public QueryAllPostsRequest(Handler handler, int what, String userId,
			String areaCode, String deviceType, String actionCode) {
		super(handler, what);
		
		this.actionCode = actionCode;
		this.userId = userId;
		this.areaCode = areaCode;
		this.deviceType = deviceType;
		// Called last, once all the fields appendMainBody reads are assigned.
		formRequest();
	}

	// cateId is returned to the handler in the message data
	public QueryAllPostsRequest(Handler handler, int what, String userId,
			String areaCode, String deviceType, long cateId,String actionCode) {
		super(handler, what, cateId);
		
		this.userId = userId;
		this.areaCode = areaCode;
		this.deviceType = deviceType;
		this.actionCode=actionCode;
		formRequest();
	}
	
	@Override
	protected void addHeader() {

	}
	@Override
	protected JSONRequest appendMainBody() {
		// The first two arguments are the same literals in every JSONRequest built by these
		// request classes; only actionCode changes from caller to caller.
		JSONRequest jsonRequest = new JSONRequest("", "1111", actionCode);
		
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, and the param is still sent with whatever keys were put
		// before it.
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
		// A null reply is dropped: the handler gets no message and onPostFail is not called.
		if(results != null)
		{
			// This parse is outside the try, so a malformed outer reply throws out of this method
			// and does not reach onPostFail.
			reusltStrObj = gson.fromJson(results, ResultStr.class);
			GetAllPostsResult getAllPostsResult = null;
			// If the inner result fails to parse, the handler gets the failure of onPostFail.
			try
			{
				getAllPostsResult = gson.fromJson(
						reusltStrObj.result, GetAllPostsResult.class);

				Message message = Message.obtain();
				message.what = what;
				message.obj = getAllPostsResult;
				
				Bundle bundle = new Bundle();
				// The Bundle is attached to every success message, whichever constructor built the
				// request, so a receiver can always look up "cateId".
				bundle.putLong("cateId", instId);
				message.setData(bundle);
				
				handler.sendMessage(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				onPostFail(new RequestException(200, null, e));
			}
		}
	}
	
	@Override
	public void onPostFail(Exception e) {
		// Adds nothing to the superclass, so what a handler sees on failure is decided there.
		super.onPostFail(e);
	}

}
