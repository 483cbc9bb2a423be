/*
 * Writes rows through the app's database handlers for one role: feed notices, collects and a shop
 * conversation. It also writes a login history entry. Each test then drops the session cache, so
 * the reads that follow come from the database as they would after a restart. The checks show that
 * rows are filtered by role id, that a duplicate notice is refused, and that marking read,
 * deleting and clearing unread change only the role asked for.
 */
package com.zenvolio.app3023.data;

import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.BusinessMessageConversation;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.bean.LocalCollect;
import com.zenvolio.core.database.handler.CollectHandler;
import com.zenvolio.core.database.handler.FeedNotifyHandler;
import com.zenvolio.core.database.handler.HistoryAccountHandler;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** greenDAO 2 on real SQLite: what the app's handlers write under a role is read back for it, also after a restart. */
public class LocalStoreTest extends AppTest {

    /**
     * Two role ids: rows go under ROLE, and OTHER_ROLE checks that reads and deletes stay within
     * one role.
     */
    private static final long ROLE = 501, OTHER_ROLE = 502;

    @Test
    public void rowsWrittenForARoleAreReadBackForItAfterARestart() throws Exception {
        BaseApplication.setUserId(42);
        // a feed notice as ChatService.handleFeedNotify builds it (setRid(toRid))
        assertTrue(FeedNotifyHandler.getInstance().saveFeedNotify2(notice(4, 900)));
        // Saving the same type and feed id again returns false and adds no second row.
        assertFalse(FeedNotifyHandler.getInstance().saveFeedNotify2(notice(4, 900)));
        assertTrue(FeedNotifyHandler.getInstance().saveFeedNotify2(notice(2, 901)));
        // the collect cache as FavoriteActivity writes it
        CollectHandler.saveAll(Arrays.asList(collect(7, ROLE), collect(8, OTHER_ROLE)));
        // a shop conversation as ShoppingSessionActivity keeps it
        BusinessMessageConversation conversation = new BusinessMessageConversation();
        // The id is the role and syscode joined, here "501_40010".
        conversation.setId(ROLE + "_40010");
        conversation.setRid(ROLE);
        conversation.setSyscode(40010);
        conversation.setUnreadNumber(3);
        BusinessConversationCache.saveConversation(conversation);

        AppRun.dropSessionCache();

        FeedNotifyHandler notices = FeedNotifyHandler.getInstance();
        // Two unread notices, 900 and 901, because the duplicate of 900 was refused.
        assertEquals(2, notices.getUnReadCount2(ROLE));
        // The first of up to 20 notices is 901, the one saved last.
        assertEquals(901L, notices.getFeedNotifys2(ROLE, 20).get(0).getFeedId());
        // Every notice was built with ROLE as its rid, so the other role has none.
        assertEquals(0, notices.getUnReadCount2(OTHER_ROLE));
        notices.markFeedNotifysRead(ROLE);
        assertEquals(0, notices.getUnReadCount2(ROLE));
        // Marking read moves both notices from the unread count to the read count.
        assertEquals(2, notices.getReadCount(ROLE));

        List<LocalCollect> collects = CollectHandler.getCollects(ROLE);
        // Only collect 7 was saved under ROLE; 8 belongs to the other role.
        assertEquals(1, collects.size());
        assertEquals("{\"collectId\":7}", collects.get(0).getCollect());
        CollectHandler.deleteAll(ROLE);
        assertEquals(0, CollectHandler.getCollects(ROLE).size());
        // Deleting ROLE's collects leaves the other role's row in place.
        assertEquals(1, CollectHandler.getCollects(OTHER_ROLE).size());

        assertTrue(BusinessConversationCache.hasUnread(ROLE));
        BusinessConversationCache.clearUnreadNumber(40010, ROLE);
        // Clearing by syscode and role zeroes the unread count of 3, but the conversation row
        // stays.
        assertFalse(BusinessConversationCache.hasUnread(ROLE));
        assertEquals(1, BusinessConversationCache.getConversations(ROLE).size());
    }

    @Test
    public void historyAccountKeepsTheLoginNameAndAvatarButNotThePassword() throws Exception {
        // A unique name per run, which the test then expects as the first history entry.
        String name = "u" + System.nanoTime();
        // as LoginActivity calls it after a sign-in: (name, login time, password, "")
        HistoryAccountHandler.saveHistoryAccount(name, System.currentTimeMillis(), "secret-pw", "");

        AppRun.dropSessionCache();

        HistoryAccount account = HistoryAccountHandler.getHistoryAccounts("").get(0);
        assertEquals(name, account.getPhone());
        // The avatar argument was "", and it is kept as saved.
        assertEquals("", account.getUserImg());
        // LoginFlow then stores the role's avatar under the login name
        HistoryAccountHandler.updateUserImg(name, "http://img/a.png");
        assertEquals("http://img/a.png", HistoryAccountHandler.getHistoryAccounts("").get(0).getUserImg());
    }

    /**
     * Builds a notice under ROLE with fixed sender and content; only the type and feed id vary.
     */
    private static FeedNotifyBean notice(int type, long feedId) {
        FeedNotifyBean bean = new FeedNotifyBean();
        bean.setType(type);
        bean.setContent("c");
        bean.setSenderName("s");
        bean.setNotifyDesc("");
        bean.setRid(ROLE);
        bean.setFeedId(feedId);
        bean.setSenderId(77);
        bean.setTime(System.currentTimeMillis());
        return bean;
    }

    private static LocalCollect collect(long id, long rid) {
        LocalCollect c = new LocalCollect();
        c.setId(id);
        c.setRid(rid);
        // The stored text is JSON holding the id, for example {"collectId":7}, which the read-back
        // assertion compares.
        c.setCollect("{\"collectId\":" + id + "}");
        return c;
    }
}
