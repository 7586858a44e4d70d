/*
 * Runs the request classes that no screen calls yet against StandInServer. Each request starts as
 * soon as it is constructed and posts its result to the shared Replies handler. The checks cover
 * account binding, the mail account check by area, user areas, short links, Uname validation and
 * the 4G indicator queries. Several calls get their address by editing a Constants URL, and that
 * URL is put back afterwards.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.desktop.ShortLink;
import com.valvalio.ec.unitdesk.models.desktop.ValidUname;
import com.valvalio.ec.unitdesk.models.http.GetAreaResult;
import com.valvalio.ec.unitdesk.models.http.Horizonline4GResult;
import com.valvalio.ec.unitdesk.models.http.Verline4GResult;
import com.valvalio.ec.unitdesk.net.logic.BindWeAgentRequest;
import com.valvalio.ec.unitdesk.net.logic.EmVerifyNumPwdRequest;
import com.valvalio.ec.unitdesk.net.logic.GetUserAreaRequest;
import com.valvalio.ec.unitdesk.net.logic.GetUserAreaRequest2;
import com.valvalio.ec.unitdesk.net.logic.Query4GHorizonLineRequest;
import com.valvalio.ec.unitdesk.net.logic.Query4GVerLineAndStatisticsRequest;
import com.valvalio.ec.unitdesk.net.logic.ShortLinkRequest;
import com.valvalio.ec.unitdesk.net.logic.ValidUnameRequest;
import com.valvalio.ec.unitdesk.models.http.Uname;

import org.junit.Test;

/** The requests no screen calls yet: accounts, user areas, short links, Uname check, 4G indicators. */
public class OrphanRequestsTest extends StandInTest {

    @Test
    public void weAgentBindingAndMailAccountCheck() throws Exception {
        // Construction alone sends the request; the test only waits for what code 1. The same
        // account passes with its password and fails with a wrong one.
        new BindWeAgentRequest(replies, 1, "wa_zhangsan", "wa123", "UNIDESK_ACTION_BIND_WEAGENT");
        assertEquals(0, replies.await(1).arg1);
        new BindWeAgentRequest(replies, 1, "wa_zhangsan", "wrong", "UNIDESK_ACTION_BIND_WEAGENT");
        assertEquals(1, replies.await(1).arg1);
        new EmVerifyNumPwdRequest(replies, 2, "zhangsan@unitdesk.local", "mail123", "025", "UNIDESK_ACTION_EM_VERIFY");
        assertEquals(0, replies.await(2).arg1);
        // The same mail account and password pass in area 025 and fail in 0512, so the check
        // depends on the area as well as the credentials.
        new EmVerifyNumPwdRequest(replies, 2, "zhangsan@unitdesk.local", "mail123", "0512", "UNIDESK_ACTION_EM_VERIFY");
        assertEquals(1, replies.await(2).arg1);
    }

    @Test
    public void userAreasShortLinksAndUnameCheck() throws Exception {
        // The user-area address is made by swapping the last path name of the Uname address; the
        // Constants field itself is not changed.
        String url = Constants.getInstance().getUnameUrl.replace("getUname", "getUserArea");
        new GetUserAreaRequest(replies, 1, "S2001", url);
        GetAreaResult areas = (GetAreaResult) replies.await(1).obj;
        assertEquals("0512", areas.areaList.get(1).areaId);
        // GetUserAreaRequest2 takes a staff id with two areas (S1002) and returns both.
        new GetUserAreaRequest2(replies, 1, "S1002", url);
        areas = (GetAreaResult) replies.await(1).obj;
        assertEquals("无锡", areas.areaList.get(0).name);
        assertEquals(2, areas.areaList.size());

        // A known short link resolves with status 0 to its long address; an unknown one still
        // gives a ShortLink object, with status -1.
        new ShortLinkRequest(replies, 2, "http://dwz.cn/ud01");
        ShortLink link = (ShortLink) replies.await(2).obj;
        assertEquals(0, link.status);
        assertTrue(link.longurl.endsWith("/pages/web.html?app=kms"));
        new ShortLinkRequest(replies, 2, "http://dwz.cn/none");
        assertEquals(-1, ((ShortLink) replies.await(2).obj).status);

        // A Uname issued by getUname for S2001 in 0512 is validated; the reply carries system id
        // 1001, the area and the person name with its city in brackets.
        ApiClient.getUname(replies, 3, "S2001", "王五", "0512", "13800000004");
        new ValidUnameRequest(replies, 4, ((Uname) replies.await(3).obj).Uname);
        ValidUname valid = (ValidUname) replies.await(4).obj;
        assertEquals(0, valid.resultCode);
        assertEquals(1001, valid.systemId);
        assertEquals("0512", valid.areaCode);
        assertEquals("王五(苏州)", valid.personName);
        // A token the server cannot validate yields resultCode 2 rather than a failed request.
        new ValidUnameRequest(replies, 4, "bm8gdG9rZW4=");
        assertEquals(2, ((ValidUname) replies.await(4).obj).resultCode);
    }

    @Test
    public void fourGIndicatorsRankTheAreasAndSetThemAgainstTheProvince() throws Exception {
        // The area ranking for S1001: entries are listed by rank, so the third has rank 3, and
        // maxNumber 1780 is the largest value.
        new Query4GHorizonLineRequest(replies, 1, "S1001");
        Horizonline4GResult ranks = (Horizonline4GResult) replies.await(1).obj;
        assertEquals("苏州", ranks.regionDev.get(0).regionName);
        assertEquals(3, ranks.regionDev.get(2).rank);
        assertEquals(1780, ranks.maxNumber);
        String url = Constants.getInstance().desktopUrl;
        // a reply without the indicator list: the MutualAuth system list
        Constants.getInstance().desktopUrl = url.replace("unidesk/service.do", "system/getSysLst.do");
        // A reply without the indicator list leaves obj null instead of failing the request. The
        // finally block restores desktopUrl even if the assertion fails.
        try {
            new Query4GHorizonLineRequest(replies, 1, "S1001");
            assertNull(replies.await(1).obj);
        } finally {
            Constants.getInstance().desktopUrl = url;
        }
        // Gives three indicator rows and sets area 025's total (41230) against its parent's total
        // (115440).
        new Query4GVerLineAndStatisticsRequest(replies, 2, "S1001", "025", "2");
        Verline4GResult lines = (Verline4GResult) replies.await(2).obj;
        assertEquals(3, lines.idtQryResult.size());
        assertEquals("南京", lines.childName);
        assertEquals(41230, lines.childNumber);
        assertEquals(115440, lines.parentNumber);
    }
}
