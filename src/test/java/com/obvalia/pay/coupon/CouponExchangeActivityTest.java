/*
 * Opens the coupon-exchange screen by route, types the code GIFT42 and submits it, with the
 * ApiStandIn server giving a scripted reply. submit reuses MyCouponActivityTest's open and waitFor
 * helpers and returns once a request to the exchange path has been recorded. A reply with ret 0
 * must finish the screen, and the request body must carry the typed code. A reply with ret 3 and a
 * message must leave the screen open with a dialog showing.
 */
package com.obvalia.pay.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

/** Coupon-code exchange, opened by its route from my coupons: the code is sent; a refused code explains itself. */
@RunWith(RobolectricTestRunner.class)
public class CouponExchangeActivityTest {

    private static Activity submit(ApiStandIn api, String reply) throws Exception {
        // The reply is registered before the screen opens, so the request sent after the click
        // already gets it.
        api.reply("/klian/trade/wallet/coupon/exch", reply);
        Activity screen = MyCouponActivityTest.open("/pay/coupon/activity/exchange");
        ((EditText) screen.findViewById(com.obvalia.talk.baselogic.R.id.et_input)).setText("GIFT42");
        screen.findViewById(com.obvalia.talk.baselogic.R.id.e).performClick();
        // This waits only until the request has been recorded; each test then waits separately for
        // its own outcome, either the screen finishing or a dialog appearing.
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/coupon/exch")));
        return screen;
    }

    @Test
    public void anAcceptedCodeClosesThePage() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        Activity screen = submit(api, "{\"ret\":0}");
        MyCouponActivityTest.waitFor(screen::isFinishing);

        // Reads the body of the first exchange request as JSON.
        ApiStandIn.Request sent = api.requests().stream().filter(r -> r.path.endsWith("/coupon/exch")).findFirst().get();
        assertEquals("GIFT42", new JSONObject(sent.body).getString("code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRejectedCodeStaysOnThePageWithItsDialog() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        Activity screen = submit(api, "{\"ret\":3,\"msg\":\"no\"}");
        MyCouponActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
