/*
 * Issues and checks day-bound tokens for one system's user data, using a map from system key to
 * authCode fetched over HTTP from a service whose base URL comes from mutual-auth.properties.
 * encode turns an AuthInfo into a Base64 token whose signature depends on the system's authCode
 * and the current day's midnight in Asia/Shanghai. validate undoes that layout, checks the data
 * hash and the signature, and returns the rebuilt AuthInfo. Both lazily fetch the map if it is
 * still null, and validate refetches it once when a lookup or signature check fails.
 */
package com.valvalio.ecs.mutual.util.encode;

import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.bean.AuthResult;
import com.valvalio.ecs.mutual.util.bean.ResultCode;
import com.valvalio.ecs.mutual.util.json.JSONArray;
import com.valvalio.ecs.mutual.util.json.JSONObject;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class MutualAuth {

	/**
	 * Shared by all instances; replaced whole by initSystemMap, and stays null until a fetch
	 * succeeds.
	 */
	private static Map<String, String> systemMap;
	
	/**
	 * Stays empty if loading fails, since the IOException is swallowed.
	 */
	private static Properties properties;
	
	
	static {
		properties = new Properties();
		try (InputStream is = MutualAuth.class.getClassLoader().getResourceAsStream("mutual-auth.properties")) {
			properties.load(is);
		} catch (IOException e) {
		}
		initSystemMap();
		
	}
	
	
	public AuthResult encode(AuthInfo auth) {
		if (systemMap == null) {
			initSystemMap();
		}
		AuthResult result = new AuthResult();
		// `|` binds tighter than `||`, so a null auth is caught before any getter runs.
		if (auth == null || auth.getSystemId() == null | "".equals(auth.getSystemId())) {
			result.setResultCode("4");
			result.setResultMsg(ResultCode.getResultMsg("4"));
			return result;
		}
		try {
			MD5Util md5 = new MD5Util();
			// Builds the JSON from the bean's getters; null fields are removed so the token
			// carries only set values.
			JSONObject jsonObj = new JSONObject(auth);
			if (auth.getAreaCode() == null) {
				jsonObj.remove("areaCode");
			}
			if (auth.getPersonCode() == null) {
				jsonObj.remove("personCode");
			}
			if (auth.getPersonName() == null) {
				jsonObj.remove("personName");
			}
			if (auth.getSystemId() == null) {
				jsonObj.remove("systemId");
			}
			
			// Unlike validate, an unknown system here returns code 5 at once with no map reload.
			String authCode = systemMap.get(auth.getSystemId());
			if (authCode == null|| "".equals(authCode)){
				result.setResultCode("5");
				result.setResultMsg(ResultCode.getResultMsg("5"));
				return result;
			}
			
			
			String s = jsonObj.toString();
			
			// base64(json) m|x md5(json) m|x md5(authCode + today's midnight), then base64 of the whole
			StringBuffer sb = new StringBuffer();
			sb.append(BaseEncode.encode(s.getBytes("utf-8"))).append("m|x").append(md5.getMd5Auth(s, 3));
			
			// Tokens therefore verify only until the next Asia/Shanghai midnight, when validate
			// computes a different value and returns code 3.
			long t = getTodayZero();
			String x = md5.getMd5Auth(authCode+t, 6);
			sb.append("m|x").append(x);
			result.setResultCode("0");
			result.setResultMsg("加密成功");
			result.setCiphertext(BaseEncode.encode(sb.toString().getBytes("utf-8")));
			
		} catch (Exception e) {
			result.setResultCode("99");
			result.setResultMsg(ResultCode.getResultMsg("99"));
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Returns epoch millis for 00:00:00.000 today in Asia/Shanghai, whatever the JVM's default
	 * zone, so encode and validate on different hosts agree.
	 */
	public long getTodayZero(){
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));  
		int day = calendar.get(Calendar.DAY_OF_YEAR);  
		calendar.set(Calendar.DAY_OF_YEAR, day); 
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0); 
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0); 
		return calendar.getTimeInMillis();
	}
	
	
	public  AuthResult validate(String ciphertext) {
		return validate(ciphertext, 0);
	}
	
	/**
	 * count is 0 on the first call and 1 on the retry, so at most one reload and one recursive
	 * call happen.
	 */
	private AuthResult validate(String ciphertext, int count) {
		if (systemMap == null) {
			initSystemMap();
		}
		AuthResult result = new AuthResult();
		if (ciphertext == null || "".equals(ciphertext)) {
			result.setResultCode("2");
			result.setResultMsg(ResultCode.getResultMsg("2"));
			return result;
		}
		try {
			MD5Util md5 = new MD5Util();
			// The separator is escaped because split takes a regex; a token with an extra or
			// missing separator gives a part count other than 3 and code 2.
			String[] code = new String(BaseEncode.decode(ciphertext)).split("m\\|x");
			if (code.length != 3) {
				result.setResultCode("2");
				result.setResultMsg(ResultCode.getResultMsg("2"));
				return result;
			}

			long t = getTodayZero();
			// Part 0 is the Base64 JSON; it is hashed again and compared to part 1 so altered user
			// data is rejected.
			String paramStr = new String(BaseEncode.decode(code[0]), "utf-8");
			// the user data must still match its hash (the token's second part)
			if (!md5.getMd5Auth(paramStr, 3).equals(code[1])) {
				result.setResultCode("2");
				result.setResultMsg(ResultCode.getResultMsg("2"));
				return result;
			}
			JSONObject jsonObj = new JSONObject(paramStr);

			AuthInfo auth = new AuthInfo();
			
			auth.setPersonCode(jsonObj.optString("personCode", null));
			auth.setAreaCode(jsonObj.optString("areaCode", null));
			auth.setPersonName(jsonObj.optString("personName", null));
			// systemId is read with getString while the other fields fall back to null, so a token
			// without it ends in the catch with code 99.
			auth.setSystemId(jsonObj.getString("systemId"));
			
			String authCode = systemMap.get(auth.getSystemId());

			// unknown system or stale key: reload the system list once and retry
			if (authCode == null || "".equals(authCode)) {
				result.setResultCode("1");
				result.setResultMsg(ResultCode.getResultMsg("1"));
				// Example: a system added after the map was fetched gives code 1, then the reload
				// and the retry with count 1 find it; if it is still missing, the retry's code 1
				// is returned.
				if (count == 0 ) {
					initSystemMap();			
					result = validate(ciphertext, 1);
				}
				return result;
			}
			
			// Recomputes the third token part the same way encode builds it, from authCode and
			// today's midnight.
			String c = md5.getMd5Auth(authCode + t, 6);

			// A changed authCode or a token from an earlier day both land here; the reload covers
			// the changed-key case.
			if(!c.equals(code[2])) {
				result.setResultCode("3");
				result.setResultMsg(ResultCode.getResultMsg("3"));
				if (count == 0) {
					initSystemMap();
					result = validate(ciphertext, 1);
				}
				return result;
			}
			

			result.setResultCode("0");
			result.setResultMsg(ResultCode.getResultMsg("0"));
			
			result.setAuth(auth);
		} catch (Exception e) {
			result.setResultCode("99");
			result.setResultMsg(ResultCode.getResultMsg("99"));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POSTs to the configured base URL plus the list path and builds a fresh ConcurrentHashMap
	 * from each sysLst entry's sysKey and authCode.
	 */
	private static void initSystemMap() {
		String url = properties.getProperty("mutualauth.system.url") + "/system/getSysLst.do";
		String listStr = httpInvok(url);
		// httpInvok returns an empty string on any failure, which leaves the previous map, or
		// null, in place.
		if (!"".equals(listStr)) {
			JSONObject jsonObj = new JSONObject(listStr);
			if ("0".equals(jsonObj.getString("resultCode"))) {
				Map<String, String> map = new  ConcurrentHashMap<String, String>();
				JSONArray arr = jsonObj.getJSONArray("sysLst");
				for (int i = 0; i < arr.length(); i++) {
					map.put(arr.getJSONObject(i).getString("sysKey"), arr.getJSONObject(i).getString("authCode"));
				}
				// The reference is swapped only after the map is filled, so concurrent readers
				// never see a half-built map.
				systemMap = map;
			}
		}
		
	}

	

	/**
	 * Sends a POST with no body and returns the response lines joined without newlines, or an
	 * empty string if anything throws.
	 */
	private static String httpInvok(String urlPath) {
		HttpURLConnection conn = null;
		String result = "";
		BufferedReader br = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("contentType", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			conn.connect();


			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				result += line;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					
				}
			}
			if (conn != null) {
				// Runs in finally, so the connection is released on both success and failure.
				conn.disconnect();
			}
		}
		return result;
	}
	
	
	
	
}
