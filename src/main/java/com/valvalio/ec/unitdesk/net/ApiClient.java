/*
 * Each call constructs one request object from the caller's handler and what code; nothing is kept
 * or returned, so building the object is all a call does. Login calls and a few others use their
 * own request classes from net.logic. The rest share DeskActionRequest: an action code, a
 * JSONObject of parameters built with the private helpers, and the class the reply is parsed into.
 * The tile-count calls also pass the tile's postsId. The helpers nest: user and task build on
 * param, which builds on put.
 */
package com.valvalio.ec.unitdesk.net;

import android.os.Handler;
import android.widget.ImageView;

import com.valvalio.ec.unitdesk.models.desktop.GetNtNum;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.models.desktop.WeAgentTaskNum;
import com.valvalio.ec.unitdesk.models.http.AddPostsResult;
import com.valvalio.ec.unitdesk.models.http.BindingAcctResult;
import com.valvalio.ec.unitdesk.models.http.GetPushPostsResult;
import com.valvalio.ec.unitdesk.models.http.QueryTaskListResult;
import com.valvalio.ec.unitdesk.models.http.ReturnValue;
import com.valvalio.ec.unitdesk.models.http.SearchTemplatesResult;
import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.models.http.SmsSendResult;
import com.valvalio.ec.unitdesk.models.http.TemplateTypeResult;
import com.valvalio.ec.unitdesk.models.http.UpgradeInfo;
import com.valvalio.ec.unitdesk.net.logic.BindWeAgentRequest;
import com.valvalio.ec.unitdesk.net.logic.DeskActionRequest;
import com.valvalio.ec.unitdesk.net.logic.EmVerifyNumPwdRequest;
import com.valvalio.ec.unitdesk.net.logic.GetPhoneNumByStaffIdRequest;
import com.valvalio.ec.unitdesk.net.logic.GetUnameRequest;
import com.valvalio.ec.unitdesk.net.logic.GetUserInfoByPhoneNumRequest;
import com.valvalio.ec.unitdesk.net.logic.LoginByVerCodeRequest;
import com.valvalio.ec.unitdesk.net.logic.ModifyPwdRequest;
import com.valvalio.ec.unitdesk.net.logic.PhoneLoginByVerCodeRequest;
import com.valvalio.ec.unitdesk.net.logic.QueryAllPostsRequest;
import com.valvalio.ec.unitdesk.net.logic.SearchFuncTempRequest;
import com.valvalio.ec.unitdesk.net.logic.SendLoginVeriCodeByPhoneNumRequest;
import com.valvalio.ec.unitdesk.net.logic.SendLoginVeriCodeRequest;
import com.valvalio.ec.unitdesk.net.logic.ShortLinkRequest;
import com.valvalio.ec.unitdesk.utils.HttpUtil;
import com.valvalio.ec.unitdesk.utils.cache.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screens' calls to the servers. Each starts one request whose reply reaches the handler as
 * a Message with the caller's what code.
 */
public class ApiClient {

	/** Cancels every request still running. */
	public static void stop() {
		HttpUtil.cancelAllRequests(true);
	}

	public static void loadImage(String url, ImageView imageView) {
		// The same as the three-argument form, with no callback.
		ImageLoader.loadImage(url, imageView, null);
	}

	public static void loadImage(String url, ImageView imageView, ImageLoader.ImageLoaderCallback callback) {
		ImageLoader.loadImage(url, imageView, callback);
	}

	// ---- login server (form posts)

	/**
	 * The lookup is by staffId alone: the callers' fourth argument is an action code, not an
	 * area, so no areaCode is sent.
	 */
	public static void getPhoneNumByStaffId(Handler handler, int what, String staffId, String actionCode) {
		new GetPhoneNumByStaffIdRequest(handler, what, staffId, null);
	}

	public static void getUserInfoByPhoneNum(Handler handler, int what, String phoneNum) {
		new GetUserInfoByPhoneNumRequest(handler, what, phoneNum);
	}

	public static void sendLoginVeriCode(Handler handler, int what, String staffId, String areaCode, String actionCode) {
		new SendLoginVeriCodeRequest(handler, what, staffId, areaCode, actionCode);
	}

	public static void sendLoginVeriCodeByPhoneNum(Handler handler, int what, String phoneNum) {
		new SendLoginVeriCodeByPhoneNumRequest(handler, what, phoneNum);
	}

