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
        AppKeyValueStore.putBoolean("create_course", false, true);
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/my/created");

        MyCouponActivityTest.waitFor(() -> screen.findViewById(R.id.qv_course).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.qv_course).getVisibility());
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.u));

        View create = screen.findViewById(R.id.navBar).findViewById(com.obvalia.talk.baselogic.R.id.M);
        org.junit.Assert.assertTrue(create.isShown());
        create.performClick();
        // The screen stores the flag without waiting for the write.
        MyCouponActivityTest.waitFor(() -> AppKeyValueStore.getBoolean("create_course", false));
        assertTrue(AppKeyValueStore.getBoolean("create_course", false));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
