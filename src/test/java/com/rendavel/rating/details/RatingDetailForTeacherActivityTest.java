/*
 * Opens a teacher's rating details through ARouter with one score row and a ServicerProfile for
 * member 42. The comment list is answered with a single rating. The test checks the owner's name,
 * the uid in the request, and the rating row's text, poster name and reply view.
 */
package com.rendavel.rating.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.ScoreTeacher;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.rating.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** A teacher's rating details (/rating/activity/detail/teacher): the score rows of the profile and the ratings the teacher received, listed by its RatingDetailForTeacherFragment. */
@RunWith(RobolectricTestRunner.class)
public class RatingDetailForTeacherActivityTest {

    @Test
    public void listsTheOwnersRatings() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // The single rating has poster Kim, text Patient and a non-empty replycont; the test
            // pairs that reply with a visible rating_reply.
            api.reply("/klian/comment/list", "{\"ret\":0,\"ent\":{\"items\":[{\"poster\":{\"uid\":8,\"name\":\"Kim\"},\"score\":10,\"text\":\"Patient\",\"replycont\":\"Thanks\"}]}}");
            ArrayList<ScoreTeacher> scores = new ArrayList<>();
            // The score list and the owner are passed as serializable extras.
            scores.add(new ScoreTeacher().parseJson(new JSONObject("{\"key\":\"k\",\"name\":\"Voice\",\"score\":9}")));
            ServicerProfile owner = new ServicerProfile(new MemberInfo(42, "Ann", "", "", 2));
            ARouter.getInstance().build("/rating/activity/detail/teacher")
                    .withSerializable("scores", scores).withSerializable("owner", owner).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // Rows exist only after the list is laid out. Each round therefore idles, then
            // measures the ListView at exactly 1080 by 1920 and lays it out, until rating_text
            // appears or 60 rounds pass.
            for (int i = 0; i < 60 && activity.findViewById(R.id.rating_text) == null; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                ListView list = ((QueryListView) activity.findViewById(R.id.list_ratings)).getRefreshableView();
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                Thread.sleep(20);
            }
            assertEquals("Ann", ((TextView) activity.findViewById(R.id.rating_detail_owner)).getText().toString());
            // The comment request must begin with the owner's uid 42.
            assertTrue(api.requests().toString().contains("/comment/list {\"uid\":42"));
            // findViewById returns the first match, which is the only row here.
            assertEquals("Patient", ((TextView) activity.findViewById(R.id.rating_text)).getText().toString());
            assertEquals("Kim", ((TextView) activity.findViewById(R.id.rating_name)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_reply).getVisibility());
        }
    }
}
