/*
 * Initialises the path manager and points the HTTP engine at the TestApi server, then lets
 * MessageModule register its routes. It opens the group-create route with gtype 1 and with gtype
 * 0. The intent the second starts is launched as GroupCreateActivity and filled with a title and
 * content but no avatar. After Create is clicked, the server's recorded requests show that no
 * create call went out.
 */
package com.rendavel.chat.compoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.TestApi;
import com.obvalia.router.Route;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.utils.PathManager;
import com.rendavel.chat.R;
import com.rendavel.chat.group.GroupCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/** The group-create route MessageModule registers opens the form only for ordinary groups (GroupCreateActivity); the form asks for an avatar before it sends. */
@RunWith(RobolectricTestRunner.class)
public class MessageModuleGroupCreateTest {

    @Test
    public void createRouteOpensTheFormWhichAsksForAnAvatarBeforeSending() throws Exception {
        ApiStandIn api = TestApi.get();
        PathManager.getInstance().initialize(RuntimeEnvironment.getApplication(), true);
        HttpEngine.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("https://" + api.host());
        // preInitialize registers "/im/group/create" with Route, so it has to run before the
        // openUrl calls below.
        new MessageModule().preInitialize(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // gtype=1 is refused; gtype=0 starts the form, whose intent is the next started activity
        // checked below.
        assertFalse(Route.instance().openUrl(host, "/im/group/create?gtype=1"));
        assertTrue(Route.instance().openUrl(host, "/im/group/create?gtype=0"));
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(GroupCreateActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is passed to buildActivity so the form sees the same extras the route
        // set.
        GroupCreateActivity form = Robolectric.buildActivity(GroupCreateActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("Book club");
        ((EditText) form.findViewById(R.id.et_content)).setText("We read");
        NavigationBar bar = form.findViewById(R.id.navBar);
        TextView create = (TextView) bar.getChildAt(2);   // the bar's right text, under the layout's title
        assertTrue(create.isShown());
        assertEquals("Create", create.getText().toString());
        // Index 1 is the bar's title, which must have some text.
        assertTrue(((TextView) bar.getChildAt(1)).getText().length() > 0);
        create.performClick();
        ShadowLooper.idleMainLooper();
        // No request to "/im/group/create" was recorded after the click, because no avatar had
        // been chosen.
        assertEquals(0, api.requests().stream().filter(r -> r.path.equals("/im/group/create")).count());
    }
}
