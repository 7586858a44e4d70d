/*
 * Queries the fixed indicator code for one user under a fixed action code. It turns the
 * "regionDev" entries of the reply's first indicator into a sorted list of
 * Horizonline4GResultItem. While doing so it keeps the largest idtDev as maxNumber, and then sends
 * the Horizonline4GResult to the Handler. Any parse error goes to onPostFail, which sends the same
 * what with a null obj, so a null obj is how the handler tells failure from success. A null reply
 * sends nothing.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.Horizonline4GResult;
import com.valvalio.ec.unitdesk.models.http.Horizonline4GResultItem;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query4GHorizonLineRequest extends ClientRequest{

	public final String TAG = "Query4GHorizonLineRequest";
	
	private String userId;
	private String actionCode = "SERV_UNIDESK_QUERY_4G_INDICATOR2";
	
	public Query4GHorizonLineRequest(Handler handler, int what, String userId) {
		super(handler, what);
		this.userId = userId;
		formRequest(false, "");
	}
	
	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest request = new JSONRequest("", "1111", actionCode);
		JSONObject param = new JSONObject();
		try { 
			param.put("uname", userId);
			param.put("indicatorCds", "ODEV_2927");
			param.put("qryType", "1");
			param.put("beginDate", "");
			param.put("endDate", "");
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		request.setParam(param);
		return request;
	}
	
	@Override
	public void onPostSuccess(String resultStr) {
		try {
			// A null reply produces no Message at all, so the handler is not notified in that
			// case.
			if(resultStr!=null) {
				Horizonline4GResult result = new Horizonline4GResult();
				// maxNumber starts at 0, so an empty regionDev, or all idtDev values at or below
				// 0, leave it at 0.
				result.maxNumber = 0;
				ArrayList<Horizonline4GResultItem> list = new ArrayList<Horizonline4GResultItem>();
				
				JSONObject obj = new JSONObject(resultStr);
				JSONArray array = obj.getJSONArray("indicator");
				// Only the first entry of "indicator" is used; an empty array throws and is
				// reported below as a failure.
				obj = array.getJSONObject(0);
				array = obj.getJSONObject("idtDevRank").getJSONArray("regionDev");
				
				int len = array.length();
				for(int i=0; i<len; i++) {
					JSONObject temp = array.getJSONObject(i);
					// Each entry is mapped by Gson, so the JSON keys must match the item's field
					// names.
					Horizonline4GResultItem item = gson.fromJson(temp.toString(), Horizonline4GResultItem.class);
					list.add(item);
					if(result.maxNumber<item.idtDev) {
						result.maxNumber = item.idtDev;
					}
				}
				// The list is sorted by the items' own ordering. maxNumber was already taken in
				// the loop, so the sort does not affect it.
				Collections.sort(list);
				result.regionDev = list;
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This calls this class's onPostFail, which reports failure as a null obj rather than
			// using the base handling.
			onPostFail(e);
		}
	}
	
	@Override
	public void onPostFail(Exception ex) {
		// Unlike the login requests, this does not call super, and it always sends a Message with
		// a null obj.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = null;
		handler.sendMessage(msg);
	}
}