	public static void loginByVerCode(Handler handler, int what, String staffId, String areaCode, String verCode,
			String actionCode) {
		new LoginByVerCodeRequest(handler, what, staffId, areaCode, verCode, actionCode);
	}

	public static void phoneLoginByVerCode(Handler handler, int what, String phoneNum, String verCode) {
		new PhoneLoginByVerCodeRequest(handler, what, phoneNum, verCode);
	}

	public static void getUname(Handler handler, int what, String staffId, String userName, String areaCode,
			String phoneNum) {
		new GetUnameRequest(handler, what, staffId, userName, areaCode, phoneNum);
	}

	// ---- desktop server: page configuration and its changes

	public static void getAllPosts(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String actionCode) {
		new QueryAllPostsRequest(handler, what, staffId, areaCode, deviceType, actionCode);
	}

	/** The configuration again; cateId only comes back with the reply. */
	public static void getPostsByCateId(Handler handler, int what, String staffId, String areaCode,
			String deviceType, long cateId, String actionCode) {
		new QueryAllPostsRequest(handler, what, staffId, areaCode, deviceType, cateId, actionCode);
	}

	public static void updatePageStyle(Handler handler, int what, String pId, String styleType, String actionCode) {
		// pId is passed as text, so a numeric id must be converted by the caller.
		new DeskActionRequest(handler, what, actionCode, param("pId", pId, "styleType", styleType),
				SimpleResult.class);
	}

	public static void queryPushInfo(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String actionCode) {
		// The bare user() object; the staff id travels under the key userId.
		new DeskActionRequest(handler, what, actionCode, user(staffId, areaCode, deviceType),
				GetPushPostsResult.class);
	}

	/** Adds a tile made from a template, in a new group of the category. */
	public static void addGroupInst(Handler handler, int what, String staffId, String deviceType, String areaCode,
			String category, String inst, String group, String actionCode) {
		// category, inst and group are already JSON text, and they are put as String values. The
		// server therefore gets them as quoted strings inside the object, not as nested objects.
		new DeskActionRequest(handler, what, actionCode,
				put(user(staffId, areaCode, deviceType), "category", category, "inst", inst, "group", group),
				AddPostsResult.class);
	}

	/** Keeps recommended tiles: a Gson list of ArrGroupParam. */
	public static void applyPush(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String arrGroup, String actionCode) {
		// arrGroup goes the same way, as a string value rather than a JSON array.
		new DeskActionRequest(handler, what, actionCode, put(user(staffId, areaCode, deviceType), "arrGroup", arrGroup),
				SimpleResult.class);
	}

	/**
	 * Changes the configuration; each argument is a Gson list or null: categories to delete
	 * ({categoryId}) and to update ({categoryId, categoryName, sortNum}), groups to delete
	 * (DelGroup), tiles to move (PostsInst), tiles to delete (DelInst), tiles whose group changed
	 * (PostsInst).
	 */
	public static void updateOrDelCFG(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String delCategory, String updCategory, String delGroup, String updInst, String delInst,
			String updInstGrp, String actionCode) {
		// A list left null drops its key (see put), so one call carries only the changes it has.
		// For example, with only delInst set, the object holds userId, areaCode, deviceType and
		// delInst.
		new DeskActionRequest(handler, what, actionCode, put(user(staffId, areaCode, deviceType),
				"delCategory", delCategory, "updCategory", updCategory, "delGroup", delGroup, "updInst", updInst,
				"delInst", delInst, "updInstGrp", updInstGrp), SimpleResult.class);
	}

	/** Logs what the user did with recommended tiles: a Gson list of ArrPushLogParam. */
	public static void addPushLog(Handler handler, int what, String deviceType, String staffId, String areaCode,
			String arrPushLog, String actionCode) {
		new DeskActionRequest(handler, what, actionCode,
				put(user(staffId, areaCode, deviceType), "arrPushLog", arrPushLog), SimpleResult.class);
	}

	// ---- templates

	public static void getTemplateType(Handler handler, int what, String staffId, String deviceType, String areaCode,
			String actionCode) {
		new DeskActionRequest(handler, what, actionCode, user(staffId, areaCode, deviceType),
				TemplateTypeResult.class);
	}

	/** The templates of one type; those of newFuncIds come marked new. */
	public static void getTemplateListByTempId(Handler handler, int what, String staffId, String deviceType,
			String areaCode, String tempTypeId, List<Integer> newFuncIds, String actionCode) {
		// funcIds goes as a real JSON array of numbers, unlike the string lists sent by the other
		// calls.
		new DeskActionRequest(handler, what, actionCode, put(user(staffId, areaCode, deviceType),
				"tempTypeId", tempTypeId, "funcIds", new JSONArray(newFuncIds)), SearchTemplatesResult.class);
	}

