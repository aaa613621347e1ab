/*
 * Tests ChatMessageItemList over a SingleChat with peer 9 while signed in as uid 5. Messages are
 * fed through the chat's handleReceivedMessage. The tests check the list's rows, its update
 * callbacks, its position lookups and its lookup of the next unread voice message. The
 * constructor's boolean decides whether messages the chat already held show in a new list.
 */
package com.rendavel.chat.message.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.single.SingleChat;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.datastore.IDataStoreOwner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageItemListTest {
    private SingleChat chat;

    /**
     * The path, context and data-store singletons are set up before Account is first used; the
     * user then signs in as uid 5, so messages from uid 5 count as sent.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PathManager.getInstance().initialize(app, true);
        ContextUtil.INSTANCE.init(app);
        IDataStoreOwner.Companion.setApplication(app);
        Account.getInstance();
        AccountImpl.getImpl().updateLoginState(false, 5, "", "t");
        chat = new SingleChat(app, 9, false);
    }

    /**
     * Builds a single-chat message to peer 9 with a millisecond timestamp, delivers it to the chat
     * and returns it so tests can compare by identity.
     */
    private ChatMessage receive(int mtype, long uid, long timeMills, String content) throws Exception {
        ChatMessage message = ChatMessage.fromJson(new JSONObject()
                .put("ctype", 1).put("mtype", mtype).put("uid", uid).put("peerid", 9)
                .put("ct_mills", timeMills).put("content", content));
        chat.handleReceivedMessage(message);
        return message;
    }

    @Test
    public void rowsFollowTheChatWithTimeRowsAfterGapsAndTipRows() throws Exception {
        ChatMessageItemList list = new ChatMessageItemList(chat, true);
        // A one-element array lets the listener lambda count calls.
        int[] updates = {0};
        list.registerOnListUpdateListener(() -> updates[0]++);

        ChatMessage first = receive(1, 9, 1_000_000, "hi");
        receive(1, 5, 1_000_000 + 60_000, "me");            // within five minutes: no time row
        receive(102, 9, 1_000_000 + 120_000, "joined");      // tip row, no time row
        ChatMessage late = receive(1, 9, 1_000_000 + 11 * 60_000, "later");

        // Each of the four received messages triggers one list update.
        assertEquals(4, updates[0]);
        // Six rows: a time row before "hi", then "hi", "me" 60 s later, and the "joined" tip at
        // 120 s. Then comes a second time row, because "later" at 11 min is 9 min after the tip,
        // and finally "later".
        assertEquals(6, list.itemCount());
        assertEquals(MessageItemType.kTime, list.itemAt(0).getType());
        assertEquals(MessageItemType.kMessageReceived, list.itemAt(1).getType());
        assertEquals(MessageItemType.kMessageSend, list.itemAt(2).getType());
        assertEquals(MessageItemType.kTip, list.itemAt(3).getType());
        assertEquals("joined", list.itemAt(3).getText());
        assertEquals(MessageItemType.kTime, list.itemAt(4).getType());
        assertSame(late, list.itemAt(5).getMessage());

        // "hi" sits at position 1 because the first time row holds position 0.
        assertEquals(1, list.findMessagePosition(first));
        // Only the message rows from uid 9 are returned; the tip row at 3, also from uid 9, is
        // not.
        assertEquals(java.util.Arrays.asList(1, 5), list.findMessagePositionsByUserId(9));

        // After close, the list no longer follows the chat, so a further message leaves the count
        // at 6.
        list.close();
        receive(1, 9, 1_000_000 + 12 * 60_000, "unheard");
        assertEquals(6, list.itemCount());
    }

    @Test
    public void withoutHistoryOldMessagesStayOutAndVoicePlaysOnToTheNextUnread() throws Exception {
        receive(1, 9, 1_000, "old");
        long now = System.currentTimeMillis();
        // Passing false leaves out the message received before the list was made, so the list
        // starts with no rows.
        ChatMessageItemList list = new ChatMessageItemList(chat, false);
        assertEquals(0, list.itemCount());

        receive(3, 9, now + 1_000, "{\"url\":\"http://v/a.mp3\"}");
        receive(3, 5, now + 2_000, "{\"url\":\"http://v/mine.mp3\"}");
        ChatMessage next = receive(3, 9, now + 3_000, "{\"url\":\"http://v/b.mp3\"}");
        // The neighbour of a.mp3 skips mine.mp3, which uid 5 sent, and returns b.mp3, the next
        // unread voice message from the peer.
        assertSame(next, list.getNeighbourUnReadVoiceMessage("http://v/a.mp3").getMessage());

        next.setMessageReadLocally();
        // Once b.mp3 is marked read locally no unread voice message follows a.mp3, and an unknown
        // URL also finds nothing.
        assertNull(list.getNeighbourUnReadVoiceMessage("http://v/a.mp3"));
        assertNull(list.getNeighbourUnReadVoiceMessage("http://v/missing.mp3"));
    }
}
