/*
 * Checks how ChatMessage turns server JSON and its own stored JSON into a message: which id
 * becomes the chat id, whether the signed-in user sent it, how time and status are derived, and
 * how @-mentions are kept and flagged. setUp signs in as uid 5 before each test, and isMeSend
 * comes out true for uid 5 and false for uid 9. The second test shows that toJson output parsed
 * again gives back the same fields.
 */
package cn.weldalor.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.chat.data.Status;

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
public class ChatMessageTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PathManager.getInstance().initialize(app, true);
        ContextUtil.INSTANCE.init(app);
        IDataStoreOwner.Companion.setApplication(app);
        Account.getInstance();
        // The calls above hand the Robolectric application to the path, context and data store
        // helpers before the account is touched; uid 5 is the "me" every assertion on isMeSend
        // relies on.
        AccountImpl.getImpl().updateLoginState(false, 5, "", "t");
    }

    @Test
    public void parseResolvesChatPeerSenderAndStatus() throws Exception {
        ChatMessage single = ChatMessage.fromJson(new JSONObject(
                "{\"ctype\":1,\"mtype\":1,\"msgid\":7,\"ct\":5,\"uid\":5,\"peerid\":9,\"content\":\"hi\"}"));
        // In a single chat (ctype 1) the chat id is taken from peerid, so 9, and ct 5 is read as
        // seconds, giving time 5000 ms.
        assertEquals(9, single.chatId());
        assertTrue(single.isMeSend());
        assertEquals(5000, single.time());
        assertEquals(Status.NORMAL, single.status());

        // In a group chat (ctype 2) the chat id comes from chat_id 77 even though peer_id 9 is
        // present, and ct_mills 123 is used as milliseconds unchanged.
        ChatMessage group = ChatMessage.fromJson(new JSONObject(
                "{\"ctype\":2,\"mtype\":3,\"chat_id\":77,\"peer_id\":9,\"uid\":9,\"ct_mills\":123}"));
        assertEquals(77, group.chatId());
        assertFalse(group.isMeSend());
        assertEquals(ChatMessageType.kVoice, group.type());
        assertEquals(123, group.time());
        // This group message carries no msgid and comes out FAILED, unlike the single message
        // above with msgid 7, which is NORMAL.
        assertEquals(Status.FAILED, group.status());

        // ctype -10001 makes fromJson return null instead of a message.
        assertNull(ChatMessage.fromJson(new JSONObject("{\"ctype\":-10001}")));
        // For mtype 28 text() returns the unsup value rather than content.
        ChatMessage unknown = ChatMessage.fromJson(new JSONObject("{\"ctype\":1,\"mtype\":28,\"content\":\"x\",\"unsup\":\"update\"}"));
        assertEquals("update", unknown.text());
    }

    @Test
    public void storedJsonParsesBackAndAtMeIsSetOnlyForUnread() throws Exception {
        // parse on a ChatMessage built with an explicit chat type reads the stored form, which has
        // no ctype; the two at entries share uid 5 and collapse into one member.
        ChatMessage msg = new ChatMessage(ChatType.kGroupChat).parse(new JSONObject(
                "{\"mtype\":1,\"msgid\":3,\"chat_id\":77,\"peer_id\":9,\"uid\":9,\"content\":\"@you\","
                        + "\"at\":[{\"uid\":5,\"name\":\"Me\"},{\"uid\":5,\"name\":\"dup\"}]}"));
        assertEquals(1, msg.atMembers().size());
        // updateAtMeStatus(false) keeps the mention flag off even though uid 5 is mentioned; only
        // true turns it on.
        msg.updateAtMeStatus(false);
        assertFalse(msg.isNewReceivedUnreadMsgAtMe());
        msg.updateAtMeStatus(true);
        assertTrue(msg.isNewReceivedUnreadMsgAtMe());

        // Round trip: parsing toJson output keeps chat id, server id, text, sender side and
        // mentions, and the kept mention is the first one, named Me.
        ChatMessage back = new ChatMessage(ChatType.kGroupChat).parse(msg.toJson());
        assertEquals(77, back.chatId());
        assertEquals(3, back.serverMsgId());
        assertEquals("@you", back.text());
        assertFalse(back.isMeSend());
        assertEquals("Me", back.atMembers().valueAt(0).getName());
    }
}
