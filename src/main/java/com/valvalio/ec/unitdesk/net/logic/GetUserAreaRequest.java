/*
 * Fetches the areas of a staff member with a GET request and posts the reply, parsed by Gson into
 * a GetAreaResult, to a Handler.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.GetAreaResult;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

public class GetUserAreaRequest extends ClientRequest {
	public final String TAG = "GetUserAreaRequest";

	public GetUserAreaRequest(Handler handler, int what, String staffId,
			String url) {
		super(handler, what);
		// Expects url to have no query string yet, since this produces url?staffId=<id> with the
		// id appended exactly as given.
		url += "?staffId=" + staffId;
		formGetRequest(url);

	}

	@Override
	protected JSONRequest appendMainBody() {
		return null;
	}

	@Override
	public void onPostSuccess(String result) {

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
