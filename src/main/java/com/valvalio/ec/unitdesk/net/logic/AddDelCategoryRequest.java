/*
 * Builds a JSON request that carries a user, area, device type and numeric category id under a
 * caller-chosen action code, then hands the server's reply to a Handler as an AddCategoryResult.
 * The constructor stores every field and then calls formRequest(), which comes after all the
 * values that appendMainBody reads are set. The body has the same four keys for every action, so
 * the operation sent depends only on actionCode.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.AddCategoryResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDelCategoryRequest extends ClientRequest {
	public final String TAG = "AddDelCategoryRequest";
	private String userId;
	private String areaCode;
	private String deviceType;
	private String actionCode;
	private long categoryId;

	@Override
	protected JSONRequest appendMainBody() {
		// The action code is the only part of this header that varies between calls; the other two
		// arguments are fixed for every request.
		JSONRequest json = new JSONRequest("", "1111", actionCode);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("areaCode", areaCode);
			jsonObject.put("deviceType", deviceType);
			jsonObject.put("categoryId", categoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		json.setParam(jsonObject);
		return json;
	}

	public AddDelCategoryRequest(Handler handler, int what, String userId,
			String areaCode, String deviceType, String actionCode,
			long categoryId) {
		super(handler, what);
		this.userId = userId;
		this.areaCode = areaCode;
		this.deviceType = deviceType;
		this.actionCode = actionCode;
		this.categoryId = categoryId;
		formRequest();
	}

	/**
	 * A null result sends no message. The server's "result" field is a JSON string, so it is
	 * parsed a second time into AddCategoryResult. If that parse throws, the handler gets the
	 * failure of onPostFail.
	 */
	@Override
	public void onPostSuccess(String result) {
		if (result != null) {
			reusltStrObj = gson.fromJson(result, ResultStr.class);
			try {
				AddCategoryResult res = gson.fromJson(reusltStrObj.result,
						AddCategoryResult.class);
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = res;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Wraps the caught exception as the cause, with code 200 and no message, so the
				// failure reaches the handler through the parent's failure path.
				onPostFail(new RequestException(200, null, e));
			}
		}
	}

	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
	}

}
