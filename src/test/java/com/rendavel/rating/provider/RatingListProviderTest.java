/*
 * Checks the rating-list service reached through its router path. The api server answers the
 * comment list with three items and more set to true, and the test asks for 2 rows for user 42
 * with kid 6. The result must be an adapter of 2 rows, a callback reporting both items and more,
 * and a logged request carrying uid 42, offset 0, limit 2 and kid 6.
 */
package com.rendavel.rating.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.BaseAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.service.RatingListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The limited rating list (/rating/service/list/get) a teacher's profile shows: at most the asked rows, of the asked course, and whether more exist. */
@RunWith(RobolectricTestRunner.class)
public class RatingListProviderTest {

    @Test
    public void showsAtMostTheAskedRows() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // Requests are pointed at the api server's host before the service is used, and the
            // account records uid 7 with a token, which the service's request is made under.
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/comment/list", "{\"ret\":0,\"ent\":{\"more\":true,\"items\":[{\"text\":\"a\"},{\"text\":\"b\"},{\"text\":\"c\"}]}}");
            RatingListService service = (RatingListService) ARouter.getInstance().build("/rating/service/list/get").navigation();
            // Slot 0 marks that the callback ran, and slots 1 and 2 hold its hasItems and hasMore
            // flags; an array is used because the lambda may only capture effectively final
            // locals.
            boolean[] result = new boolean[3];
            BaseAdapter adapter = service.getLimitedRatingAdapter(RuntimeEnvironment.getApplication(), 42, 6, 2, true,
                    (hasItems, hasMore) -> {
                        result[0] = true;
                        result[1] = hasItems;
                        result[2] = hasMore;
                        return kotlin.Unit.INSTANCE;
                    });
            // Runs at most 60 rounds of a 100 ms idle plus a 20 ms sleep, stopping as soon as slot
            // 0 is set; a callback that never comes falls through to the assertions below instead
            // of hanging.
            for (int i = 0; i < 60 && !result[0]; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(result[1] && result[2]);
            // Three items come back, but the asked limit of 2 caps the adapter's rows.
            assertEquals(2, adapter.getCount());
            assertTrue(api.requests().toString().contains("/comment/list {\"uid\":42,\"offset\":0,\"limit\":2,\"kid\":6}"));
        }
    }
}
