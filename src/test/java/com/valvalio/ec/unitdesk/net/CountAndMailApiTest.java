/*
 * Calls the ApiClient count and mail requests and reads each answer from the replies handler
 * inherited from StandInTest. Each count answer must carry the postsId it was asked with in its
 * message data, so that every number can be matched to its tile. The mail list is checked for a
 * known sid and for an unknown one.
 */
package com.valvalio.ec.unitdesk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.valvalio.ec.unitdesk.models.desktop.GetNtNum;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.models.desktop.WeAgentTaskNum;
import com.valvalio.ec.unitdesk.models.http.QueryTaskListResult;
import com.valvalio.ec.unitdesk.models.http.ReturnValue;
import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import org.junit.Test;

/** The tiles' counts, each with its tile's postsId, and the mail list. */
public class CountAndMailApiTest extends StandInTest {

    /**
     * Waits for the message with this what, checks the postsId in its data bundle and returns the
     * parsed object from obj.
     */
    private Object reply(int what, long postsId) throws Exception {
        Message m = replies.await(what);
        assertEquals(postsId, m.getData().getLong("postsId"));
        return m.obj;
    }

    @Test
    public void countsComeBackWithTheirTile() throws Exception {
        AuthInfo info = new AuthInfo();
        info.setPersonCode("S1001");
        info.setAreaCode("025");
        info.setPersonName("张三");
        info.setSystemId("1001");
        String uname = new MutualAuth().encode(info).getCiphertext();

        ApiClient.queryNtNum(replies, 1, "S1001", 121L, "025", "UNIDESK_ACTION_GET_NT_NUM");
        assertEquals("2", ((GetNtNum) reply(1, 121L)).count);
        ApiClient.queryMsgNum(replies, 2, uname, 131L, "UNIDESK_ACTION_GET_NO_READ_SUM");
        assertEquals("1", ((GetNtNum) reply(2, 131L)).count);
        // A literal string takes the place of the encoded uname, and the reply's resultCode is
        // expected to be 1.
        ApiClient.queryMsgNum(replies, 2, "bm8gdG9rZW4=", 131L, "UNIDESK_ACTION_GET_NO_READ_SUM");
        assertEquals("1", ((GetNtNum) reply(2, 131L)).resultCode);
        // The mail count is keyed by the sid and sits under mail.count.
        ApiClient.getMailNumRequest(replies, 3, "sid-S1001", 111L, "UNIDESK_ACTION_GET_MAIL_NUM");
        assertEquals("2", ((Mails) reply(3, 111L)).mail.count);
        ApiClient.queryWeAgentTaskNum(replies, 4, "wa_zhangsan", 211L, "UNIDESK_GET_TASK_COUNT_BY_USERID");
        assertEquals("3", ((WeAgentTaskNum) reply(4, 211L)).taskCount);
        ApiClient.queryTodoThingNum(replies, 5, uname, "0,1", null, "1", 132L, "UNIDESK_ACTION_QUERY_TASK_LIST_BY_PARAMS");
        assertEquals("3", ((QueryTaskListResult) reply(5, 132L)).totalCount);
        // With these arguments the task list holds two tasks, and the title of the second one is
        // checked.
        ApiClient.queryTaskList(replies, 6, uname, "0", null, "3", 141L, "UNIDESK_ACTION_QUERY_TASK_LIST_BY_PARAMS");
        QueryTaskListResult tasks = (QueryTaskListResult) reply(6, 141L);
        assertEquals(2, tasks.taskList.size());
        assertEquals("报表复核", tasks.taskList.get(1).title);
        // simpleGetNum for the type approval answers through ReturnValue.returnValue.
        ApiClient.simpleGetNum(replies, 7, uname, "approval", 133L, "SERV_UNIDESK_QUERY_NUM");
        assertEquals("2", ((ReturnValue) reply(7, 133L)).returnValue);
    }

    @Test
    public void mailListHoldsTheFirstMailsOfTheSid() throws Exception {
        // Asked with 2, the list for this sid holds two mails.
        ApiClient.getMailListRequest(replies, 1, "sid-S1001", "2", "UNIDESK_ACTION_GET_MAIL_LIST");
        Mails mails = (Mails) replies.await(1).obj;
        assertEquals(2, mails.mail.data.size());
        assertEquals("培训通知", mails.mail.data.get(1).title);
        // An unknown sid gives a message whose obj is null, not an empty list.
        ApiClient.getMailListRequest(replies, 1, "sid-gone", "10", "UNIDESK_ACTION_GET_MAIL_LIST");
        assertNull(replies.await(1).obj);
    }
}
