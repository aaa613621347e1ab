/*
 * Drives the reading home screen, opened by its route, against a locked-list reply holding one
 * locked product (productid 21, bookid 8, orientation 1) with more set to true. The test waits for
 * the more view to show and opens the unlock alert from the header grid's first cell. It checks
 * that unlocking starts PictureBookPagesActivity with that product's id and orientation, and that
 * the unlock request carries bookid 8 with action 1. It then follows more to the full locked list
 * and checks that its first item is the same product.
 */
package com.alvevel.reading.product.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alvevel.reading.R;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.cydevex.ui.widget.queryview.QueryGridView;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * The reading home (its locked-products header, the unlock alert) and the full locked list, opened
 * by the home's route with the API stand-in's products.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookExplainActivityTest {
    /**
     * Set up fresh for each test by MyCouponActivityTest.serverAndSignIn and closed in tearDown.
     */
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/picturebook/product/explain/list", "{\"ret\":0,\"ent\":{\"items\":[{\"productid\":21,\"lock_status\":1,"
                + "\"book\":{\"bookid\":8,\"title\":\"Moon\",\"orientation\":1}}],\"more\":true}}");
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Polls at most 300 rounds, each advancing app time 10 ms and sleeping 10 ms of real time, so
     * about 3 s in all. On timeout it returns without failing and leaves the next assertion to
     * report it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            AppUnderTest.idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void aLockedBookUnlockedBySigningInOpensItsPages() throws Exception {
        Activity home = MyCouponActivityTest.open("/picturebook/reading/picturebook/main");
        View more = home.findViewById(R.id.tv_more);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_locked_header).getVisibility());

        GridView header = home.findViewById(R.id.grid_view);
        // Builds the cell for position 0 through the adapter and clicks it, which is expected to
        // put the unlock button into the home's view tree.
        header.getAdapter().getView(0, null, header).performClick();
        View unlock = home.findViewById(R.id.reading_unlock_button);
        assertNotNull(unlock);
        // Registered just before the click, so the unlock request gets a successful reply.
        api.reply("/klian/ugc/picturebook/unlock", "{\"ret\":0,\"ent\":{}}");
        unlock.performClick();
        Intent pages = AppUnderTest.nextStartedActivity();
        assertEquals(PictureBookPagesActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(21L, pages.getLongExtra("productId", 0));
        assertEquals(1, pages.getIntExtra("orientation", 0));
        // Keeps the body of the last unlock request. If no unlock request was sent, sent stays
        // null and the getLong below throws.
        JSONObject sent = null;
        for (ApiStandIn.Request r : api.requests()) {
            if (r.path.equals("/klian/ugc/picturebook/unlock")) {
                sent = new JSONObject(r.body);
            }
        }
        assertEquals(8L, sent.getLong("bookid"));
        assertEquals(1, sent.getInt("action"));

        more.performClick();
        // The list screen is only recorded as a started intent, so it is launched explicitly
        // before its grid can be read.
        Activity locked = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
        QueryGridView grid = locked.findViewById(R.id.product_grid);
        waitFor(() -> grid.getRefreshableView().getItemsAdapter().getCount() > 0);
        assertEquals(LockedPictureBookProductActivity.class, locked.getClass());
        assertEquals(21L, ((com.alvevel.reading.product.model.PictureBookProduct) grid.getRefreshableView()
                .getItemsAdapter().getItem(0)).getProcutId());
    }
}