	public static void searchFuncTemp(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String keyWord, String actionCode) {
		new SearchFuncTempRequest(handler, what, staffId, areaCode, deviceType, keyWord, actionCode);
	}

	/** Marks new templates seen: a Gson list of ArrFuncTempLogEle. */
	public static void addFuncTempLog(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String arrFuncTempLog, String actionCode) {
		new DeskActionRequest(handler, what, actionCode,
				put(user(staffId, areaCode, deviceType), "arrFuncTempLog", arrFuncTempLog), SimpleResult.class);
	}

	// ---- tile counts: the reply carries the tile's postsId back in its data

	public static void queryNtNum(Handler handler, int what, String staffId, long postsId, String areaCode,
			String actionCode) {
		// Uses the postsId form of DeskActionRequest, so the reply can be matched to its tile. The
		// staff id goes under staffId here, not userId.
		new DeskActionRequest(handler, what, postsId, actionCode, param("staffId", staffId, "areaCode", areaCode),
				GetNtNum.class);
	}

	public static void queryMsgNum(Handler handler, int what, String uname, long postsId, String actionCode) {
		// The key is "Uname", the same as in task().
		new DeskActionRequest(handler, what, postsId, actionCode, param("Uname", uname), GetNtNum.class);
	}

	public static void getMailNumRequest(Handler handler, int what, String sid, long postsId, String actionCode) {
		// The mail count comes back in the same Mails class that the mail list uses.
		new DeskActionRequest(handler, what, postsId, actionCode, param("sid", sid), Mails.class);
	}

	public static void queryWeAgentTaskNum(Handler handler, int what, String acctName, long postsId,
			String actionCode) {
		// The bound WeAgent account name is sent under userName.
		new DeskActionRequest(handler, what, postsId, actionCode, param("userName", acctName),
				WeAgentTaskNum.class);
	}

	/** The number of to-do tasks in the given states (queryType "1": the count only). */
	public static void queryTodoThingNum(Handler handler, int what, String uname, String status, String sysSourceId,
			String queryType, long postsId, String actionCode) {
		// Same parameters and result class as queryTaskList; only the action code differs.
		new DeskActionRequest(handler, what, postsId, actionCode, task(uname, status, sysSourceId, queryType),
				QueryTaskListResult.class);
	}

	/** The to-do tasks themselves; the action is the tile's serviceCode. */
	public static void queryTaskList(Handler handler, int what, String uname, String status, String sysSourceId,
			String queryType, long postsId, String serviceCode) {
		// serviceCode goes where the other calls pass an action code, so each tile reaches its own
		// service.
		new DeskActionRequest(handler, what, postsId, serviceCode, task(uname, status, sysSourceId, queryType),
				QueryTaskListResult.class);
	}

	/** A tile's count from its own service (serviceCode) and serviceParam. */
	public static void simpleGetNum(Handler handler, int what, String uname, String serviceParam, long postsId,
			String serviceCode) {
		// Same routing as queryTaskList; the reply is parsed into ReturnValue.
		new DeskActionRequest(handler, what, postsId, serviceCode, param("Uname", uname, "serviceParam", serviceParam),
				ReturnValue.class);
	}

	// ---- settings, mail, logs

	public static void upgrade(Handler handler, int what, String staffId, String packageCd, int versionCode,
			String deviceCode, String areaCode, String osVersion, String actionCode) {
		// versionCode is put as an int, so it goes as a JSON number while the other values go as
		// strings. A null value, for example deviceCode, leaves its key out.
		new DeskActionRequest(handler, what, actionCode, param("staffId", staffId, "packageCd", packageCd,
				"versionCode", versionCode, "deviceCode", deviceCode, "areaCode", areaCode, "osVersion", osVersion),
				UpgradeInfo.class);
	}

	public static void modifyPwd(Handler handler, int what, String staffId, String staffPwd, String orgPwd,
			String areaCode, String actionCode) {
		new ModifyPwdRequest(handler, what, staffId, staffPwd, orgPwd, areaCode, actionCode);
	}

	public static void modifyPwd(Handler handler, int what, String staffId, String staffPwd, String orgPwd,
			String actionCode) {
		// The same as the six-argument form, with a null areaCode.
		new ModifyPwdRequest(handler, what, staffId, staffPwd, orgPwd, null, actionCode);
	}

