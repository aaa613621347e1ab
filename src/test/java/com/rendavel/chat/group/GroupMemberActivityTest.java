package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The owner's member list, opened from the group info's member count: a search narrows it, a confirmed delete asks the server to remove that member. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {

    /**
     * Depth-first search for the first descendant TextView whose text equals the given label; it
     * returns null when nothing matches. The sheet's entries are found this way by their shown
     * string, since the test holds no ids for them.
     */
    private static View row(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup && row((ViewGroup) child, text) != null) return row((ViewGroup) child, text);
        }
        return null;
    }

    @Test
    public void ownerSearchesAndDeletesAMember() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
            // Group 89 owned by uid 7, with three members: Me (7), Ann (8) and Bo (9).
            String info = "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":89,\"uid\":7,\"name\":\"Readers\"},"
                    + "\"members\":[{\"uid\":7,\"name\":\"Me\"},{\"uid\":8,\"name\":\"Ann\"},{\"uid\":9,\"name\":\"Bo\"}]}}";
            // The same replies are registered under the bare and the /klian-prefixed path, so each
            // request is answered whichever form the app sends.
            api.reply("/im/group/info", info);
            api.reply("/klian/im/group/info", info);
            api.reply("/im/group/delmember", "{\"ret\":0}");
            api.reply("/klian/im/group/delmember", "{\"ret\":0}");
            // The group info arrives off the main thread, so this polls up to 200 times, 20 ms
            // apart (about 4 seconds). It idles the main looper each round so posted callbacks
            // run, and stops once the group has members.
            GroupManager.instance().requestGroupInfo(89, true);
            for (int i = 0; i < 200 && GroupManager.instance().getGroup(89).getMembers().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Group group = GroupManager.instance().getGroup(89);
            // The screen is started from a plain host activity; nextStartedActivity then hands
            // back the intent that start produced.
            GroupInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), group);
            Activity infoScreen = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // Clicking the member count starts GroupMemberActivity, which is built here from the
            // intent that click started.
            infoScreen.findViewById(R.id.member_count_text).performClick();
            GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class,
                    AppUnderTest.nextStartedActivity()).setup().get();

            ListView list = members.findViewById(R.id.member_list);
            assertEquals(3, list.getAdapter().getCount());
            ((SearchBar) members.findViewById(R.id.navBar)).setText("bo");
            // Searching "bo" leaves only Bo (uid 9), so the filter matches the name "Bo"
            // regardless of case.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(9L, ((MemberInfo) list.getAdapter().getItem(0)).getUid());

            // getView with a null convertView inflates a fresh row for position 0, now Bo. Its
            // action button A opens the sheet.
            list.getAdapter().getView(0, null, list).findViewById(R.id.A).performClick();
            ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            row(sheet, members.getString(R.string.group_delete_member)).performClick();
            // Deleting asks for confirmation in a second dialog, so nothing is sent until its
            // confirm button is pressed.
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
            JSONObject sent = null;
            for (int i = 0; i < 200 && sent == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                // endsWith accepts the request under either path prefix.
                for (ApiStandIn.Request r : api.requests()) {
                    if (r.path.endsWith("/im/group/delmember")) sent = new JSONObject(r.body);
                }
            }
            // The body names the group and the removed member: dialog 89, uid 9.
            assertEquals(89L, sent.getLong("dialogid"));
            assertEquals(9L, sent.getLong("uid"));
        }
    }

    /**
     * The reply lists no admins, and the owner makes Ann the first one.
     */
    @Test
    public void ownerMakesAMemberAdminOfAGroupThatHasNoAdmins() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
            String info = "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":94,\"uid\":7,\"name\":\"Hikers\"},"
                    + "\"members\":[{\"uid\":7,\"name\":\"Me\"},{\"uid\":8,\"name\":\"Ann\"}]}}";
            api.reply("/im/group/info", info);
            api.reply("/klian/im/group/info", info);
            GroupManager.instance().requestGroupInfo(94, true);
            for (int i = 0; i < 200 && GroupManager.instance().getGroup(94).getMembers().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            GroupInfoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), GroupManager.instance().getGroup(94));
            Activity infoScreen = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            infoScreen.findViewById(R.id.member_count_text).performClick();
            GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class,
                    AppUnderTest.nextStartedActivity()).setup().get();

            ListView list = members.findViewById(R.id.member_list);
            // The list order is not assumed. If row 0 holds uid 8, Ann is at 0; otherwise she is
            // at 1, as with [Me, Ann].
            int ann = ((MemberInfo) list.getAdapter().getItem(0)).getUid() == 8L ? 0 : 1;
            list.getAdapter().getView(ann, null, list).findViewById(R.id.A).performClick();
            ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Setting an admin has no confirmation step, so picking the sheet entry alone sends
            // the request.
            row(sheet, members.getString(R.string.group_set_admin)).performClick();
            JSONObject sent = null;
            for (int i = 0; i < 200 && sent == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (ApiStandIn.Request r : api.requests()) {
                    if (r.path.endsWith("/im/group/setadmins")) sent = new JSONObject(r.body);
                }
            }
            // The setadmins body carries the chosen uid 8 as the first entry of adminuids.
            assertEquals(8L, sent.getJSONArray("adminuids").getLong(0));
        }
    }
}
