/*
 * Sends a template search. The JSON param holds the user id, area code, device type and the search
 * key, and the caller's action code goes on the JSONRequest. The reply's inner result string is
 * parsed into SearchTemplatesResult and delivered as the handler message's obj under the
 * constructor's what code, with no Bundle data. Fields read by appendMainBody are assigned before
 * formRequest runs.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.SearchTemplatesResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFuncTempRequest extends ClientRequest {
	public final String TAG = SearchFuncTempRequest.class.getSimpleName();
	
	private String userId;
	private String areaCode;
	private String deviceType;
	private String actionCode;
	/**
	 * Sent as "key" alongside the three identity fields.
	 */
	private String key;

	public SearchFuncTempRequest(Handler handler, int what, String userId,
			String areaCode, String deviceType, String key,String actionCode) {
		super(handler, what);
		this.actionCode=actionCode;
		this.userId = userId;
		this.areaCode = areaCode;
		this.deviceType = deviceType;
		this.key = key;
		formRequest();
	}

	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest jsonRequest = new JSONRequest("", "1111", actionCode);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("areaCode", areaCode);
			jsonObject.put("deviceType", deviceType);
			jsonObject.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonRequest.setParam(jsonObject);

		return jsonRequest;
	}
	
	@Override
	public void onPostSuccess(String results) {
		// With a null reply nothing is sent to the handler and onPostFail is not reached.
		if(results != null)
		{
			// This parse is outside the try. Only a failure on the inner result is caught, and
			// then the handler gets the failure of onPostFail.
			reusltStrObj = gson.fromJson(results, ResultStr.class);
			SearchTemplatesResult searchFuncTempResult = null;
			try
			{
				searchFuncTempResult = gson.fromJson(
						reusltStrObj.result, SearchTemplatesResult.class);

				Message message = Message.obtain();
				message.what = what;
				message.obj = searchFuncTempResult;
				// No Bundle is attached, so receivers get only what and obj.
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
		// Only delegates; all failure handling lives in the superclass.
		super.onPostFail(e);
	}

}
