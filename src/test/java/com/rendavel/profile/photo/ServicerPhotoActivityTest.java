/*
 * Drives another member's photo wall end to end under Robolectric. A local server answers the
 * photo list, ARouter opens the wall for member 42 with a total of 2, and the test checks the
 * grid, the request, the hidden delete button and the big-picture pager that a tap opens.
 * DispatchCenter.init and the login as uid 7 come before navigation so the wall's requests go to
 * that server. Because the list arrives asynchronously, waitFor runs the app's looper between
 * checks.
 */
package com.rendavel.profile.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryGridView2;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * Another teacher's photo wall (/profile/activity/servicer/photo): the avatar first, then the photos; a tap on a
 * photo opens the big-picture pager at it, counting the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicerPhotoActivityTest {
    /**
     * Three photos are given, but the one with id 0 is expected to be dropped, so the grid should
     * hold the avatar plus ids 11 and 12, which makes 3 tiles.
     */
    private static final String PHOTOS = "{\"ret\":0,\"ent\":{\"items\":[{\"id\":11,\"url\":\"https://p/1.png\"},"
            + "{\"id\":0,\"url\":\"https://p/x.png\"},{\"id\":12,\"url\":\"https://p/2.png\"}]}}";

    /**
     * Polls at most 60 rounds, each idling the app by 100 ms and sleeping 20 ms. On timeout it
     * returns silently and leaves the failure to the assertion that follows.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppUnderTest.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void wallListsAvatarAndPhotosAndOpensTheBigPicture() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/media/photo/get", PHOTOS);
            ARouter.getInstance().build("/profile/activity/servicer/photo")
                    .withSerializable("servicer", new MemberInfo(42, "Ana", "https://p/a.png", "", 2))
                    .withInt("total", 2).navigation();
            Activity wall = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            QueryGridView2 grid = wall.findViewById(R.id.query_grid_view);
            // Waits until at least one tile exists; the exact count is asserted next.
            waitFor(() -> grid.getRefreshableView().getAdapter().getItemCount() > 0);
            // The photo with id 0 is dropped; the owner's avatar comes first.
            assertEquals(3, grid.getRefreshableView().getAdapter().getItemCount());
            // The request body must carry the uid 42 that came in with the MemberInfo extra.
            assertTrue(api.requests().toString().contains("\"owner\":42"));
            // Another teacher's wall: the delete bar, with its button, stays hidden.
            wall.getWindow().getDecorView().measure(0, 0);
            // Measuring the decor view first gives isShown a laid-out hierarchy to check.
            assertTrue(!wall.findViewById(R.id.delete_button).isShown());

            // The recycler creates child views only after a measure and layout pass; without these
            // steps getChildAt would return null.
            grid.getRefreshableView().getAdapter().notifyDataSetChanged();
            grid.getRefreshableView().measure(0, 0);
            grid.getRefreshableView().layout(0, 0, 1080, 1920);
            // The first photo, second tile, opens the viewer too (the avatar picker is the owner's alone).
            grid.getRefreshableView().getChildAt(1).performClick();
            // Each tap's intent is taken in order from the started-activity queue.
            Intent first = AppUnderTest.nextStartedActivity();
            assertEquals(ServicerPhotoBigPictureActivity.class.getName(), first.getComponent().getClassName());
            // The tile at position 1 yields index 1 because the avatar at position 0 is counted in
            // the pager's indexes.
            assertEquals(1, first.getIntExtra("index", -1));
            grid.getRefreshableView().getChildAt(2).performClick();
            Intent big = AppUnderTest.nextStartedActivity();
            assertEquals(ServicerPhotoBigPictureActivity.class.getName(), big.getComponent().getClassName());
            assertEquals(2, big.getIntExtra("index", -1));

            // The pager is launched from the captured intent, so it receives exactly the extras
            // the wall sent.
            Activity pager = AppUnderTest.launch(big);
            ViewPager viewPager = pager.findViewById(R.id.L2);
            // The pager is expected to hold 3 pages (the avatar plus two photos) and to open on
            // page 2, which the one-based counter in m1 shows as "3/3".
            waitFor(() -> viewPager.getAdapter().getCount() == 3);
            assertEquals(3, viewPager.getAdapter().getCount());
            assertEquals(2, viewPager.getCurrentItem());
            assertEquals("3/3", ((TextView) pager.findViewById(R.id.m1)).getText().toString());
            // The page's mask, shown while it loads and never hidden, lies behind the picture, not over it.
            android.view.ViewGroup page = (android.view.ViewGroup) pager.findViewById(cn.obvalia.picture.R.id.photo_view).getParent();
            // The mask must still be visible, and its lower child index places it beneath
            // photo_view in drawing order.
            assertEquals(android.view.View.VISIBLE, page.findViewById(cn.obvalia.picture.R.id.view_mask).getVisibility());
            assertTrue(page.indexOfChild(page.findViewById(cn.obvalia.picture.R.id.view_mask))
                    < page.indexOfChild(page.findViewById(cn.obvalia.picture.R.id.photo_view)));
        }
    }
}
