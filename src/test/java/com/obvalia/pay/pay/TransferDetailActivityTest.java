/*
 * Launches the transfer-detail screen from its resolved route with a userid and a preformatted
 * amount. It checks that the amount is shown as given and that the role field shows the
 * own-account label.
 */
package com.obvalia.pay.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand;

/** A transfer's detail, opened by its route: the signed-in account's own transfer shows its own role. */
@RunWith(RobolectricTestRunner.class)
public class TransferDetailActivityTest {

    @Test
    public void theOwnAccountsTransferShowsTheAmountAndTheOwnRole() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        // The amount is passed as a finished string, "￥12.50", and no number conversion is
        // expected.
        Postcard postcard = ARouter.getInstance().build("/pay/transfer/detail/activity")
                .withLong("userid", 5L).withString("amount", "￥12.50");
        // completion() fills in the destination class, so the intent can be built and launched
        // without navigation().
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        Activity screen = StartCommand.AppUnderTest.launch(intent);

        assertEquals("￥12.50", ((TextView) screen.findViewById(R.id.U)).getText().toString());
        // For userid 5, the Y field must show string d, the label the test expects for the
        // signed-in account's own role.
        assertEquals(screen.getString(R.string.d), ((TextView) screen.findViewById(R.id.Y)).getText().toString());
    }
}
