/*
 * Opens the transfer screen as ARouter would, with payee uid 42, and watches what the FishPay SDK
 * receives. An empty amount sends nothing. A typed amount is echoed on screen and sent in cents
 * with the payee and channel. Once the unpaid answer arrives, the pay button works again and the
 * screen stays open.
 */
package com.obvalia.pay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.fishpay.FishPay;
import com.obvalia.fishpay.pays.PayOrderInput;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand;

/** The transfer screen, opened by its route with the payee's uid; the pay SDK answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    @Test
    public void anEmptyAmountPaysNothingAndAnUnpaidTransferFreesTheButtonAgain() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        Postcard postcard = ARouter.getInstance().build("/pay/transfer/activity").withLong("uid", 42L);
        // completion() resolves the route to its activity class, so a plain intent can be built
        // and launched directly.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
        // The postcard's extras carry the uid into the activity's intent.
        intent.putExtras(postcard.getExtras());
        Activity screen = StartCommand.AppUnderTest.launch(intent);
        FishPay.getInstance().pay(null, null);

        // The amount field is still empty, so the tap must not reach the SDK.
        screen.findViewById(R.id.q0).performClick();
        assertNull(FishPay.getInstance().getLastRequest());

        ((EditText) screen.findViewById(R.id.s)).setText("12.5");
        // The typed value "12.5" shows up in the U text view.
        assertTrue(((TextView) screen.findViewById(R.id.U)).getText().toString().contains("12.5"));
        screen.findViewById(R.id.q0).performClick();
        // The button stops taking taps while the payment is open.
        assertFalse(screen.findViewById(R.id.q0).isClickable());
        PayOrderInput sent = FishPay.getInstance().getLastRequest().input;
        // "12.5" goes out as 1250, that is 12.5 × 100. The receiver is the uid from the route. The
        // channel is 2.
        assertEquals(1250, sent.amount);
        assertEquals(42L, sent.receiver);
        assertEquals(2, sent.channel);

        // Draining the main looper delivers the SDK's unpaid answer, which frees the button
        // without closing the screen.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.q0).isClickable());
        assertFalse(screen.isFinishing());
    }
}
