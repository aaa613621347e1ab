/*
 * Holds the shared helpers that the other coupon tests call, plus one test of the my-coupons
 * screen. serverAndSignIn points the network dispatch at ApiStandIn's host and sets the account
 * login state. open resolves a route to its activity class and extras and launches it through
 * AppUnderTest. waitFor polls a condition while running the main looper. The test replies with one
 * available coupon, then checks that the screen asked for kind 0, hid its empty view and shows one
 * row.
 */
package com.obvalia.pay.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** My coupons, opened by its route: the tab page with the available (MyCouponAvailableFragment), expired and used lists. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    /** The API stand-in as the app's server, and a signed-in account (a guest's requests are not sent). */
    public static ApiStandIn serverAndSignIn() throws Exception {
        ApiStandIn api = StartCommand.AppUnderTest.server();
        // The ApiStandIn host is the only entry in the first host array, so app requests go to the
        // recorded server.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
        Account.getInstance();
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t");
        return api;
    }

    public static Activity open(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        // completion fills in the postcard's destination class and extras from the route table;
        // until it runs, getDestination has nothing to give the Intent.
        LogisticsCenter.completion(postcard);
        // An explicit Intent is built, instead of calling navigation, so that AppUnderTest.launch
        // can return the started activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        return StartCommand.AppUnderTest.launch(intent);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds, each a 20 ms sleep plus up to 50 ms of main-looper time, for a
        // budget of about 250 × 70 ms = 17.5 s. When the budget runs out it returns without error,
        // so the caller's assertions report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theAvailableTabListsTheServersCouponsAndHidesTheEmptyView() throws Exception {
        ApiStandIn api = serverAndSignIn();
        api.reply("/klian/trade/wallet/coupon/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":5,\"quota\":\"￥20\","
                + "\"brief\":\"Any course\",\"available\":true,\"create_time\":1700000000,\"expire_time\":1800000000}],"
                + "\"more\":false}}");

        Activity screen = open("/pay/coupon/mycoupon");
        View list = screen.findViewById(R.id.coupon_list_view);
        View empty = screen.findViewById(R.id.empty_view);
        // The empty view going away is taken as the sign that the coupon list reply has been
        // applied.
        waitFor(() -> empty.getVisibility() == View.GONE);

        // Each tab loads its own kind when the screen opens; the available tab asks for kind 0.
        assertTrue(api.requests().stream().filter(r -> r.path.endsWith("/coupon/list"))
                .anyMatch(r -> r.body.matches(".*\"gtype\":0[,}].*")));
        // The gtype pattern above needs a comma or a closing brace right after 0, so a longer
        // number that starts with 0 does not count.
        assertEquals(View.GONE, empty.getVisibility());
        // The rows live in the RecyclerView inside the refreshable list view.
        RecyclerView rows = ((BaseRefreshRecyclerView<?>) list).getRefreshableView();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(screen.findViewById(R.id.query_list_view) != null);
    }
}
