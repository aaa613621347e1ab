/*
 * Opens ClassRoomChatActivity through its ARouter route with a Group, a chat title and a portrait
 * flag. It then builds the activity from the intent the route started. The test checks that the
 * fragment in fragment_container shows the handed-in title, then clicks its close view and waits
 * until the activity is finishing.
 */
package com.rendavel.chat.message.incallmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.weldalor.im.base.Group;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.rendavel.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand.AppUnderTest;

/** The in-class group chat, opened on its route with the class group: its chat panel carries the title handed in. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomChatActivityTest {

    @Test
    public void opensTheGroupChatPanelWithItsTitle() throws Exception {
        AppUnderTest.server();
        // Signs in as uid 7 before the route is opened, so the chat opens with a signed-in user.
        AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
        Group group = new Group(88);
        group.setName("Class 3");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARouter.getInstance().build("/message/activity/classroom/chat").withSerializable("group", group)
                .withString("chat_title", "Lesson chat").withBoolean("portrait", true).navigation(host);
        ClassRoomChatActivity activity = Robolectric.buildActivity(ClassRoomChatActivity.class,
                AppUnderTest.nextStartedActivity()).setup().get();
        // Idling the main looper lets the fragment's pending work run before the fragment and its
        // views are looked up.
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        ClassRoomChatFragment panel = (ClassRoomChatFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertEquals("Lesson chat", ((TextView) panel.getView().findViewById(R.id.tv_title)).getText().toString());
        // Close, a picture that says so, slides the drawer away and closes the chat.
        android.view.View close = panel.getView().findViewById(R.id.iv_close);
        // The close control is found by its content description "Close", since it is an image
        // rather than text.
        assertEquals("Close", close.getContentDescription());
        close.performClick();
        // Closing runs through the drawer's slide, so the loop polls up to 100 × 50 ms, about 5
        // seconds, of app idle time until the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            AppUnderTest.idleFor(java.time.Duration.ofMillis(50));
        }
        org.junit.Assert.assertTrue(activity.isFinishing());
    }
}
