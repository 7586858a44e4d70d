/*
 * A singleton, built when the class first loads, through the static block, from
 * CommonApplication's resources and the stored version type. Building it fills the server URLs
 * and, as a side effect, the two static area maps and desKey. The constructor calls
 * CommonApplication.getInstance(), so the class must not be touched before the application's
 * onCreate has run.
 */
package com.valvalio.ec.unitdesk.datastore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server addresses (from the settings in res/values), the open screens and the area tables.
 */
public class Constants {
	private static Constants instance;

	/** areaCode to the code the agent app knows the area by */
	public static Map<String, String> areaCodeMap = new HashMap<String, String>();
	/** areaCode to the area's name */
	public static Map<String, String> areaCodeNameMap = new HashMap<String, String>();
	/**
	 * Static but set in the constructor, like the two maps, so it is read from res/values once per
	 * process.
	 */
	public static String desKey;

	static {
		// Loading the class builds the instance, so the static maps and desKey are filled before
		// any code can read them.
		getInstance();
	}

	/**
	 * The preference key whose stored value picks the test servers or the official ones in the
	 * constructor.
	 */
	public final String VERSION_TYPE = "version_type";
	public String desktopUrl;
	public String desktopApkUrl;
	public String packageCd;
	public String getPhoneNumByStaffIdUrl;
	public String getUserInfoByPhoneNumUrl;
	public String phloginUrl;
	public String phloginByPhoneUrl;
	public String sendLoginVeriCodeUrl;
	public String sendLoginVeriCodeByPhoneNumUrl;
	public String getUnameUrl;
	public String validUnameUrl;
	public String shortLinkUrl;
	public String iconUrl;
	public String uploadPicUrl;
	public String knowledgeUrl;
	public String weAgentApkUrl;
	public String agentApkUrl;
	/**
	 * These are copy-on-write lists, so screens can be added or removed while another thread
	 * iterates them, without a ConcurrentModificationException.
	 */
	public List<Activity> activityList = new CopyOnWriteArrayList<Activity>();
	public List<String> activityNameList = new CopyOnWriteArrayList<String>();

	public static synchronized Constants getInstance() {
		if (instance == null) {
			instance = new Constants(CommonApplication.getInstance());
		}
		return instance;
	}

	private Constants(Context ctx) {
		Resources res = ctx.getResources();
		String vType = SystemPreference.getString(ctx, VERSION_TYPE);
		// Beta means a non-empty value other than "official". For example, "beta" gives
		// test_desktop_url and packageCd "2002", while "official" or an unset (empty) value gives
		// desktop_url and "2001". Only desktopUrl and packageCd depend on this choice.
		boolean beta = vType.length() > 0 && !"official".equals(vType);
		desktopUrl = res.getString(beta ? R.string.test_desktop_url : R.string.desktop_url);
		packageCd = beta ? "2002" : "2001";
		String login = res.getString(R.string.login_url);
		// Each login URL is login_url followed by a fixed page name, so login_url must already end
		// with its path separator.
		getPhoneNumByStaffIdUrl = login + "getPhoneNumByStaffId.do";
		getUserInfoByPhoneNumUrl = login + "getUserInfoByPhoneNum.do";
		phloginUrl = login + "phlogin.do";
		phloginByPhoneUrl = login + "phloginByPhone.do";
		sendLoginVeriCodeUrl = login + "sendLoginVeriCode.do";
		sendLoginVeriCodeByPhoneNumUrl = login + "sendLoginVeriCodeByPhoneNum.do";
		getUnameUrl = login + "getUname.do";
		// Unlike the others, this one ends in "?", so a query string can be appended to it.
		validUnameUrl = login + "validUname.do?";
		shortLinkUrl = res.getString(R.string.short_link_url);
		iconUrl = res.getString(R.string.icon_url);
		uploadPicUrl = res.getString(R.string.upload_pic_url);
		knowledgeUrl = res.getString(R.string.knowledge_url);
		weAgentApkUrl = res.getString(R.string.we_agent_apk_url);
		agentApkUrl = res.getString(R.string.agent_apk_url);
		desKey = res.getString(R.string.des_key);
		String[] codes = res.getStringArray(R.array.area_codes);
		String[] names = res.getStringArray(R.array.area_names);
		String[] agentCodes = res.getStringArray(R.array.area_agent_codes);
		// The three arrays are matched by index, so area_names and area_agent_codes need at least
		// as many items as area_codes, or this loop throws ArrayIndexOutOfBoundsException. A code
		// that appears twice keeps its last pair.
		for (int i = 0; i < codes.length; i++) {
			areaCodeNameMap.put(codes[i], names[i]);
			areaCodeMap.put(codes[i], agentCodes[i]);
		}
	}
}
