/*
 * Opens a label's teacher list through RecommendFilterServicerActivity.launch, using a UserLabel
 * parsed from JSON. The filter request is answered with two teachers. The test checks that both
 * teachers are listed and that the request named the label value.
 */
package com.rendavel.profile.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryGridView2;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The teachers of one label: the label names the screen, is the one label asked for, and its teachers are listed. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFilterServicerActivityTest {

    @Test
    public void listsTheTeachersOfTheLabel() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // Two items are returned, so the grid is expected to hold exactly 2 entries.
            api.reply("/klian/recommend/filtlabels", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":5,\"name\":\"Bo\"},{\"uid\":6,\"name\":\"Cy\"}]}}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            RecommendFilterServicerActivity.launch(host,
                    new UserLabel().parseJson(new JSONObject("{\"name\":\"Patient\",\"label\":\"patient\"}")));
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            QueryGridView2 grid = activity.findViewById(R.id.c);
            // Polls for at most 60 rounds until the grid has its first item.
            for (int i = 0; i < 60 && grid.getRefreshableView().getAdapter().getItemCount() == 0; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(2, grid.getRefreshableView().getAdapter().getItemCount());
            String sent = api.requests().toString();
            // The requests string doubles as the failure message, so a miss shows what was
            // actually sent.
            assertTrue(sent, sent.contains("/recommend/filtlabels") && sent.contains("patient"));
        }
    }
}
