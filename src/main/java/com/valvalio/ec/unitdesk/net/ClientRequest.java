package com.valvalio.ec.unitdesk.net;

import android.os.Handler;

import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.utils.HttpUtil;
import com.valvalio.ec.unitdesk.utils.JSONRequest;
import com.valvalio.ec.unitdesk.utils.StringUtils;

/**
 * A request to the desktop server: a JSON body (JSONRequest, with the action code in its header)
 * posted to Constants.desktopUrl. instId, when given, goes back to the handler with the reply.
 */
public abstract class ClientRequest extends BaseRequest {
	protected long instId;

	public ClientRequest(Handler handler, int what) {
		super(handler, what);
	}

	public ClientRequest(Handler handler, int what, long instId) {
		super(handler, what);
		this.instId = instId;
	}

	protected abstract JSONRequest appendMainBody();

	/**
	 * Sends the user's Uname with the request.
	 */
	protected void addHeader() {
		String uname = CommonApplication.getInstance().Uname;
		HttpUtil.getClient().addHeader("Uname", uname == null ? "" : uname);
	}

	protected void formRequest() {
		formRequest(false, "");
	}

	/**
	 * @param url the address to post to; an empty one means the desktop server
	 */
	protected void formRequest(boolean flag, String url) {
		addHeader();
		HttpUtil.post(StringUtils.isEmpty(url) ? Constants.getInstance().desktopUrl : url,
				appendMainBody(), responseHandler());
	}

	protected void formGetRequest(String url) {
		addHeader();
		HttpUtil.getClient().get(CommonApplication.getInstance(), url, responseHandler());
	}
}
