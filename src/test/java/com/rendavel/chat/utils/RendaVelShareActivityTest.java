package com.rendavel.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;

/** Forwarding a text on the share route: the right button turns on picking, counts the picks, then sends the text to each picked chat and closes. */
@RunWith(RobolectricTestRunner.class)
public class RendaVelShareActivityTest {

    private static ChatInfo chatWith(long uid, String name) throws Exception {
        return ChatManager.instance().updateOrCreateChatInfoByMessage(new ChatMessage(ChatType.kSingleChat).parse(new JSONObject()
                .put("mtype", 1).put("msgid", uid).put("content", "hello")
                .put("peer_info", new JSONObject().put("uid", uid).put("name", name))), false);
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pick(ListView list, long chatId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == chatId) list.getAdapter().getView(i, null, list).findViewById(R.id.m1).performClick();
        }
    }

    @Test
    public void pickedChatsEachGetTheForwardedText() throws Exception {
        AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
        ChatInfo cleo = chatWith(601L, "Cleo");
        ChatInfo dario = chatWith(602L, "Dario");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARouter.getInstance().build("/message/activity/rendavel/share").withBoolean("transmit", true)
                .withSerializable("object", new RendaVelShareContent(ChatMessageType.kText, "See you at five")).navigation(host);
        RendaVelShareActivity share = Robolectric.buildActivity(RendaVelShareActivity.class,
                AppUnderTest.nextStartedActivity()).setup().get();
        View bar = share.findViewById(R.id.navBar);
        ListView list = share.findViewById(R.id.O0);

        withText(bar, share.getString(R.string.w0)).performClick();
        pick(list, 601L);
        pick(list, 602L);
        withText(bar, share.getString(R.string.M0, 2)).performClick();

        assertTrue(share.isFinishing());
        for (ChatInfo info : new ChatInfo[]{cleo, dario}) {
            Chat chat = ChatManager.instance().getChatWithChatInfo(info);
            assertEquals("See you at five", chat.itemAt(chat.itemCount() - 1).text());
        }
    }
}
