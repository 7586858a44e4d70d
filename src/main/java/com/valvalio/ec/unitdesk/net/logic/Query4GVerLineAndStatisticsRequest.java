/*
 * Queries three fixed indicator codes for a user and area with the caller's qryType and parses
 * each "idtQryResult" entry into a Verline4GResultItem. It also tracks the largest current or
 * parent value and copies the ODEV_2927 entry's names and numbers into the headline fields.
 * Finally it rounds the maximum up to a chart scale, both as text and as a number, and adds an
 * update-time label from the device clock. A JSONException sends a null obj, a null reply sends
 * nothing, and onPostFail also sends a null obj.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.models.http.Verline4GResult;
import com.valvalio.ec.unitdesk.models.http.Verline4GResultItem;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query4GVerLineAndStatisticsRequest extends ClientRequest{

	public final String TAG = "Query4GVerLineAndStatisticsRequest";
	
	private String userId;
	private String areaId;
	private String qryType;
	private String actionCode = "SERV_UNIDESK_QUERY_4G_INDICATOR1";
	
	public Query4GVerLineAndStatisticsRequest(Handler handler, int what, String userId, String areaId, String qryType) {
		super(handler, what);
		this.userId = userId;
		this.areaId = areaId;
		this.qryType = qryType;
		formRequest(false, "");
	}
	
	@Override
	protected JSONRequest appendMainBody() {
		JSONRequest request = new JSONRequest("", "1111", actionCode);
		JSONObject param = new JSONObject();
		try {
			param.put("areaId", areaId); 
			param.put("uname", userId);
			param.put("indicatorCds", "ODEV_2927,PDEV_3047,ODEV_3048");
			param.put("qryType", qryType);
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
		if(resultStr!=null) {
			Verline4GResult result = new Verline4GResult();
			try {
				result.maxNumber = 0;
				ArrayList<Verline4GResultItem> list = new ArrayList<Verline4GResultItem>();
				
				JSONObject obj = new JSONObject(resultStr);
				JSONArray array = obj.getJSONArray("idtQryResult");
				int len = array.length(); 
				for(int i=0; i<len; i++) {
					JSONObject temp = array.getJSONObject(i);
					Verline4GResultItem item = new Verline4GResultItem();
					try {
						// The value is read as text and parsed, so a missing, empty, "null" or
						// non-integer value such as "12.5" becomes 0 instead of failing the whole
						// reply.
						item.currentOrgDev = Integer.parseInt(temp.optString("currentOrgDev", ""));
					} catch (Exception e) {
						item.currentOrgDev = 0;
					}
					
					item.currentOrgName = temp.optString("currentOrgName", "");
					item.indicatorCd = temp.optString("indicatorCd", "");
					item.indicatorName = temp.optString("indicatorName", "");
					try {
						item.parentOrgDev = Integer.parseInt(temp.optString("parentOrgDev", ""));
					} catch (Exception e) {
						item.parentOrgDev = 0;
					}
					item.parentOrgName = temp.optString("parentOrgName", "");
					// optString returns a JSON null as the text "null", so it is blanked here.
					if(item.parentOrgName.equals("null")) item.parentOrgName = "";
					if(result.maxNumber<item.currentOrgDev) {
						result.maxNumber = item.currentOrgDev;
					}
					if(result.maxNumber<item.parentOrgDev) {
						result.maxNumber = item.parentOrgDev;
					}
					list.add(item);
					
					// If several entries carry ODEV_2927, the last one wins. If none does, the
					// headline fields keep their defaults.
					if(item.indicatorCd.equals("ODEV_2927")) {
						result.parentName = item.parentOrgName;
						result.childName = item.currentOrgName;
						result.parentNumber = item.parentOrgDev;
						result.childNumber = item.currentOrgDev;
					}
				} 
				// The maximum is rounded up to a scale label, and the label is parsed back so
				// maxNumber matches it. For example, 3456 gives "4000" and then 4000, and 123456
				// gives "20万" and then 200000.
				String maxNumberStr = getRealMaxNumberStr(result.maxNumber); 
				result.maxNumberStr = maxNumberStr;
				
				result.maxNumber = getRealMaxNumber(maxNumberStr);
				result.updateTime = getUpdateTime();
				result.idtQryResult = list;
			} catch (JSONException e) {
				// The Message is still sent, with a null obj, so the handler can detect the
				// failure.
				result = null;
			}
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds "year-month-day weekday hour:minute 更新" from the current time. MONTH is zero-based,
	 * hence the +1. DAY_OF_WEEK runs from 1 for Sunday, hence the -1 into an array that starts
	 * with Sunday. Minutes are not padded, so 9:05 shows as "9:5".
	 */
	private String getUpdateTime() {
		String[] days = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		StringBuffer sbf = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		sbf.append(cal.get(Calendar.YEAR)).append("-")
		.append(cal.get(Calendar.MONTH)+1).append("-")
		.append(cal.get(Calendar.DATE)).append(" ");
		sbf.append(days[cal.get(Calendar.DAY_OF_WEEK)-1]).append(" ");
		sbf.append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
		.append(cal.get(Calendar.MINUTE)).append(" ");
		sbf.append("更新");
		return sbf.toString();
	}
	
	/**
	 * Reverses the scale label: a trailing 万 drops the sign and multiplies by 10000, so "10万"
	 * gives 100000. A null or empty label gives 0.
	 */
	private int getRealMaxNumber(String number) {
		if(number==null || number.length()==0) {
			return 0;
		}
		if(number.contains("万")) {
			return (10000 * Integer.parseInt(number.substring(0, number.length()-1)));
		}
		return Integer.parseInt(number);
	}
	
	/**
	 * Rounds a non-negative value up to one more than its leading digit, followed by zeros.
	 * Lengths 1 to 5 stay plain digits: 7 gives "10" and 45000 gives "50000", except that a
	 * 5-digit value starting with 9 becomes "10万". Lengths 6 to 8 drop four zeros and add 万, so
	 * 12345678 gives "2000万". Longer values match no case and return "".
	 */
	private String getRealMaxNumberStr(int number) {
		String str = number+"";
		String realMaxNumberStr = "";
		int length = str.length();
		String first = str.charAt(0)+"";
		switch (length) {
		case 1:
			realMaxNumberStr = "10";
			break;
		case 2:
		case 3:
		case 4:
		case 5: 
			int val = Integer.parseInt(first);
			if(length==5) {
				if(first.equals("9")) {
					realMaxNumberStr = "10万";
				} else {
					StringBuffer sbf = new StringBuffer();
					for(int i=0; i<length-1; i++) {
						sbf.append("0");
					}
					realMaxNumberStr = (val+1) + sbf.toString();
				}
			} else {
				StringBuffer sbf = new StringBuffer();
				for(int i=0; i<length-1; i++) {
					sbf.append("0");
				}
				realMaxNumberStr = (val+1) + sbf.toString();
			}
			break;
		case 6:
		case 7:
		case 8:
			int v = Integer.parseInt(first);
			int i = length - 5;
			StringBuffer sbf = new StringBuffer();
			for(int j=0; j<i; j++) {
				sbf.append("0");
			}
			sbf.append("万");
			realMaxNumberStr = (v+1) + sbf.toString();
			break;
		}
		return realMaxNumberStr;
	}
	
	@Override
	public void onPostFail(Exception ex) {
		// This always reports failure as the caller's what with a null obj and does not call the
		// base handling.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = null;
		handler.sendMessage(msg);
	}
}
