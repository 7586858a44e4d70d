/*
 * Part of the stand-in backend (see StandInServer): the desktop server. A request is
 * {"header":{"actionCode":…},"param":{…}}; the reply is {"resultCode","resultMsg","result":"<JSON text>"}
 * (the 4G indicators reply unwrapped). Each action is one method and one line in the table below.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvalio.ecs.mutual.util.bean.AuthResult;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Refusal;

import static standin.StandInServer.str;

class DeskActions {
    /** the 3DES key the app encodes passwords with (ModifyPwdActivity) */
    private static final String DES_KEY = "<DES_KEY>";

    private final StandInServer s;
    private final Map<String, Function<JsonObject, JsonElement>> actions = new HashMap<>();

    DeskActions(StandInServer s) {
        this.s = s;
        // page configuration and its changes
        actions.put("DESKCFG_ACTION_QUERY_PAGE_CONFIG", this::pageConfig);
        actions.put("DESKCFG_ACTION_UPDATE_PAGE_CONFIG_STYLE_TYPE", this::updateStyle);
        actions.put("DESKCFG_ACTION_QUERY_PUSH_INFO", p -> ok(flag(true, page(p).get("push"))));
        actions.put("DESKCFG_ACTION_ADD_GROUP_INST", this::addGroupInst);
        actions.put("DESKCFG_ACTION_APPLY_PUSH_INFO", this::applyPush);
        actions.put("DESKCFG_ACTION_DELETE_AND_UPDATE", this::deleteAndUpdate);
        actions.put("DESKCFG_ACTION_ADD_PUSH_LOG", this::pushLog);
        actions.put("DESKCFG_ACTION_QUERY_DELETED_CATEGORY", this::deletedCategories);
        actions.put("DESKCFG_ACTION_RECOVER_CATEGORY", this::recoverCategory);
        // templates
        actions.put("DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE", this::templateTypes);
        actions.put("DESKCFG_ACTION_QUERY_TEMP_WITH_INST_TYPE", this::templatesOfType);
        actions.put("DESKCFG_ACTION_SEARCH_FUNC_TEMP", this::searchTemplates);
        actions.put("DESKCFG_ACTION_ADD_FUNC_TEMP_LOGS", this::templatesSeen);
        // tile counts and contents
        actions.put("UNIDESK_ACTION_GET_NT_NUM", p -> counted("count", () -> unread("notices", str(p, "staffId"))));
        actions.put("UNIDESK_ACTION_GET_NO_READ_SUM", p -> counted("count", () -> unread("messages", person(p))));
        actions.put("UNIDESK_GET_TASK_COUNT_BY_USERID", p -> counted("taskCount",
                () -> weAgent(str(p, "userName")).getAsJsonArray("tasks").size()));
        actions.put("UNIDESK_ACTION_QUERY_TASK_LIST_BY_PARAMS", this::tasks);
        actions.put("SERV_UNIDESK_QUERY_NUM", this::serviceCount);
        actions.put("UNIDESK_ACTION_GET_MAIL_NUM", p -> mails(p, 0));
        actions.put("UNIDESK_ACTION_GET_MAIL_LIST", p -> mails(p, Integer.parseInt(str(p, "count"))));
        actions.put("SERV_UNIDESK_QUERY_4G_INDICATOR2", this::indicatorRanks);
        actions.put("SERV_UNIDESK_QUERY_4G_INDICATOR1", this::indicatorLines);
        // settings, accounts, logs
        actions.put("UNIDESK_ACTION_UPGRADE", this::upgrade);
        actions.put("UNIDESK_ACTION_UPDATE_PWD", this::modifyPwd);
        actions.put("UNIDESK_ACTION_BIND_WEAGENT", this::bindWeAgent);
        actions.put("UNIDESK_ACTION_EM_VERIFY", this::emVerify);
        actions.put("UNIDESK_ACTION_BINDING_ACCT", this::bindingAcct);
        actions.put("UNIDESK_ACTION_FEED_BACK", this::feedBack);
        actions.put("UNIDESK_ACTION_SEND_SHARE_SMS", this::sendShareSms);
        actions.put("UNIDESK_ACTION_USER_LOGIN_LOG", this::log);
        actions.put("UNIDESK_ACTION_USER_VISIT_TEMPLATE_LOG", this::log);
        actions.put("UNIDESK_ACTION_REGISTER_DEVICE", p -> {
            s.devices.put(str(p, "deviceId") + "/" + str(p, "userId"), p);
            return simple(true, "0", "注册成功");
        });
    }

    JsonElement dispatch(Map<String, String> params, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String action = str(request.get("header"), "actionCode");
        JsonElement param = request.get("param");
        Function<JsonObject, JsonElement> handler = actions.get(action);
        if (handler == null) {
            return error("未知的服务: " + action);
        }
        try {
            return handler.apply(param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject());
        } catch (Refusal e) {
            return error(e.getMessage());
        }
    }

    // ---- page configuration

    private JsonElement pageConfig(JsonObject p) {
        JsonObject page = page(p);
        JsonObject content = new JsonObject();
        content.add("styleType", page.get("styleType"));
        content.add("pId", page.get("pId"));
        JsonArray roles = new JsonArray();
        for (JsonElement r : StandInServer.area(s.user(str(p, "userId"), str(p, "areaCode")), str(p, "areaCode")).getAsJsonArray("roles")) {
            JsonObject role = new JsonObject();
            role.addProperty("sysTpId", "1001");
            role.add("roleId", r.getAsJsonObject().get("roleId"));
            role.add("roleName", r.getAsJsonObject().get("name"));
            role.add("cityCode", p.get("areaCode"));
            roles.add(role);
        }
        content.add("roleInfos", roles);
        List<JsonElement> cates = new ArrayList<>(page.getAsJsonArray("categoryList").asList());
        cates.sort((a, b) -> a.getAsJsonObject().get("sortNum").getAsInt() - b.getAsJsonObject().get("sortNum").getAsInt());
        content.add("categoryList", array(cates));
        return ok(flag(true, array(List.of(content))));
    }

    private JsonElement updateStyle(JsonObject p) {
        for (JsonObject page : s.pages.values()) {
            if (str(page, "pId").equals(str(p, "pId"))) {
                if (!str(p, "styleType").matches("[12]")) {
                    return simple(false, "1", "没有这种风格");
                }
                page.addProperty("styleType", str(p, "styleType"));
                return simple(true, "0", "风格切换成功");
            }
        }
        return simple(false, "1", "页面配置不存在");
    }

    /** A tile made from a template (inst: StrInst) in a new group of the category. */
    private JsonElement addGroupInst(JsonObject p) {
        JsonObject page = page(p);
        JsonObject cate = category(page.getAsJsonArray("categoryList"), json(p, "category").get("categoryId").getAsLong());
        JsonObject from = json(p, "inst");
        int funcId = from.get("funcId").getAsInt();
        boolean present = false;
        for (JsonObject inst : insts(page.getAsJsonArray("categoryList"))) {
            present |= inst.get("funcId").getAsInt() == funcId;
        }
        if (cate == null || present && !"1".equals(str(s.template(funcId), "isRepeat"))) {
            return ok(flag(false, null));
        }
        JsonObject inst = s.fill(new JsonObject(), from);
        inst.addProperty("instId", s.nextId.incrementAndGet());
        inst.add("sortNum", from.get("sortNum"));
        JsonObject group = newGroup(cate, 0, cate.getAsJsonArray("groupList").size());
        group.addProperty("groupName", str(json(p, "group"), "groupName"));
        group.getAsJsonArray("funcTmpInstList").add(inst);
        normalize(page.getAsJsonArray("categoryList"));
        JsonObject category = new JsonObject();
        for (String key : new String[] {"categoryId", "categoryName", "categoryDesc", "sortNum"}) {
            category.add(key, cate.get(key));
        }
        JsonObject added = new JsonObject();
        added.add("group", group);
        added.add("inst", inst);
        added.add("category", category);
        return ok(flag(true, added));
    }

    /** Moves the kept recommended tiles (ArrGroupParam) from the push category to the desktop. */
    private JsonElement applyPush(JsonObject p) {
        JsonObject page = page(p);
        JsonArray cates = page.getAsJsonArray("categoryList");
        int n = 0;
        for (JsonElement e : list(p, "arrGroup")) {
            JsonObject cate = category(cates, e.getAsJsonObject().get("categoryId").getAsLong());
            JsonObject inst = cate == null ? null : take(array(List.of(page.get("push"))), e.getAsJsonObject().get("instId").getAsLong());
            if (inst != null) {
                JsonObject group = group(cates, e.getAsJsonObject().get("groupId").getAsLong());
                (group == null ? newGroup(cate, 0, cate.getAsJsonArray("groupList").size()) : group)
                        .getAsJsonArray("funcTmpInstList").add(inst);
                n++;
            }
        }
        normalize(cates);
        normalize(array(List.of(page.get("push"))));
        return simple(true, "0", "已添加" + n + "个推荐磁贴");
    }

    /**
     * Applies, in this order: categories to delete (moved to the deleted ones, unless locked) and
     * to update, tiles to move (PostsInst: instId into groupId, a new group when 0, in categoryId),
     * groups to delete (with the tiles still in them), tiles to delete. The app sends one save in
     * several requests: a deleted group is kept aside (the page's "dropped"), so that a tile moved
     * out of it by a later request keeps its new place, and one moved into it is gone with it.
     * In updInst, the desktop's page positions, sortNum of a tile that stays in its group is the
     * group's place on the page; in updInstGrp it is the tile's place in its group.
     */
    private JsonElement deleteAndUpdate(JsonObject p) {
        JsonObject page = page(p);
        JsonArray cates = page.getAsJsonArray("categoryList");
        for (JsonElement e : list(p, "delCategory")) {
            JsonObject cate = category(cates, e.getAsJsonObject().get("categoryId").getAsLong());
            if (cate != null && !"lock".equals(str(cate, "categoryDesc"))) {
                cates.remove(cate);
                page.getAsJsonArray("deleted").add(cate);
            }
        }
        for (JsonElement e : list(p, "updCategory")) {
            JsonObject cate = category(cates, e.getAsJsonObject().get("categoryId").getAsLong());
            for (String key : new String[] {"categoryName", "sortNum"}) {
                if (cate != null && e.getAsJsonObject().has(key)) {
                    cate.add(key, e.getAsJsonObject().get(key));
                }
            }
        }
        JsonObject aside = page.getAsJsonObject("dropped");
        JsonArray dropped = array(List.of(aside));
        for (String key : new String[] {"updInst", "updInstGrp"}) {
            for (JsonElement e : list(p, key)) {
                move(cates, dropped, e.getAsJsonObject(), key.equals("updInst"));
            }
        }
        for (JsonElement e : list(p, "delGroup")) {
            JsonObject group = group(cates, e.getAsJsonObject().get("groupId").getAsLong());
            if (group != null) {
                category(cates, group.get("categoryId").getAsLong()).getAsJsonArray("groupList").remove(group);
                aside.getAsJsonArray("groupList").add(group);
            }
        }
        for (JsonElement e : list(p, "delInst")) {
            take(cates, e.getAsJsonObject().get("instId").getAsLong());
        }
        normalize(cates);
        return simple(true, "0", "保存成功");
    }

    private void move(JsonArray cates, JsonArray dropped, JsonObject to, boolean onPage) {
        JsonObject cate = category(cates, to.get("categoryId").getAsLong());
        JsonObject from = cate == null ? null : groupOfInst(cates, to.get("instId").getAsLong());
        JsonObject inst = cate == null ? null : take(cates, to.get("instId").getAsLong());
        if (inst == null && cate != null) {
            inst = take(dropped, to.get("instId").getAsLong());
        }
        long groupId = to.get("groupId").getAsLong();
        if (inst == null || group(dropped, groupId) != null) {
            return;
        }
        JsonObject group = group(cates, groupId);
        if (group != null && group.get("categoryId").getAsLong() != cate.get("categoryId").getAsLong()) {
            // a group left empty follows its tile to the other category
            if (group.getAsJsonArray("funcTmpInstList").size() > 0) {
                group = null;
            } else {
                category(cates, group.get("categoryId").getAsLong()).getAsJsonArray("groupList").remove(group);
                cate.getAsJsonArray("groupList").add(group);
            }
        }
        if (group == null) {
            group = newGroup(cate, groupId, to.get("sortNum").getAsInt());
        } else if (onPage && group == from) {
            // a tile that stays in its group gives the group its place on the page
            group.add("sortNum", to.get("sortNum"));
            group.getAsJsonArray("funcTmpInstList").add(inst);
            return;
        }
        inst.add("sortNum", to.get("sortNum"));
        group.getAsJsonArray("funcTmpInstList").add(inst);
    }

    private static JsonObject groupOfInst(JsonArray cates, long instId) {
        for (JsonElement c : cates) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groupList")) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("funcTmpInstList")) {
                    if (i.getAsJsonObject().get("instId").getAsLong() == instId) {
                        return g.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Logs what the user did with recommended tiles; those dismissed (operType "2") leave the push category. */
    private JsonElement pushLog(JsonObject p) {
        JsonObject page = page(p);
        for (JsonElement e : list(p, "arrPushLog")) {
            s.logs.add(e.getAsJsonObject());
            if ("2".equals(str(e, "operType"))) {
                for (JsonObject inst : insts(array(List.of(page.get("push"))))) {
                    if (str(inst, "funcId").equals(str(e, "funcId"))) {
                        take(array(List.of(page.get("push"))), inst.get("instId").getAsLong());
                    }
                }
            }
        }
        normalize(array(List.of(page.get("push"))));
        return simple(true, "0", "成功");
    }

    private JsonElement deletedCategories(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : page(p).getAsJsonArray("deleted")) {
            JsonObject cate = e.getAsJsonObject().deepCopy();
            cate.remove("groupList");
            list.add(cate);
        }
        return ok(flag(true, list));
    }

    private JsonElement recoverCategory(JsonObject p) {
        JsonObject page = page(p);
        JsonObject cate = category(page.getAsJsonArray("deleted"), p.get("categoryId").getAsLong());
        if (cate == null) {
            return ok(flag(false, null));
        }
        page.getAsJsonArray("deleted").remove(cate);
        page.getAsJsonArray("categoryList").add(cate);
        return ok(flag(true, cate));
    }

    // ---- templates: funcCode "1" marks a template new to the user

    private JsonElement templateTypes(JsonObject p) {
        JsonObject page = page(p);
        JsonArray types = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("templateTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            JsonArray templates = new JsonArray();
            JsonArray fresh = new JsonArray();
            for (JsonElement id : type.getAsJsonArray("funcIds")) {
                JsonObject t = s.template(id.getAsInt());
                boolean isNew = "1".equals(str(t, "funcCode")) && !page.getAsJsonArray("seen").contains(id);
                templates.add(marked(t, isNew));
                if (isNew) {
                    fresh.add(id);
                }
            }
            type.remove("funcIds");
            type.add("deskTopFuncTmpList", templates);
            type.add("funcIdsForNew", fresh);
            type.addProperty("newFuncTempNum", fresh.size() == 0 ? null : String.valueOf(fresh.size()));
            types.add(type);
        }
        return ok(flag(true, types));
    }

    /** The templates of one type, those of funcIds marked new. */
    private JsonElement templatesOfType(JsonObject p) {
        page(p);
        JsonArray fresh = p.has("funcIds") ? p.getAsJsonArray("funcIds") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("templateTypes")) {
            if (str(e, "tempTypeId").equals(str(p, "tempTypeId"))) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("funcIds")) {
                    list.add(marked(s.template(id.getAsInt()), fresh.contains(id)));
                }
            }
        }
        return ok(flag(list.size() > 0, list));
    }

    /** The templates whose name or description holds the key. */
    private JsonElement searchTemplates(JsonObject p) {
        JsonObject page = page(p);
        JsonArray list = new JsonArray();
        for (JsonElement t : s.data.getAsJsonArray("templates")) {
            if ((str(t, "funcName") + str(t, "funcDesc")).contains(str(p, "key"))) {
                list.add(marked(t.getAsJsonObject(), "1".equals(str(t, "funcCode"))
                        && !page.getAsJsonArray("seen").contains(t.getAsJsonObject().get("funcId"))));
            }
        }
        return ok(flag(true, list));
    }

    private JsonElement templatesSeen(JsonObject p) {
        JsonArray seen = page(p).getAsJsonArray("seen");
        for (JsonElement e : list(p, "arrFuncTempLog")) {
            JsonElement id = JsonParser.parseString(str(e, "funcId"));
            if (!seen.contains(id)) {
                seen.add(id);
            }
        }
        return simple(true, "0", "成功");
    }

    private static JsonObject marked(JsonObject template, boolean isNew) {
        JsonObject t = template.deepCopy();
        t.addProperty("funcCode", isNew ? "1" : "0");
        return t;
    }

    // ---- counts, tasks, mail, indicators

    private JsonElement counted(String key, Supplier<Integer> count) {
        JsonObject reply = new JsonObject();
        try {
            reply.addProperty(key, String.valueOf(count.get()));
            reply.addProperty("resultCode", "0");
            reply.addProperty("resultMsg", "成功");
        } catch (Refusal e) {
            reply.addProperty("resultCode", "1");
            reply.addProperty("resultMsg", e.getMessage());
        }
        return ok(reply);
    }

    private int unread(String kind, String staffId) {
        int n = 0;
        JsonElement list = s.data.getAsJsonObject(kind).get(staffId);
        for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
            n += e.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        return n;
    }

    /** The user's tasks in the given states (status "0,1"); queryType "1" asks for the count only. */
    private JsonElement tasks(JsonObject p) {
        JsonObject reply = new JsonObject();
        JsonArray found = new JsonArray();
        try {
            JsonElement tasks = s.data.getAsJsonObject("tasks").get(person(p));
            List<String> states = Arrays.asList(str(p, "status").split(","));
            for (JsonElement t : tasks == null ? new JsonArray() : tasks.getAsJsonArray()) {
                if (states.contains(str(t, "status")) && (str(p, "sysSourceId").isEmpty() || str(p, "sysSourceId").equals(str(t, "sysSourceId")))) {
                    found.add(t);
                }
            }
            reply.addProperty("resultCode", "0");
            reply.addProperty("resultMessage", "成功");
        } catch (Refusal e) {
            reply.addProperty("resultCode", "1");
            reply.addProperty("resultMessage", e.getMessage());
        }
        reply.addProperty("totalCount", String.valueOf(found.size()));
        reply.add("taskList", "1".equals(str(p, "queryType")) ? new JsonArray() : found);
        return ok(reply);
    }

    /** A tile's own count: the user's items of its serviceParam. */
    private JsonElement serviceCount(JsonObject p) {
        JsonElement items = s.data.getAsJsonObject("counters").getAsJsonObject(str(p, "serviceParam"));
        items = items == null ? null : items.getAsJsonObject().get(person(p));
        JsonObject reply = new JsonObject();
        reply.addProperty("returnValue", String.valueOf(items == null ? 0 : items.getAsJsonArray().size()));
        return ok(reply);
    }

    /** The mailbox of a sid: its unread count and its first mails (count of them). */
    private JsonElement mails(JsonObject p, int count) {
        for (JsonElement e : s.data.getAsJsonArray("mailboxes")) {
            JsonObject box = e.getAsJsonObject();
            if (str(box, "sid").equals(str(p, "sid"))) {
                JsonObject mail = new JsonObject();
                mail.add("url", box.get("url"));
                int unread = 0;
                JsonArray data = new JsonArray();
                for (JsonElement m : box.getAsJsonArray("mails")) {
                    unread += m.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
                    if (data.size() < count) {
                        data.add(m);
                    }
                }
                mail.addProperty("count", String.valueOf(unread));
                mail.add("data", data);
                JsonObject mails = new JsonObject();
                mails.add("loginname", box.get("loginname"));
                mails.add("mail", mail);
                return ok(mails);
            }
        }
        throw new Refusal("邮箱未登录或会话已失效");
    }

    /** The regions ranked by the first indicator (qryType "1" day, "2" month), unwrapped. */
    private JsonElement indicatorRanks(JsonObject p) {
        String code = str(p, "indicatorCds").split(",")[0];
        List<JsonElement> regions = new ArrayList<>(s.data.getAsJsonArray("regions").asList());
        regions.sort((a, b) -> value(b, code, p) - value(a, code, p));
        JsonArray ranks = new JsonArray();
        for (JsonElement r : regions) {
            JsonObject rank = new JsonObject();
            rank.add("regionName", r.getAsJsonObject().get("regionName"));
            rank.add("regionId", r.getAsJsonObject().get("regionId"));
            rank.addProperty("idtDev", value(r, code, p));
            rank.addProperty("rank", ranks.size() + 1);
            ranks.add(rank);
        }
        JsonObject devRank = new JsonObject();
        devRank.add("regionDev", ranks);
        JsonObject indicator = new JsonObject();
        indicator.add("idtDevRank", devRank);
        JsonObject reply = new JsonObject();
        reply.add("indicator", array(List.of(indicator)));
        return reply;
    }

    /** Each indicator of the area (areaId) against the province, unwrapped. */
    private JsonElement indicatorLines(JsonObject p) {
        JsonArray lines = new JsonArray();
        for (JsonElement r : s.data.getAsJsonArray("regions")) {
            if (!str(r, "regionId").equals(str(p, "areaId"))) {
                continue;
            }
            for (String code : str(p, "indicatorCds").split(",")) {
                int total = 0;
                for (JsonElement other : s.data.getAsJsonArray("regions")) {
                    total += value(other, code, p);
                }
                JsonObject line = new JsonObject();
                line.addProperty("indicatorCd", code);
                line.add("indicatorName", s.data.getAsJsonObject("indicatorNames").get(code));
                line.add("currentOrgName", r.getAsJsonObject().get("regionName"));
                line.addProperty("currentOrgDev", String.valueOf(value(r, code, p)));
                line.add("parentOrgName", s.data.get("province"));
                line.addProperty("parentOrgDev", String.valueOf(total));
                lines.add(line);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("idtQryResult", lines);
        return reply;
    }

    private static int value(JsonElement region, String code, JsonObject p) {
        JsonElement values = region.getAsJsonObject().get(code);
        return values == null ? 0 : values.getAsJsonArray().get("2".equals(str(p, "qryType")) ? 1 : 0).getAsInt();
    }

    // ---- settings, accounts, logs

    /** The channel's (packageCd) newer version, or no result when versionCode is the latest. */
    private JsonElement upgrade(JsonObject p) {
        JsonObject info = s.data.getAsJsonObject("upgrade").getAsJsonObject(str(p, "packageCd"));
        if (info == null) {
            throw new Refusal("未知的版本渠道");
        }
        if (p.get("versionCode").getAsInt() < info.get("softVersoinCode").getAsInt()) {
            return ok(info);
        }
        JsonObject latest = new JsonObject();
        latest.addProperty("resultCode", "0");
        latest.addProperty("resultMsg", "当前已是最新版本");
        return latest;
    }

    /** staffPwd and orgPwd come 3DES-encoded (utils.Des3); areaCode, when sent, picks the user. */
    private JsonElement modifyPwd(JsonObject p) {
        List<JsonObject> users = s.users("staffId", str(p, "staffId"));
        users.removeIf(u -> p.has("areaCode") && StandInServer.area(u, str(p, "areaCode")) == null);
        String newPwd;
        String oldPwd;
        try {
            newPwd = des3(str(p, "staffPwd"));
            oldPwd = des3(str(p, "orgPwd"));
        } catch (Exception e) {
            return simple(false, "1", "密码格式错误");
        }
        if (users.isEmpty()) {
            return simple(false, "1", "用户不存在");
        }
        if (!str(users.get(0), "password").equals(oldPwd)) {
            return simple(false, "1", "原密码错误");
        }
        for (JsonObject u : users) {
            u.addProperty("password", newPwd);
        }
        return simple(true, "0", "密码修改成功");
    }

    static String des3(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DES_KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private JsonElement bindWeAgent(JsonObject p) {
        JsonObject reply = new JsonObject();
        boolean good;
        try {
            good = str(weAgent(str(p, "userName")), "password").equals(str(p, "userPassword"));
        } catch (Refusal e) {
            good = false;
        }
        reply.addProperty("resultCode", good ? 0 : 1);
        reply.addProperty("resultMsg", good ? "绑定成功" : "账号或密码错误");
        return ok(reply);
    }

    /** The OA mail account check: result "000" and the mailbox's sid when account, password and city match. */
    private JsonElement emVerify(JsonObject p) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "001");
        reply.addProperty("resultMsg", "账号或密码错误");
        for (JsonElement box : s.data.getAsJsonArray("mailboxes")) {
            if (str(box, "account").equals(str(p, "account")) && str(box, "password").equals(str(p, "password"))
                    && str(box, "cityCode").equals(str(p, "cityCode"))) {
                reply.addProperty("result", "000");
                reply.addProperty("resultMsg", "验证成功");
                reply.add("sid", box.getAsJsonObject().get("sid"));
            }
        }
        return ok(reply);
    }

    /** The OA mail binding: the mailbox's owner and SID (BindingAcctResult) when account and password match. */
    private JsonElement bindingAcct(JsonObject p) {
        for (JsonElement box : s.data.getAsJsonArray("mailboxes")) {
            if (str(box, "account").equals(str(p, "account")) && str(box, "password").equals(str(p, "password"))) {
                JsonObject reply = new JsonObject();
                reply.add("SID", box.getAsJsonObject().get("sid"));
                reply.add("staffCode", box.getAsJsonObject().get("loginname"));
                reply.add("latnId", box.getAsJsonObject().get("cityCode"));
                return ok(reply);
            }
        }
        return error("账号或密码错误");
    }

    private JsonElement feedBack(JsonObject p) {
        if (str(p, "content").trim().isEmpty()) {
            return simple(false, "1", "反馈内容不能为空");
        }
        s.logs.add(p);
        return simple(true, "0", "感谢您的反馈");
    }

    /** Sends the recommendation to each mobile number; the others come back in failAccNbrs. */
    private JsonElement sendShareSms(JsonObject p) {
        JsonArray failed = new JsonArray();
        for (String nbr : str(p, "accNbrs").split(",")) {
            String mobile = nbr.replaceFirst("^\\+?86", "");
            if (mobile.matches("1[3-9]\\d{9}")) {
                JsonObject sms = new JsonObject();
                sms.addProperty("phoneNum", mobile);
                sms.add("content", p.get("content"));
                s.logs.add(sms);
            } else {
                failed.add(nbr);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("failAccNbrs", failed);
        return ok(reply);
    }

    private JsonElement log(JsonObject p) {
        s.logs.add(p);
        return simple(true, "0", "成功");
    }

    // ---- helpers

    /** The desktop of the request's user (userId) in its area. */
    private JsonObject page(JsonObject p) {
        JsonObject page = s.pages.get(str(p, "userId") + "/" + str(p, "areaCode"));
        if (page == null) {
            throw new Refusal("用户不存在");
        }
        return page;
    }

    /** The staff id of the request's Uname token. */
    private static String person(JsonObject p) {
        AuthResult auth = new MutualAuth().validate(str(p, "Uname"));
        if (!"0".equals(auth.getResultCode())) {
            throw new Refusal("鉴权失败: " + auth.getResultMsg());
        }
        return auth.getAuth().getPersonCode();
    }

    private JsonObject weAgent(String userName) {
        for (JsonElement a : s.data.getAsJsonArray("weAgentAccounts")) {
            if (str(a, "userName").equals(userName)) {
                return a.getAsJsonObject();
            }
        }
        throw new Refusal("微代理账号不存在");
    }

    /** Sets each group's categoryId and each tile's groupId and categoryId; drops empty groups. */
    static void normalize(JsonArray cates) {
        for (JsonElement c : cates) {
            JsonArray groups = c.getAsJsonObject().getAsJsonArray("groupList");
            for (int g = groups.size() - 1; g >= 0; g--) {
                JsonObject group = groups.get(g).getAsJsonObject();
                JsonArray list = group.getAsJsonArray("funcTmpInstList");
                if (list.size() == 0) {
                    groups.remove(g);
                    continue;
                }
                group.add("categoryId", c.getAsJsonObject().get("categoryId"));
                if (!group.has("sortNum")) {
                    group.addProperty("sortNum", g);
                }
                for (int i = 0; i < list.size(); i++) {
                    JsonObject inst = list.get(i).getAsJsonObject();
                    inst.add("groupId", group.get("groupId"));
                    inst.add("categoryId", c.getAsJsonObject().get("categoryId"));
                    if (!inst.has("sortNum")) {
                        inst.addProperty("sortNum", i);
                    }
                }
            }
        }
    }

    private JsonObject newGroup(JsonObject cate, long groupId, int sortNum) {
        JsonObject group = new JsonObject();
        group.addProperty("groupId", groupId != 0 ? groupId : s.nextId.incrementAndGet());
        group.addProperty("groupName", "");
        group.add("categoryId", cate.get("categoryId"));
        group.addProperty("sortNum", sortNum);
        group.add("funcTmpInstList", new JsonArray());
        cate.getAsJsonArray("groupList").add(group);
        return group;
    }

    private static JsonObject category(JsonArray cates, long categoryId) {
        for (JsonElement c : cates) {
            if (c.getAsJsonObject().get("categoryId").getAsLong() == categoryId) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject group(JsonArray cates, long groupId) {
        for (JsonElement c : cates) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groupList")) {
                if (g.getAsJsonObject().get("groupId").getAsLong() == groupId) {
                    return g.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static List<JsonObject> insts(JsonArray cates) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement c : cates) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groupList")) {
                for (JsonElement i : g.getAsJsonObject().getAsJsonArray("funcTmpInstList")) {
                    all.add(i.getAsJsonObject());
                }
            }
        }
        return all;
    }

    /** Takes a tile out of its group (left in place even when empty); null when there is none. */
    private static JsonObject take(JsonArray cates, long instId) {
        for (JsonElement c : cates) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groupList")) {
                JsonArray list = g.getAsJsonObject().getAsJsonArray("funcTmpInstList");
                for (JsonElement i : list) {
                    if (i.getAsJsonObject().get("instId").getAsLong() == instId) {
                        list.remove(i);
                        return i.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A parameter holding JSON text (the Gson lists and objects the app sends). */
    private static JsonObject json(JsonObject p, String key) {
        return str(p, key).isEmpty() ? new JsonObject() : JsonParser.parseString(str(p, key)).getAsJsonObject();
    }

    private static JsonArray list(JsonObject p, String key) {
        return str(p, key).isEmpty() ? new JsonArray() : JsonParser.parseString(str(p, key)).getAsJsonArray();
    }

    private static JsonArray array(List<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    private static JsonObject flag(boolean sucess, JsonElement resultObj) {
        JsonObject result = new JsonObject();
        result.addProperty("sucess", sucess);
        result.add("resultObj", resultObj);
        return result;
    }

    private static JsonElement simple(boolean sucess, String code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("sucess", sucess);
        result.addProperty("resultCode", code);
        result.addProperty("resultMsg", msg);
        return ok(result);
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "0");
        reply.addProperty("resultMsg", "成功");
        reply.addProperty("result", result.toString());
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "1");
        reply.addProperty("resultMsg", msg);
        return reply;
    }
}
