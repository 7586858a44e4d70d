/*
 * Exercises the desktop configuration requests of ApiClient and the category request classes, with
 * replies from StandInTest. It reads the page and then changes the style. It moves, deletes and
 * adds tiles, accepts or dismisses recommended ones, and deletes and restores categories. Every
 * change is checked by reading the page again. Each request names its reply by a what code that
 * replies.await waits for.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.google.gson.Gson;
import com.valvalio.ec.unitdesk.models.http.AddCategoryResult;
import com.valvalio.ec.unitdesk.models.http.AddPostsResult;
import com.valvalio.ec.unitdesk.models.http.ArrPushLogParam;
import com.valvalio.ec.unitdesk.models.http.CategoryContent;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.GetCallbackCategoryResult;
import com.valvalio.ec.unitdesk.models.http.GetPushPostsResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.PostsGroup;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.models.http.SimpleResult;
import com.valvalio.ec.unitdesk.models.http.param.ArrGroupParam;
import com.valvalio.ec.unitdesk.models.http.param.DelInst;
import com.valvalio.ec.unitdesk.models.http.param.StrInst;
import com.valvalio.ec.unitdesk.net.logic.AddDelCategoryRequest;
import com.valvalio.ec.unitdesk.net.logic.QueryDeletePostsRequest;

import java.util.List;

import org.junit.Test;

/** The page configuration, the changes made to it, the recommended tiles and the deleted categories. */
public class DeskApiTest extends StandInTest {
    /**
     * One action string serves both tile moves and deletions and category deletions; which JSON
     * arguments are non-null decides what happens.
     */
    private static final String UPDATE = "DESKCFG_ACTION_DELETE_AND_UPDATE";
    /**
     * Turns the PostsInst, DelInst, StrInst and push parameter objects into the JSON strings the
     * requests take.
     */
    private final Gson gson = new Gson();

    /**
     * Reads the page configuration for a staff and area, requires sucess, and returns the first
     * page in resultObj.
     */
    private PageContent page(String staffId, String areaCode) throws Exception {
        ApiClient.getAllPosts(replies, 9, staffId, areaCode, "android", "DESKCFG_ACTION_QUERY_PAGE_CONFIG");
        GetAllPostsResult result = (GetAllPostsResult) replies.await(9).obj;
        assertTrue(result.sucess);
        return result.resultObj.get(0);
    }

