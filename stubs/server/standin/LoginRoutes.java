/*
 * Part of the stand-in backend (see StandInServer): the login server's form posts under
 * /ecs_ua/loginController/ (user lookup, SMS codes and login, the Uname token and its check, user
 * areas) and the short-link lookup. Errors come back as {resultCode 1, resultMsg}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.bean.AuthResult;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.str;

class LoginRoutes {
    private static final String PATH = "/ecs_ua/loginController/";
    /** an SMS code is good for five minutes */
    private static final long CODE_LIFE = 5 * 60 * 1000;

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();

    LoginRoutes(StandInServer s) {
        this.s = s;
        s.routes.put(PATH + "getPhoneNumByStaffId.do", this::byStaffId);
        s.routes.put(PATH + "getUserInfoByPhoneNum.do", (p, b) -> userReply(one("phoneNum", p.get("phoneNum"))));
        s.routes.put(PATH + "sendLoginVeriCode.do", (p, b) -> sendCode(s.user(p.get("staffId"), p.get("areaCode")), p.get("areaCode")));
        s.routes.put(PATH + "sendLoginVeriCodeByPhoneNum.do", (p, b) -> sendCode(one("phoneNum", p.get("phoneNum")), null));
        s.routes.put(PATH + "phlogin.do", this::login);
        s.routes.put(PATH + "phloginByPhone.do", this::phoneLogin);
        s.routes.put(PATH + "getUname.do", this::uname);
        s.routes.put(PATH + "validUname.do", this::validUname);
        s.routes.put(PATH + "getUserArea.do", this::userAreas);
        s.routes.put("/dwz/query.php", this::shortLink);
    }

    /** One user, or a repeat staff's areas to choose from (user2List). */
    private JsonElement byStaffId(Map<String, String> p, String body) {
        List<JsonObject> users = s.users("staffId", p.get("staffId"));
        users.removeIf(u -> p.get("areaCode") != null && StandInServer.area(u, p.get("areaCode")) == null);
        if (users.size() < 2) {
            return userReply(users.isEmpty() ? null : users.get(0));
        }
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            for (JsonElement a : u.getAsJsonArray("areas")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("areaCode", str(a, "areaCode"));
                entry.addProperty("areaName", areaName(str(a, "areaCode")));
                entry.add("phoneNum", u.get("phoneNum"));
                entry.add("userName", u.get("userName"));
                list.add(entry);
            }
        }
        JsonObject reply = result(0, "查询成功");
        reply.addProperty("isRepeatStaff", "1");
        reply.add("user2List", list);
        return reply;
    }

    private JsonObject userReply(JsonObject u) {
        if (u == null) {
            return result(1, "用户不存在");
        }
        JsonObject user = new JsonObject();
        user.add("userId", u.get("staffId"));
        user.add("phoneNum", u.get("phoneNum"));
        user.add("userName", u.get("userName"));
        JsonArray areas = new JsonArray();
        for (JsonElement a : u.getAsJsonArray("areas")) {
            JsonObject area = new JsonObject();
            area.addProperty("areaId", str(a, "areaCode"));
            area.addProperty("name", areaName(str(a, "areaCode")));
            area.add("createTime", a.getAsJsonObject().get("createTime"));
            area.add("roleList", a.getAsJsonObject().get("roles"));
            areas.add(area);
        }
        user.add("areaList", areas);
        JsonObject reply = result(0, "查询成功");
        reply.addProperty("isRepeatStaff", "0");
        reply.add("user", user);
        return reply;
    }

    /** Sends a new code to the user's phone: kept in the outbox and printed. */
    private JsonObject sendCode(JsonObject u, String areaCode) {
        if (u == null) {
            return result(1, "用户不存在");
        }
        JsonObject sms = new JsonObject();
        sms.add("staffId", u.get("staffId"));
        sms.addProperty("areaCode", areaCode == null || areaCode.isEmpty()
                ? str(u.getAsJsonArray("areas").get(0), "areaCode") : areaCode);
        sms.add("phoneNum", u.get("phoneNum"));
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        sms.addProperty("time", System.currentTimeMillis());
        s.outbox.add(sms);
        String phone = str(u, "phoneNum");
        System.out.println("[stand-in SMS] to " + phone + " (" + str(u, "staffId") + "): 验证码 " + str(sms, "code"));
        return result(0, "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
    }

    /** The staff-id login: params = {"staffId","areaCode","validatecode"}. */
    private JsonElement login(Map<String, String> p, String body) {
        JsonObject params = JsonParser.parseString(p.get("params")).getAsJsonObject();
        String staffId = str(params, "staffId");
        String areaCode = str(params, "areaCode");
        if (s.user(staffId, areaCode) == null) {
            return result(1, "用户不存在");
        }
        return check(sms -> str(sms, "staffId").equals(staffId) && (areaCode.isEmpty() || str(sms, "areaCode").equals(areaCode)),
                str(params, "validatecode"));
    }

    private JsonElement phoneLogin(Map<String, String> p, String body) {
        JsonObject u = one("phoneNum", p.get("phoneNum"));
        if (u == null) {
            return result(1, "用户不存在");
        }
        JsonObject reply = check(sms -> str(sms, "phoneNum").equals(p.get("phoneNum")), p.get("validCode"));
        reply.add("staffId", u.get("staffId"));
        return reply;
    }

    /** Checks the code against the last one sent to the user, which a good login uses up. */
    private JsonObject check(java.util.function.Predicate<JsonObject> to, String code) {
        JsonObject last = null;
        for (JsonObject sms : s.outbox) {
            if (to.test(sms)) {
                last = sms;
            }
        }
        if (last == null || System.currentTimeMillis() - last.get("time").getAsLong() > CODE_LIFE) {
            return result(1, "验证码已失效，请重新获取");
        }
        if (!str(last, "code").equals(code)) {
            return result(1, "验证码错误");
        }
        s.outbox.remove(last);
        return result(0, "登录成功");
    }

    /** The user's Uname: a MutualAuth token of the desktop system (1001). */
    private JsonElement uname(Map<String, String> p, String body) {
        JsonObject u = s.user(p.get("staffId"), p.get("areaCode"));
        if (u == null || p.get("areaCode") == null) {
            return result(1, "用户不存在");
        }
        AuthInfo info = new AuthInfo();
        info.setPersonCode(str(u, "staffId"));
        info.setAreaCode(p.get("areaCode"));
        info.setPersonName(str(u, "userName"));
        info.setSystemId("1001");
        AuthResult auth = new MutualAuth().encode(info);
        if (!"0".equals(auth.getResultCode())) {
            return result(1, auth.getResultMsg());
        }
        JsonObject reply = result(0, "成功");
        reply.addProperty("Uname", auth.getCiphertext());
        return reply;
    }

    private JsonElement validUname(Map<String, String> p, String body) {
        AuthResult auth = new MutualAuth().validate(p.get("Uname"));
        JsonObject reply = result(Integer.parseInt(auth.getResultCode()), auth.getResultMsg());
        if (auth.getAuth() != null) {
            reply.addProperty("systemId", Integer.parseInt(auth.getAuth().getSystemId()));
            reply.addProperty("areaCode", auth.getAuth().getAreaCode());
            reply.addProperty("personName", auth.getAuth().getPersonName());
            reply.addProperty("personCode", auth.getAuth().getPersonCode());
        }
        return reply;
    }

    /** GET ?staffId= or ?params={"staffId":…}: the areas of every user of the staff id. */
    private JsonElement userAreas(Map<String, String> p, String body) {
        String staffId = p.containsKey("params") ? str(JsonParser.parseString(p.get("params")), "staffId") : p.get("staffId");
        JsonArray areas = new JsonArray();
        for (JsonObject u : s.users("staffId", staffId)) {
            for (JsonElement a : u.getAsJsonArray("areas")) {
                JsonObject area = new JsonObject();
                area.addProperty("areaId", str(a, "areaCode"));
                area.addProperty("name", areaName(str(a, "areaCode")));
                area.add("createTime", a.getAsJsonObject().get("createTime"));
                areas.add(area);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", areas.size() == 0 ? "1" : "0");
        reply.addProperty("resultMsg", areas.size() == 0 ? "用户不存在" : "查询成功");
        reply.add("areaList", areas);
        return reply;
    }

    /** tinyurl = …/<key>: {longurl, status 0}, or status -1 for an unknown link. */
    private JsonElement shortLink(Map<String, String> p, String body) {
        String tiny = String.valueOf(p.get("tinyurl"));
        JsonElement longUrl = s.data.getAsJsonObject("shortLinks").get(tiny.substring(tiny.lastIndexOf('/') + 1));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", longUrl == null ? -1 : 0);
        reply.add("longurl", longUrl);
        if (longUrl == null) {
            reply.addProperty("err_msg", "短网址不存在");
        }
        return reply;
    }

    private JsonObject one(String key, String value) {
        List<JsonObject> users = s.users(key, value);
        return users.isEmpty() ? null : users.get(0);
    }

    private String areaName(String areaCode) {
        return str(s.data.get("areaNames"), areaCode);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", msg);
        return reply;
    }
}
