/*
 * Parses an Action of type 4 whose data holds group_info with dialogid 88. It runs the action from
 * a Robolectric activity through Action.Companion.doAction and reads the started intent from
 * AppUnderTest. The server handle stays open for the whole test.
 */
package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvalia.baselogic.model.Action;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * A group-apply action (a shared group card, a search result, a profile's group) opens the group's page on
 * "/message/activity/group/apply" with its dialog id.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupApplyRouteTest {

    @Test
    public void aGroupApplyActionOpensTheGroupsPage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            Action action = new Action().parse(new JSONObject(
                    "{\"type\":4,\"data\":{\"group_info\":{\"dialogid\":88,\"name\":\"Readers\"}}}"));
            // The type 4 action must be reported as handled for the started intent below to be
            // checked.
            assertTrue(Action.Companion.doAction(from, action));
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(GroupApplyActivity.class.getName(), next.getComponent().getClassName());
            // getLongExtra defaults to 0, so a missing dialog_id would show as 0 instead of 88.
            assertEquals(88L, next.getLongExtra("dialog_id", 0));
        }
    }
}
