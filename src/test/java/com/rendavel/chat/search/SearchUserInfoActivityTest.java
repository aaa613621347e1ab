/*
 * Seeds two chats, opens the user search from a plain host activity, and checks that typed text
 * narrows the list and a tapped row opens that chat. chatsWith builds a single-chat message for
 * each peer and keeps re-adding them through ChatManager until both stay listed. It is public so
 * other tests can seed chats the same way. The test then drives the search bar and a row click,
 * and reads the started intents from AppUnderTest.
 */
package com.rendavel.chat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;

import com.obvalia.talk.baseui.widgets.SearchBar;
import com.rendavel.chat.R;
import com.rendavel.chat.message.ChatActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;

/** The chat search: typing narrows the user's chats by name, a tapped one opens that chat and the search closes. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserInfoActivityTest {

    /** Chats from two peers, listed again until they stay listed while the app's start-up settles. */
    public static void chatsWith(long uid1, String name1, long uid2, String name2) throws Exception {
        // Each message uses its peer's uid as both msgid and peer_info uid, so the chat is keyed
        // by that uid.
        ChatMessage[] messages = new ChatMessage[2];
        for (int i = 0; i < 2; i++) {
            messages[i] = new ChatMessage(ChatType.kSingleChat).parse(new JSONObject().put("mtype", 1)
                    .put("msgid", i == 0 ? uid1 : uid2).put("content", "hello")
                    .put("peer_info", new JSONObject().put("uid", i == 0 ? uid1 : uid2).put("name", i == 0 ? name1 : name2)));
        }
        // The counter restarts at 0 whenever a chat had to be re-added. The loop ends after 25
        // rounds in a row in which both chats were already found, or after 250 rounds even if they
        // never settle.
        int listed = 0; // stored too, as a sync stores them
        for (int i = 0; i < 250 && listed < 25; i++) {
            listed++;
            for (ChatMessage m : messages) {
                if (ChatManager.instance().findChatInfo(m) == null) {
                    ChatManager.instance().updateOrCreateChatInfoByMessage(m, true);
                    listed = 0;
                }
            }
            // Each round waits about 40 ms, so a quiet run ends after roughly a second and the
            // worst case after about ten.
            AppUnderTest.idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void typedNameNarrowsTheChatsAndATapOpensTheChat() throws Exception {
        AppUnderTest.server().close();
        chatsWith(501L, "Annabel", 502L, "Boris");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchUserInfoActivity.open(host);
        SearchUserInfoActivity search = Robolectric.buildActivity(SearchUserInfoActivity.class,
                AppUnderTest.nextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.V0);
        // At least two rows are expected, not exactly two, since ChatManager.instance() is shared
        // and may hold chats besides the two seeded here.
        assertTrue(list.getAdapter().getCount() >= 2);

        ((SearchBar) search.findViewById(R.id.navBar)).setText("NNAB");
        // "NNAB" occurs in "Annabel" only when case is ignored, and it does not occur in "Boris",
        // so exactly one row remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(501L, ((ChatInfo) list.getAdapter().getItem(0)).chatId());

        // getView builds a fresh row for position 0 that is not attached to the list, and its
        // R.id.m1 child takes the click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.m1).performClick();
        assertTrue(search.isFinishing());
        Intent chat = AppUnderTest.nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The opened chat's ChatInfo arrives as the serializable "chat_info" extra.
        assertEquals(501L, ((ChatInfo) chat.getSerializableExtra("chat_info")).chatId());
    }
}
