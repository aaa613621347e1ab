/*
 * Opens the all-groups screen through LessonGroupAllActivity.open from a bare host activity, then
 * launches the intent that call started. It checks the rows built from a two-group reply. The list
 * is laid out by hand so its child rows exist. The test then checks the first row's name, that
 * row's hidden description and the second row's description, and finally that a tap opens the
 * group page with the group's type.
 */
package com.obvalia.course.category;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView;

import com.obvalia.course.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** All course groups, opened as a group page's "more" opens it: the server's groups, a tapped one opening its page. */
@RunWith(RobolectricTestRunner.class)
public class LessonGroupAllActivityTest {

    @Test
    public void listsTheGroupsAndATappedGroupOpensItsPage() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/group/list", "{\"ret\":0,\"ent\":{\"items\":[{\"type\":\"hot\",\"name\":\"Hot picks\","
                + "\"desc\":\"\"},{\"type\":\"new\",\"name\":\"New\",\"desc\":\"Fresh\"}],\"more\":false},\"ext\":{}}");
        // open only records a start on the host, which serves as its context; the next line
        // launches what it started.
        LessonGroupAllActivity.open(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get());
        Activity screen = StartCommand.AppUnderTest.launch(StartCommand.AppUnderTest.nextStartedActivity());
        View list = screen.findViewById(R.id.c);
        RecyclerView rows = ((BaseRefreshRecyclerView<?>) list).getRefreshableView();
        // Rows arrive only after the reply is parsed, so the test waits for both groups.
        MyCouponActivityTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only on layout; laying it out at 1000 by 3000 makes
        // room for both rows, so getChildAt(0) and getChildAt(1) return them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);

        View first = rows.getChildAt(0);
        assertEquals("Hot picks", ((TextView) first.findViewById(R.id.a3)).getText().toString());
        // The first group's desc is empty, so its x1 description view is gone, while the second
        // group's "Fresh" is shown in the same view.
        assertEquals(View.GONE, first.findViewById(R.id.x1).getVisibility());
        assertEquals("Fresh", ((TextView) rows.getChildAt(1).findViewById(R.id.x1)).getText().toString());
        first.findViewById(R.id.Q0).performClick();
        Intent next = StartCommand.AppUnderTest.nextStartedActivity();
        assertEquals(LessonGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hot", next.getStringExtra("type"));
    }
}
