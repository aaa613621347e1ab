/*
 * Launches a group page once with its "type" extra and once without it. withText walks the whole
 * view tree to find a TextView by its text. The first test waits for the group name from the reply
 * and checks that the request carried the type as "gtype". It then taps the chat entry, the bar's
 * all-groups text and the back arrow in that order, reading each started screen back through
 * nextStartedActivity. The second test checks that a page launched without the type is finishing.
 */
package com.obvalia.course.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** A course group's page, opened with its group type as the home page's group cards do: the group's name and its online-service entry. */
@RunWith(RobolectricTestRunner.class)
public class LessonGroupDetailActivityTest {

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals text, or null when none does. contentEquals compares any CharSequence, so
     * styled text matches too.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheGroupAndItsOnlineServiceEntry() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/group/have", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{"
                + "\"group\":{\"type\":\"hot\",\"name\":\"Hot picks\"},\"onlineservice\":{\"uid\":900,\"name\":\"Help\"}}}");
        Activity screen = StartCommand.AppUnderTest.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LessonGroupDetailActivity.class).putExtra("type", "hot"));
        View root = screen.getWindow().getDecorView();
        // The group name appears only after the reply is applied, so the test waits for it before
        // reading requests or views.
        MyCouponActivityTest.waitFor(() -> withText(root, "Hot picks") != null);

        // Parses the body of the first request to the group endpoint, which must carry the page's
        // type "hot" under "gtype".
        assertEquals("hot", new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/group/have")).findFirst().get().body).getString("gtype"));
        assertNotNull(withText(root, "Hot picks"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.b).getVisibility());
        // The chat entry shows its word and opens the chat with the online service.
        TextView chat = screen.findViewById(R.id.b);
        assertEquals("Ask us about these courses", chat.getText().toString());
        chat.performClick();
        assertEquals("com.rendavel.chat.message.ChatActivity",
                StartCommand.AppUnderTest.nextStartedActivity().getComponent().getClassName());
        // The bar's right text opens all groups; its back arrow closes the page.
        TextView allGroups = withText(screen.findViewById(R.id.navBar), screen.getString(R.string.Z2));
        assertTrue(allGroups.isShown());
        allGroups.performClick();
        assertEquals(LessonGroupAllActivity.class.getName(),
                StartCommand.AppUnderTest.nextStartedActivity().getComponent().getClassName());
        // The back arrow's id comes from the baselogic module's R class, not from the course
        // module's.
        View back = screen.findViewById(com.obvalia.talk.baselogic.R.id.H);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageOpenedWithoutItsGroupCloses() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        Activity screen = StartCommand.AppUnderTest.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LessonGroupDetailActivity.class));

        // Without a "type" extra the page finishes during launch, so this test registers no reply.
        assertTrue(screen.isFinishing());
    }
}
