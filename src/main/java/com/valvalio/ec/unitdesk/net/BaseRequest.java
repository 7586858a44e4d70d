package com.valvalio.ec.unitdesk.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What ClientRequest and LoginRequest share: the caller's handler and code, and the reply of the
 * shared HttpUtil client turned back into the body text for onPostSuccess, or a RequestException
 * for onPostFail.
 */
abstract class BaseRequest {
	protected Handler handler;
	protected int what;
	protected Gson gson = new Gson();
	protected ResultStr reusltStrObj;

	BaseRequest(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	public void onPostSuccess(String result) {
	}

	/**
	 * Tells the handler that the request failed (what RequestException.REQUEST_FAIL, obj the text
	 * to show); a subclass may send its own code as well.
	 */
	public void onPostFail(Exception e) {
		Message msg = handler.obtainMessage(RequestException.REQUEST_FAIL,
				e instanceof RequestException ? ((RequestException) e).getMsg() : e.getMessage());
		handler.sendMessage(msg);
	}

	JsonHttpResponseHandler responseHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				onPostSuccess(response.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onPostSuccess(response.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				onPostSuccess(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onPostFail(new RequestException(statusCode, errorResponse == null ? null : errorResponse.toString(), throwable));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				onPostFail(new RequestException(statusCode, null, throwable));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onPostFail(new RequestException(statusCode, responseString, throwable));
			}
		};
	}
}
