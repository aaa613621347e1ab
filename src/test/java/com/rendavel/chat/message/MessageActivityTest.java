package com.rendavel.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.PrivacyHelper;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.rendavel.chat.R;
import com.rendavel.chat.message.message.MessageActivity;
import com.rendavel.chat.search.SearchUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * The message list on its route: its MessageFragment shows its header, whose search bar opens the chat search; a group
 * chat's row shows the group's name once its info has come.
 */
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

    /** The names the list's rows show (a row's name view, empty when it shows none). */
    private static List<String> rowNames(View view) {
        List<String> names = new ArrayList<>();
        if (view.getId() == R.id.r1 && view instanceof TextView && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(rowNames(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    @Test
    public void groupRowShowsTheGroupsNameOnceItsInfoComes() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // The sync names no group: the row asks for the group's info when it is shown.
            api.reply("/klian/im/sync_msgs", "{\"ret\":0,\"ent\":{\"more\":false,\"msgs\":["
                    + "{\"ctype\":2,\"mtype\":1,\"msgid\":500,\"ct\":1700000500,\"content\":\"Tea at four?\","
                    + "\"uid\":9,\"peer_id\":9,\"dialogid\":5001},"
                    + "{\"ctype\":1,\"mtype\":1,\"msgid\":501,\"ct\":1700000400,\"content\":\"hi\",\"uid\":9,"
                    + "\"peer_id\":9}]},\"ext\":{\"users\":[{\"uid\":9,\"name\":\"Bo\"}]}}");
            api.reply("/klian/im/group/info", "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":5001,\"name\":\"Tea Club\"}}}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ARouter.getInstance().build("/message/activity/list").navigation(host);
            Activity list = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // A user of its own signs in with the list open, and the app syncs the user's chats as after a sign-in.
            AccountImpl.getImpl().updateLoginState(false, 6103, "", "t");
            if (PrivacyHelper.shouldShowPrivacyPolicy()) {
                AppKeyValueStore.putInt("junior_code_privacy_policy", 1);
                BaseApp.getInstance().initDelayed();
            }
            ChatManager.instance().requestMessage();

            View root = list.getWindow().getDecorView();
            long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
            while (!rowNames(root).contains("Tea Club") && System.nanoTime() < end) {
                Thread.sleep(20);
                AppUnderTest.idleFor(Duration.ofMillis(20));
            }
            assertTrue(api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/group/info")
                    && r.body.contains("5001")));
            assertTrue(rowNames(root).toString(), rowNames(root).contains("Tea Club"));
        }
    }
}