    /**
     * Walks the categories, their groups and each group's tiles, returning the group that holds
     * instId, or null when none does; this is how moves and deletions are checked.
     */
    private static PostsGroup groupOf(PageContent page, long instId) {
        for (CategoryContent cate : page.categoryList) {
            for (PostsGroup group : cate.groupList) {
                for (PostsInst inst : group.funcTmpInstList) {
                    if (inst.instId == instId) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void pageConfigHoldsStyleCategoriesGroupsAndTiles() throws Exception {
        PageContent page = page("S1001", "025");
        // The expected values for S1001 in area 025 are style 2 and page id 5001.
        assertEquals("2", page.styleType);
        assertEquals(5001, page.pId);
        assertEquals("客户经理", page.roleInfos.get(0).roleName);
        assertEquals("lock", page.categoryList.get(0).categoryDesc);
        // Before any change, tile 131's group holds three tiles; after its move in the next test
        // it stands alone.
        assertEquals(3, groupOf(page, 131).funcTmpInstList.size());
        PostsInst mail = groupOf(page, 111).funcTmpInstList.get(0);
        assertEquals("1", mail.paramFormat);
        assertEquals("101.png", mail.iconName);
        assertEquals(1, mail.categoryId);

        // Querying by category for S1002 in 0510 gives style 1, and the requested cateId comes
        // back in the message data.
        ApiClient.getPostsByCateId(replies, 2, "S1002", "0510", "android", 2L, "DESKCFG_ACTION_QUERY_PAGE_CONFIG");
        Message m = replies.await(2);
        assertEquals("1", ((GetAllPostsResult) m.obj).resultObj.get(0).styleType);
        assertEquals(2L, m.getData().getLong("cateId"));
    }

    @Test
    public void desktopChangesShowInTheNextQuery() throws Exception {
        // Sets the style of page 5001 to 1; the page read again below must show it.
        ApiClient.updatePageStyle(replies, 1, "5001", "1", "DESKCFG_ACTION_UPDATE_PAGE_CONFIG_STYLE_TYPE");
        assertTrue(((SimpleResult) replies.await(1).obj).sucess);
        // tile 131 leaves its group for a group of its own in category 2, 111 joins group 13, 121 goes
        ApiClient.updateOrDelCFG(replies, 2, "S1001", "025", "android", null, null, null,
                gson.toJson(List.of(new PostsInst(131, 0, 5, 2), new PostsInst(111, 13, 3, 1))), gson.toJson(List.of(new DelInst(121))),
                null, UPDATE);
        // This answer is checked by resultCode 0, not by sucess.
        assertEquals("0", ((SimpleResult) replies.await(2).obj).resultCode);
        // Adds a tile built from StrInst to category 2 together with a new group whose fields are
        // blank; the answer returns both, and the tile must sit in that new group.
        ApiClient.addGroupInst(replies, 3, "S1001", "android", "025", "{\"categoryId\":2,\"sortNum\":1,\"categoryName\":\"业务应用\"}",
                gson.toJson(new StrInst("11", "", "", "", 112, "", "", 7, "", "1122", "", "", "")),
                "{\"\":\"\",\"sortNum\":\"\",\"groupDesc\":\"\",\"groupName\":\"\"}", "DESKCFG_ACTION_ADD_GROUP_INST");
        AddPostsResult added = (AddPostsResult) replies.await(3).obj;
        assertEquals("流量查询", added.resultObj.inst.instName);
        assertEquals(added.resultObj.group.groupId, added.resultObj.inst.groupId);
        // recommended tile 911 is kept in category 1, the one of funcId 115 dismissed
        ArrGroupParam keep = new ArrGroupParam(1, null, 0, 911, null);
        ApiClient.applyPush(replies, 4, "S1001", "025", "android", gson.toJson(List.of(keep)), "DESKCFG_ACTION_APPLY_PUSH_INFO");
        // The applyPush and addPushLog answers are not inspected; the test only waits for them to
        // arrive before the next step.
        replies.await(4);
        ApiClient.addPushLog(replies, 5, "android", "S1001", "025", gson.toJson(List.of(
                new ArrPushLogParam("115", "-1", "android", "S1001", "025", "", "", "", "2"))), "DESKCFG_ACTION_ADD_PUSH_LOG");
        replies.await(5);
        ApiClient.queryPushInfo(replies, 6, "S1001", "025", "android", "DESKCFG_ACTION_QUERY_PUSH_INFO");
        // Once one recommendation has been applied and the other dismissed, none is left to offer.
        assertTrue(((GetPushPostsResult) replies.await(6).obj).resultObj.groupList.isEmpty());

        // The page is read again, and it must show the style change, the move of 131, the new
        // group of 111, the removal of 121, the added tile and the accepted 911.
        PageContent page = page("S1001", "025");
        assertEquals("1", page.styleType);
        assertEquals(2, groupOf(page, 131).categoryId);
        assertEquals(1, groupOf(page, 131).funcTmpInstList.size());
        assertEquals(13, groupOf(page, 111).groupId);
        assertNull(groupOf(page, 121));
        assertEquals(2, groupOf(page, added.resultObj.inst.instId).categoryId);
        assertEquals(1, groupOf(page, 911).categoryId);
        // The style change touched page 5001 only, so S1002 in the same area keeps style 2.
        assertEquals("2", page("S1002", "025").styleType);
    }

    @Test
    public void deletedCategoriesAreListedAndRestored() throws Exception {
        // Deletes categories 1 and 2 through the same update action, passing only the category
        // JSON.
        ApiClient.updateOrDelCFG(replies, 1, "S1001", "025", "android", "[{\"categoryId\":1},{\"categoryId\":2}]", null, null,
                null, null, null, UPDATE);
        replies.await(1);
        new QueryDeletePostsRequest(replies, 2, "S1001", "025", "android", "DESKCFG_ACTION_QUERY_DELETED_CATEGORY");
        GetCallbackCategoryResult deleted = (GetCallbackCategoryResult) replies.await(2).obj;
        // The deleted list holds two entries, 3 first and then 2; category 1 is not among them.
        assertEquals(2, deleted.resultObj.size());
        assertEquals(3, deleted.resultObj.get(0).categoryId);
        assertEquals(2, deleted.resultObj.get(1).categoryId);

        // Restores category 3 by id; the answer carries its name and groups.
        new AddDelCategoryRequest(replies, 3, "S1001", "025", "android", "DESKCFG_ACTION_RECOVER_CATEGORY", 3);
        AddCategoryResult restored = (AddCategoryResult) replies.await(3).obj;
        assertEquals("历史应用", restored.resultObj.categoryName);
        assertEquals(311, restored.resultObj.groupList.get(0).funcTmpInstList.get(0).instId);
        PageContent page = page("S1001", "025");
        // After the restore, the page has two categories, with 3 second.
        assertEquals(2, page.categoryList.size());
        assertEquals(3, page.categoryList.get(1).categoryId);
        // Restoring 3 a second time, now that it is back, answers with sucess false.
        new AddDelCategoryRequest(replies, 3, "S1001", "025", "android", "DESKCFG_ACTION_RECOVER_CATEGORY", 3);
        assertFalse(((AddCategoryResult) replies.await(3).obj).sucess);
    }
}
