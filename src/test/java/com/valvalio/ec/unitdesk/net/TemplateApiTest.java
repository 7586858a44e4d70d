/*
 * Checks the template catalogue calls against StandInServer. The type list reports new templates
 * per type, addFuncTempLog marks them as seen, and a fresh fetch shows the mark gone. The
 * templates of a type and a keyword search are checked as well. All replies come through the
 * shared Replies handler.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.valvalio.ec.unitdesk.models.http.ArrFuncTempLogEle;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.SearchTemplatesResult;
import com.valvalio.ec.unitdesk.models.http.TemplateType;
import com.valvalio.ec.unitdesk.models.http.TemplateTypeResult;

import java.util.List;

import org.junit.Test;

/** The template catalogue: types, the templates of a type, search, and new templates marked seen. */
public class TemplateApiTest extends StandInTest {

    /**
     * Fetches the whole type list again on each call, so it reflects the server's state at that
     * moment, such as after the seen-log is added.
     */
    private TemplateType type(int index) throws Exception {
        ApiClient.getTemplateType(replies, 1, "S1001", "android", "025", "DESKCFG_ACTION_QUERY_ALL_TEMP_TYPE");
        return ((TemplateTypeResult) replies.await(1).obj).resultObj.get(index);
    }

    @Test
    public void newTemplatesStayMarkedUntilSeen() throws Exception {
        // Type index 1 reports two new templates, ids 111 and 112. Type index 0 has none, and its
        // count is null rather than "0".
        TemplateType business = type(1);
        assertEquals("2", business.newFuncTempNum);
        assertEquals(List.of(111, 112), business.funcIdsForNew);
        DeskTopFuncTmp query = business.deskTopFuncTmpList.get(6);
        assertEquals("1", query.funcCode);
        assertEquals("1", query.isRepeat);
        assertEquals(2, query.reInstType.size());
        assertNull(type(0).newFuncTempNum);

        // Logs both new ids as seen for S1001 in 025. After this, type 1's new-template count is
        // null as well.
        ApiClient.addFuncTempLog(replies, 2, "S1001", "025", "android", new Gson().toJson(List.of(
                new ArrFuncTempLogEle("025", "1", "S1001", null, null, "android", "111"),
                new ArrFuncTempLogEle("025", "1", "S1001", null, null, "android", "112"))), "DESKCFG_ACTION_ADD_FUNC_TEMP_LOGS");
        replies.await(2);
        assertNull(type(1).newFuncTempNum);

        // The templates of type "2" come back as nine entries; entries 5 and 6 differ in funcCode
        // ("0" and "1").
        ApiClient.getTemplateListByTempId(replies, 3, "S1001", "android", "025", "2", List.of(112),
                "DESKCFG_ACTION_QUERY_TEMP_WITH_INST_TYPE");
        List<DeskTopFuncTmp> list = ((SearchTemplatesResult) replies.await(3).obj).resultObj;
        assertEquals(9, list.size());
        assertEquals("0", list.get(5).funcCode);
        assertEquals("1", list.get(6).funcCode);

        // The keyword search matches a single template, id 112.
        ApiClient.searchFuncTemp(replies, 4, "S1001", "025", "android", "流量", "DESKCFG_ACTION_SEARCH_FUNC_TEMP");
        list = ((SearchTemplatesResult) replies.await(4).obj).resultObj;
        assertEquals(1, list.size());
        assertEquals(112, list.get(0).funcId);
    }
}
