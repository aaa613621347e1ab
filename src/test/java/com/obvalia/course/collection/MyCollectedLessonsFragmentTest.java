/*
 * Builds the collected-courses fragment through its ARouter route and attaches it to a bare
 * FragmentActivity. It checks the list and its remove action against replies for the collect list
 * and for the collect call. For one collected course the adapter holds two entries, and the course
 * row is read at position 1. A long press opens a dialog, and its remove text is found and
 * clicked. The test then waits for one entry, checks the request body and checks that the W3 view
 * is shown.
 */
package com.obvalia.course.collection;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.course.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

/** The collected courses list, reached by its fragment route: rows from the server; a long press removes one. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectedLessonsFragmentTest {

    @Test
    public void listsTheCollectedCoursesAndALongPressTakesOneOut() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/collectlist", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":31,\"ctype\":1,\"title\":\"Daily talk\","
                + "\"price\":1500,\"oriprice\":2000,\"dur\":25,\"cover\":{\"url\":\"c.png\"},\"students\":3}],\"more\":false},\"ext\":{}}");
        api.reply("/klian/ugc/curriculum/collect", "{\"ret\":0}");

        Fragment fragment = (Fragment) ARouter.getInstance().build("/course/fragment/my/collected").navigation();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so requireView works on the very next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        // The list has no id lookup here, so it is taken as the first ListView in the fragment's
        // tree.
        ListView rows = (ListView) find(root, v -> v instanceof ListView);
        MyCouponActivityTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        assertEquals(View.GONE, root.findViewById(R.id.W3).getVisibility());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Daily talk", ((TextView) row.findViewById(R.id.s1)).getText().toString());
        // Z1 is a format string filled with the student count, which is 3 in the reply.
        assertEquals(activity.getString(R.string.Z1, 3), ((TextView) row.findViewById(R.id.D2)).getText().toString());

        row.findViewById(R.id.K3).performLongClick();
        String remove = activity.getString(R.string.h1);
        // Searches the latest dialog's decor view for the TextView showing the h1 remove text and
        // clicks it.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && remove.contentEquals(((TextView) v).getText())).performClick();
        MyCouponActivityTest.waitFor(() -> rows.getAdapter().getCount() == 1);

        // Reads the body of the first collect request: kid is the course id 31, and collect 0
        // takes the course out of the collection.
        JSONObject sent = new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/curriculum/collect")).findFirst().get().body);
        assertEquals(31, sent.getLong("kid"));
        assertEquals(0, sent.getInt("collect"));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.W3).getVisibility());
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its descendants in child order, or null.
     */
    static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
