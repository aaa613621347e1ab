package com.rendavel.chat.message.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.weldalor.im.chat.group.GroupManager;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** Picking whom to mention in a group the user owns: "everyone" leads, the user is left out, a pick is handed back. */
@RunWith(RobolectricTestRunner.class)
public class AtMemberListActivityTest {

    @Test
    public void ownerSeesEveryoneFirstWithoutThemselvesAndAPickIsReturned() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            // Signing in as uid 7 matches the group's info.uid of 7, so the user is the owner and
            // must be missing from the list.
            AccountImpl.getImpl().updateLoginState(false, 7L, "", "token");
            String info = "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":88,\"uid\":7,\"name\":\"Readers\"},"
                    + "\"members\":[{\"uid\":7,\"name\":\"Me\"},{\"uid\":8,\"name\":\"Ann\"},{\"uid\":9,\"name\":\"Bo\"}]}}";
            // The same body is served on both paths, so the reply is the same whichever path the
            // group request takes.
            api.reply("/im/group/info", info);
            api.reply("/klian/im/group/info", info);
            GroupManager.instance().requestGroupInfo(88, true); // the group chat has the group loaded before this opens
            // Polls for up to 200 rounds of 20 ms, about 4 seconds, idling the main looper each
            // round until the group's members are filled in.
            for (int i = 0; i < 200 && GroupManager.instance().getGroup(88).getMembers().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
            // The picker is started for a result with request code 1001, which is why its intent
            // is taken from the host's started-for-result queue.
            AtMemberListActivity.start(chat, 88L, 1001);
            AtMemberListActivity activity = Robolectric.buildActivity(AtMemberListActivity.class,
                    Shadows.shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();

            ListView list = activity.findViewById(R.id.member_list);
            // Three members minus the owner (uid 7) leaves two, plus the everyone row at position
            // 0, giving 3.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(activity.getString(R.string.at_everyone), ((MemberInfo) list.getAdapter().getItem(0)).showName());
            for (int i = 0; i < 3; i++) {
                // The check covers the everyone row too, so its uid must not be 7 either.
                assertTrue(((MemberInfo) list.getAdapter().getItem(i)).getUid() != 7);
            }
            // Position 1 is the first member after the everyone row; clicking it should finish the
            // picker with that member as its result.
            list.performItemClick(null, 1, 1);
            assertTrue(activity.isFinishing());
            Intent result = Shadows.shadowOf(activity).getResultIntent();
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            // The result intent carries the picked member as a serializable MemberInfo under
            // "selected_member_info", compared by uid.
            assertEquals(((MemberInfo) list.getAdapter().getItem(1)).getUid(),
                    ((MemberInfo) result.getSerializableExtra("selected_member_info")).getUid());
        }
    }

    @Test
    public void pickerOpenedBeforeTheGroupLoadsListsItsMembersOnceItArrives() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            // Signing in as uid 8 makes the user a plain member, since the group's owner is uid 7.
            AccountImpl.getImpl().updateLoginState(false, 8L, "", "token");
            String info = "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":93,\"uid\":7,\"name\":\"Walkers\"},"
                    + "\"members\":[{\"uid\":7,\"name\":\"Owner\"},{\"uid\":8,\"name\":\"Me\"},{\"uid\":9,\"name\":\"Bo\"}]}}";
            api.reply("/im/group/info", info);
            api.reply("/klian/im/group/info", info);
            // a sync made the group known, its members not yet loaded
            GroupManager.instance().updateGroup(new JSONObject("{\"dialogid\":93,\"uid\":7,\"name\":\"Walkers\"}"));
            Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
            AtMemberListActivity.start(chat, 93L, 1001);
            AtMemberListActivity activity = Robolectric.buildActivity(AtMemberListActivity.class,
                    Shadows.shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();

            ListView list = activity.findViewById(R.id.member_list);
            // The adapter may still be null until members arrive, so the loop waits up to 200 × 20
            // ms for at least two rows.
            for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Three members minus the user (uid 8) is two, so an exact count of 2 also shows that
            // no everyone row is added for a non-owner.
            assertEquals(2, list.getAdapter().getCount());
            for (int i = 0; i < 2; i++) {
                assertTrue(((MemberInfo) list.getAdapter().getItem(i)).getUid() != 8);
            }
        }
    }
}
