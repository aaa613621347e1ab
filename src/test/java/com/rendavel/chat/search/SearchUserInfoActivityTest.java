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

import com.obvalia.account.AccountImpl;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.rendavel.chat.R;
import com.rendavel.chat.message.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;

/** The chat search: typing narrows the user's chats by name, a tapped one opens that chat and the search closes. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserInfoActivityTest {

    private void chatWith(long uid, String name) throws Exception {
        ChatManager.instance().updateOrCreateChatInfoByMessage(new ChatMessage(ChatType.kSingleChat).parse(new JSONObject()
                .put("mtype", 1).put("msgid", uid).put("content", "hello")
                .put("peer_info", new JSONObject().put("uid", uid).put("name", name))), false);
    }

    @Test
    public void typedNameNarrowsTheChatsAndATapOpensTheChat() throws Exception {
        AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
        chatWith(501L, "Annabel");
        chatWith(502L, "Boris");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchUserInfoActivity.open(host);
        SearchUserInfoActivity search = Robolectric.buildActivity(SearchUserInfoActivity.class,
                AppUnderTest.nextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.V0);
        assertTrue(list.getAdapter().getCount() >= 2);

        ((SearchBar) search.findViewById(R.id.navBar)).setText("NNAB");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(501L, ((ChatInfo) list.getAdapter().getItem(0)).chatId());

        list.getAdapter().getView(0, null, list).findViewById(R.id.m1).performClick();
        assertTrue(search.isFinishing());
        Intent chat = AppUnderTest.nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(501L, ((ChatInfo) chat.getSerializableExtra("chat_info")).chatId());
    }
}
