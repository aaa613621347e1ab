/*
 * Opens the created-courses screen by its route and checks its empty and filled states. When the
 * list is empty, qv_course is hidden and a fragment sits in container u. Tapping the nav bar's
 * create button then stores the create_course flag and shows a dialog. When two courses come back,
 * the adapter is awaited at three or more entries and the whole window is laid out at 1080 by 1920
 * so the rows exist. Rows whose Q0 target has height are collected as course rows, and the last
 * one is tapped.
 */
package com.obvalia.course.create.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.course.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

/** My created courses, opened by its route: an empty list gives way to the creation notes; creating needs an audited account. */
@RunWith(RobolectricTestRunner.class)
public class MyCreatedCourseActivityTest {

    @Test
    public void anEmptyListShowsTheNotesAndAnUnauditedTeacherIsRefused() throws Exception {
        // Stores create_course as false before the screen opens, so the later wait for true can
        // only succeed through the screen's own write.
        AppKeyValueStore.putBoolean("create_course", false, true);
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/my/created");

        // qv_course is hidden only after the empty reply is handled, so the test waits for that.
        MyCouponActivityTest.waitFor(() -> screen.findViewById(R.id.qv_course).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.qv_course).getVisibility());
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.u));

        // M is the create button's id from the baselogic module's R class, looked up inside the
        // nav bar.
        View create = screen.findViewById(R.id.navBar).findViewById(com.obvalia.talk.baselogic.R.id.M);
        org.junit.Assert.assertTrue(create.isShown());
        create.performClick();
        // The screen stores the flag without waiting for the write.
        MyCouponActivityTest.waitFor(() -> AppKeyValueStore.getBoolean("create_course", false));
        assertTrue(AppKeyValueStore.getBoolean("create_course", false));
        // The refusal of a teacher without an audited account shows up as the latest dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
    @Test
    public void eachCreatedCourseIsItsOwnRowWhoseTapOpensTheCourse() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":31,\"ctype\":1,\"title\":\"Talk\"},"
                + "{\"id\":32,\"ctype\":1,\"title\":\"Grammar\"}],\"more\":false},\"ext\":{}}");
        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/my/created");
        androidx.recyclerview.widget.RecyclerView rows = ((cn.cydevex.ui.widget.queryview.QueryListView2)
                screen.findViewById(R.id.qv_course)).getRefreshableView();
        // For two courses the adapter holds at least three entries, so rows are filtered below by
        // their tap target rather than counted.
        MyCouponActivityTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 3);
        View root = screen.getWindow().getDecorView();
        // Exact 1080 by 1920 measure specs give the window a real size, so the RecyclerView lays
        // out its children and their heights are non-zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // Both rows show; each tap target holds its course's title.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.ViewGroup target = rows.getChildAt(i).findViewById(R.id.Q0);
            // Only children that have a Q0 target with non-zero height count as course rows; every
            // other child is skipped.
            if (target != null && target.getHeight() > 0) {
                titles.add(((android.widget.TextView) target.findViewById(R.id.s1)).getText().toString());
            }
        }
        assertEquals(java.util.Arrays.asList("Talk", "Grammar"), titles);
        ((View) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.Q0)).performClick();
        assertEquals(com.obvalia.course.detail.single.oridinary.CourseDetailActivity.class.getName(),
                start.StartCommand.AppUnderTest.nextStartedActivity().getComponent().getClassName());
    }
}
