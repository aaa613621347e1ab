package com.rendavel.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.rendavel.chat.message.message.MessageActivity;
import com.rendavel.chat.search.SearchUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The message list on its route: its MessageFragment shows its header, whose search bar opens the chat search. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void messageListOpensTheChatSearchFromItsHeader() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ARouter.getInstance().build("/message/activity/list").navigation(host);
            Intent started = AppUnderTest.nextStartedActivity();
            assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
            ShadowLooper.idleMainLooper();

            TextView title = screen.findViewById(R.id.n1);
            assertEquals(screen.getString(R.string.s0), title.getText().toString());
            screen.findViewById(R.id.h3).performClick();
            assertEquals(SearchUserInfoActivity.class.getName(),
                    AppUnderTest.nextStartedActivity().getComponent().getClassName());

            // The junior app's right action, the bar's image, shows and opens the chat search too.
            ImageView right = screen.findViewById(com.obvalia.talk.baselogic.R.id.M);
            assertTrue(right.isShown() && right.getDrawable() != null);
            right.performClick();
            assertEquals(SearchUserInfoActivity.class.getName(),
                    AppUnderTest.nextStartedActivity().getComponent().getClassName());
        }
    }
}
