/*
 * Opens the lesson search with a filter already in its Intent and checks that the filter is sent
 * as the search key and that the found lesson shows. The screen is launched straight from the
 * application context, and the canned reply holds a single lesson.
 */
package com.obvalia.course;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchLessonActivityTest {

    @Test
    public void aPassedFilterIsSearchedAndTheFoundLessonsShowInPlaceOfTheEmptyView() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/search", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":3,\"ctype\":1,"
                + "\"title\":\"Grammar\",\"owner\":5}],\"more\":false},\"ext\":{}}");
        Activity screen = StartCommand.AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(),
                SearchLessonActivity.class).putExtra("filter", "grammar"));

        // Two conditions are waited on together, the view L0 turning visible and the search
        // request being recorded, so the body read just below is sure to exist.
        MyCouponActivityTest.waitFor(() -> screen.findViewById(R.id.L0).getVisibility() == View.VISIBLE
                && api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/search")));
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.endsWith("/curriculum/search")).findFirst().get().body);
        assertEquals("grammar", sent.getString("key"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.L0).getVisibility());
        // With one item in the reply, the view s2 stays gone while L0 shows.
        assertEquals(View.GONE, screen.findViewById(R.id.s2).getVisibility());
    }
}
