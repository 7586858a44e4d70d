/*
 * Runs the login server's calls through ApiClient against StandInServer: staff lookup, SMS code,
 * code login, phone login and Uname. Each call posts its reply to the shared Replies handler under
 * the given what code, and await takes that reply. arg1 is 0 on success and 1 on a refusal, except
 * the Uname call, which refuses with -1. Codes are read back with StandInServer.latestCode, so a
 * code must be sent before the login that uses it.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.http.GetPhoneNumByStaffIdResult;
import com.valvalio.ec.unitdesk.models.http.StaffAreaInfo;
import com.valvalio.ec.unitdesk.models.http.Uname;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import org.junit.Test;

import standin.StandInServer;

/** The login server's calls: lookup, SMS code, login, Uname, and their refusals. */
public class LoginApiTest extends StandInTest {

    @Test
    public void staffIdLoginWithTheSentCodeGivesTheUname() throws Exception {
        // Looks up the staff id's phone number and areas; the reply comes back under what code 1,
        // and m.obj holds the parsed GetPhoneNumByStaffIdResult.
        ApiClient.getPhoneNumByStaffId(replies, 1, "S1001", "UNIDESK_ACTION_GET_PHONE_NUM");
        Message m = replies.await(1);
        assertEquals(0, m.arg1);
        GetPhoneNumByStaffIdResult result = (GetPhoneNumByStaffIdResult) m.obj;
        assertFalse(result.isRepeatStaff);
        assertEquals("13800000001", result.user.phoneNum);
        StaffAreaInfo area = result.user.areaList.get(0);
        assertEquals("025", area.areaId);
        assertEquals("客户经理", area.roleList.get(0).name);

        ApiClient.sendLoginVeriCode(replies, 2, "S1001", "025", "UNIDESK_ACTION_SEND_LOGIN_VERI_CODE");
        assertEquals("验证码已发送至138****0001", replies.await(2).obj);
        String code = StandInServer.latestCode("S1001");
        // Builds a code that is sure to be wrong: if the code sent was "000000" it tries "111111",
        // otherwise "000000". This gives a refusal with arg1 1 before the right code is tried.
        ApiClient.loginByVerCode(replies, 3, "S1001", "025", code.equals("000000") ? "111111" : "000000",
                "UNIDESK_ACTION_SMS_LOGIN_VALID");
        m = replies.await(3);
        assertEquals(1, m.arg1);
        assertEquals("验证码错误", m.obj);
        // Reuses what code 3; await has already removed the refusal, so this takes the fresh
        // reply.
        ApiClient.loginByVerCode(replies, 3, "S1001", "025", code, "UNIDESK_ACTION_SMS_LOGIN_VALID");
        assertEquals(0, replies.await(3).arg1);

        ApiClient.getUname(replies, 4, "S1001", "张三", "025", "13800000001");
        Uname uname = (Uname) replies.await(4).obj;
        // The Uname returned must decode through MutualAuth to the same person code that logged
        // in.
        assertEquals("S1001", new MutualAuth().validate(uname.Uname).getAuth().getPersonCode());
    }

    @Test
    public void phoneLoginGivesTheStaffIdAndARepeatStaffListsItsAreas() throws Exception {
        ApiClient.getUserInfoByPhoneNum(replies, 1, "13800000002");
        GetPhoneNumByStaffIdResult result = (GetPhoneNumByStaffIdResult) replies.await(1).obj;
        assertEquals("S1002", result.user.userId);
        assertEquals(2, result.user.areaList.size());
        assertEquals("渠道经理", result.user.areaList.get(0).roleList.get(0).name);
        ApiClient.sendLoginVeriCodeByPhoneNum(replies, 2, "13800000002");
        replies.await(2);
        ApiClient.phoneLoginByVerCode(replies, 3, "13800000002", StandInServer.latestCode("13800000002"));
        Message m = replies.await(3);
        assertEquals(0, m.arg1);
        assertEquals("S1002", m.getData().getString("staffId"));

        // S2001 is seeded as a repeat staff id with two areas; the second area's id and phone
        // number come from that seed.
        ApiClient.getPhoneNumByStaffId(replies, 1, "S2001", "UNIDESK_ACTION_GET_PHONE_NUM");
        result = (GetPhoneNumByStaffIdResult) replies.await(1).obj;
        assertTrue(result.isRepeatStaff);
        assertEquals("0512", result.user.areaList.get(1).areaId);
        assertEquals("13800000004", result.user.areaList.get(1).phoneNum);
    }

    @Test
    public void refusalsAndFailuresReachTheHandlerAsItReadsThem() throws Exception {
        ApiClient.getPhoneNumByStaffId(replies, 1, "S9999", "UNIDESK_ACTION_GET_PHONE_NUM");
        Message m = replies.await(1);
        assertEquals(1, m.arg1);
        assertEquals("用户不存在", m.obj);
        // The server is reset before each test and no code was sent to this number, so a login
        // with any code is refused with the server's expired-code text.
        ApiClient.phoneLoginByVerCode(replies, 3, "13800000001", "123456");
        m = replies.await(3);
        assertEquals(1, m.arg1);
        assertEquals("验证码已失效，请重新获取", m.obj);
        ApiClient.getUname(replies, 4, "S9999", "无名", "025", "");
        m = replies.await(4);
        assertEquals(-1, m.arg1);
        assertEquals("用户不存在", m.obj);

        String url = Constants.getInstance().getUnameUrl;
        // Replacing the page name sends the request to an address the server does not serve.
        // ApiClient then posts two replies: a REQUEST_FAIL text starting "no such address", and a
        // what-4 reply with arg1 -1. The finally block restores the shared Constants address for
        // later tests.
        Constants.getInstance().getUnameUrl = url.replace("getUname", "noSuchPage");
        try {
            ApiClient.getUname(replies, 4, "S1001", "张三", "025", "13800000001");
            assertTrue(((String) replies.await(RequestException.REQUEST_FAIL).obj).startsWith("no such address"));
            assertEquals(-1, replies.await(4).arg1);
        } finally {
            Constants.getInstance().getUnameUrl = url;
        }
    }
}
