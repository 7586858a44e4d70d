package com.valvalio.ec.unitdesk.net.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.net.ResultStr;
import com.valvalio.ec.unitdesk.utils.JSONRequest;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import org.json.JSONObject;

/**
 * A desktop-server action whose reply's "result" is parsed into one model class: the settings,
 * mail, template, push and desktop-update calls and the tile counts. The handler gets obj = that
 * model (null when the server sent no result, e.g. no newer version) and, in the data Bundle, the
 * tile's postsId under "postsId" (0 for calls made for no tile).
 */
public class DeskActionRequest extends ClientRequest {
	public final String TAG = DeskActionRequest.class.getSimpleName();

	private String actionCode;
	private JSONObject param;
	private Class<?> resultClass;

	public DeskActionRequest(Handler handler, int what, String actionCode, JSONObject param,
			Class<?> resultClass) {
		this(handler, what, 0, actionCode, param, resultClass);
	}

	public DeskActionRequest(Handler handler, int what, long postsId, String actionCode,
			JSONObject param, Class<?> resultClass) {
		super(handler, what, postsId);
		// Every field is set before formRequest(), since appendMainBody() reads them.
		this.actionCode = actionCode;
		this.param = param;
		this.resultClass = resultClass;
		formRequest();
	}

	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest jsonRequest = new JSONRequest("", "1111", actionCode);
		jsonRequest.setParam(param);
		return jsonRequest;
	}

	@Override
	public void onPostSuccess(String results) {
		Object result = null;
		try {
			reusltStrObj = gson.fromJson(results, ResultStr.class);
			if (reusltStrObj != null && !StringUtils.isEmpty(reusltStrObj.result)) {
				result = gson.fromJson(reusltStrObj.result, resultClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = Message.obtain();
		message.what = what;
		message.obj = result;
		Bundle bundle = new Bundle();
		bundle.putLong("postsId", instId);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
