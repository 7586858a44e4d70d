/*
 * Fetches a staff member's areas as GetUserAreaRequest does, but sends the staff id as a JSON
 * object inside a single form-encoded "params" query parameter.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.GetAreaResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetUserAreaRequest2 extends ClientRequest {
	public final String TAG = "GetUserAreaRequest2";

	public GetUserAreaRequest2(Handler handler, int what, String staffId,
			String url) {
		super(handler, what);

		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("staffId", staffId);
		} catch (Exception e) {
		}
		requestParams
				.add(new BasicNameValuePair("params", json.toString()));

		// For example, staffId "A1" gives ?params=%7B%22staffId%22%3A%22A1%22%7D. As in the
		// sibling class, url must not already contain a query.
		url += "?" + URLEncodedUtils.format(requestParams, "UTF-8");

		formGetRequest(url);
	}

	@Override
	protected JSONRequest appendMainBody() {
		return null;
	}

	@Override
	public void onPostSuccess(String result) {

		// For a null or empty result Gson returns null, so the handler then receives a null obj.
		GetAreaResult res = gson.fromJson(result, GetAreaResult.class);

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = res;
		handler.sendMessage(msg);
	}

	@Override
	public void onPostFail(Exception e) {
		super.onPostFail(e);
	}

}
