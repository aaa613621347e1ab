package com.rendavel.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.weldalor.im.chat.ChatInfo;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.rendavel.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;

/** The chat service opens a one-to-one chat with the member; the chat shows its input row. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatServiceOpensTheMembersChat() throws Exception {
        AppUnderTest.server();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Param param = new Param();
        param.put("chat_info", new MemberInfo(11, "Cy", "", "", 1));
        RouterConstants.INSTANCE.openUrl(host, "/message/service/chat", param);

        Intent started = AppUnderTest.nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11L, ((ChatInfo) started.getSerializableExtra("chat_info")).chatId());
        Activity chat = AppUnderTest.launch(started);
        assertFalse(chat.isFinishing());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.vg_input).getVisibility());
    }
}