	public static void getMailListRequest(Handler handler, int what, String sid, String count, String actionCode) {
		// count is sent as text, not as a number.
		new DeskActionRequest(handler, what, actionCode, param("sid", sid, "count", count), Mails.class);
	}

	public static void userLoginLog(Handler handler, int what, String staffId, String areaCode, String deviceType,
			String osVersion, int versionCode, String versionName, String model, String actionCode) {
		// The user() base plus device and version details; versionCode goes as a number.
		new DeskActionRequest(handler, what, actionCode, put(user(staffId, areaCode, deviceType), "osVersion",
				osVersion, "versionCode", versionCode, "versionName", versionName, "model", model), SimpleResult.class);
	}

	public static void visitTemplateLogRequest(Handler handler, int what, String staffId, String areaCode,
			String postsId, String funcId, String title, String serviceCode, String serviceParam, String insttypeId,
			String deviceType, String osVersion, int versionCode, String versionName, String model,
			String actionCode) {
		// The tile's postsId is sent under the key instId, as a string. Every other argument goes
		// under its own name.
		new DeskActionRequest(handler, what, actionCode, put(user(staffId, areaCode, deviceType), "instId", postsId,
				"funcId", funcId, "title", title, "serviceCode", serviceCode, "serviceParam", serviceParam,
				"insttypeId", insttypeId, "osVersion", osVersion, "versionCode", versionCode, "versionName",
				versionName, "model", model), SimpleResult.class);
	}

	// ---- settings: feedback, recommendation, bound accounts

	public static void feedBack(Handler handler, int what, String staffId, String areaCode, String content,
			String actionCode) {
		new DeskActionRequest(handler, what, actionCode,
				param("staffId", staffId, "areaCode", areaCode, "content", content), SimpleResult.class);
	}

	/** Has the server send the recommendation SMS to the numbers (comma-separated). */
	public static void sendShareSms(Handler handler, int what, String staffId, String accNbrs, String content,
			String actionCode) {
		// accNbrs is one comma-separated string, passed as given.
		new DeskActionRequest(handler, what, actionCode,
				param("staffId", staffId, "accNbrs", accNbrs, "content", content), SmsSendResult.class);
	}

	public static void queryShortLink(Handler handler, int what, String tinyurl) {
		new ShortLinkRequest(handler, what, tinyurl);
	}

	public static void emVerifyNumPwd(Handler handler, int what, String account, String password, String cityCode,
			String actionCode) {
		new EmVerifyNumPwdRequest(handler, what, account, password, cityCode, actionCode);
	}

	/** Binds the OA mail account; the reply's BindingAcctResult carries the mail SID. */
	public static void bindingAcct(Handler handler, int what, String account, String password, String actionCode) {
		new DeskActionRequest(handler, what, actionCode, param("account", account, "password", password),
				BindingAcctResult.class);
	}

	public static void bindWeAgent(Handler handler, int what, String userName, String password, String actionCode) {
		new BindWeAgentRequest(handler, what, userName, password, actionCode);
	}

	private static JSONObject user(String staffId, String areaCode, String deviceType) {
		// Puts the staff id under the key userId. The desktop calls share this base object and add
		// their own keys to it with put.
		return param("userId", staffId, "areaCode", areaCode, "deviceType", deviceType);
	}

	private static JSONObject task(String uname, String status, String sysSourceId, String queryType) {
		// The four keys that both to-do queries send.
		return param("Uname", uname, "status", status, "sysSourceId", sysSourceId, "queryType", queryType);
	}

	private static JSONObject param(Object... keysAndValues) {
		// Starts from a fresh object; see put for the pairing rule.
		return put(new JSONObject(), keysAndValues);
	}

	/** Puts key, value pairs; a null value leaves its key out. */
	private static JSONObject put(JSONObject json, Object... keysAndValues) {
		// Steps two at a time, so keysAndValues must hold key, value pairs with String keys. An
		// odd count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key
		// throws ClassCastException; neither is caught.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			try {
				// org.json's put removes the key when the value is null, so param("sid", null,
				// "count", "10") gives {"count":"10"}. A repeated key keeps its last value.
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			} catch (JSONException e) {
				// A pair that fails, such as one with a NaN number, is printed and skipped; the
				// remaining pairs still go in.
				e.printStackTrace();
			}
		}
		return json;
	}
}
