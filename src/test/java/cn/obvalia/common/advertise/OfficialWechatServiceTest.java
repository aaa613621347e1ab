package cn.obvalia.common.advertise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.service.RendaVelProvider;
import com.rendavel.main.customer.CustomerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The add-the-class-teacher's-WeChat popup, as the my tab asks for it by route. */
@RunWith(RobolectricTestRunner.class)
public class OfficialWechatServiceTest {

    /**
     * JUnit runs this after every test, failing ones included, so a leftover queue never reaches
     * the next test's main screen.
     */
    @org.junit.After
    public void tearDown() {
        // the main screen made itself the popup queue's homepage; the queue outlives the test
        com.obvalia.baselogic.popup.popuplist.PopupManager.Companion.instance().clear();
    }

    /** OfficialWeChatDilaog, as the service shows it. */
    @Test
    public void aStudentTheServerPicksGetsTheQrCodePopup() throws Exception {
        // Try-with-resources closes the server and its replies even when an assertion throws.
        try (ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn()) {
            api.reply("/klian/kidapi/curriculum/checkexist/byuidtagid", "{\"ret\":0,\"ent\":{\"exist\":true}}");
            api.reply("/klian/sale/netsale/get", "{\"ret\":0,\"ent\":{\"data\":{\"qrcode\":\"https://img/qr.png\"}}}");
            Activity main = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerMainActivity.class));
            AppUnderTest.idleFor(Duration.ofSeconds(1));
            // Read after the main screen has idled, so the loop can tell the service's popup from
            // any dialog the main screen raised on its own.
            Dialog before = ShadowDialog.getLatestDialog();

            // ARouter hands back the provider instance registered at this path, and the cast
            // expects a RendaVelProvider.
            RendaVelProvider service = (RendaVelProvider) ARouter.getInstance().build("/advertise/service/official/wechat").navigation();
            assertTrue(service.startService(main, new Param().put("ctype", 1)).getResult());
            Dialog popup = null;
            // The popup shows before it asks for its QR code.
            for (int i = 0; i < 1500 && (popup == null || popup == before
                    || !api.requests().toString().contains("/klian/sale/netsale/get")); i++) {
                // Each round idles the app for 20 ms, then sleeps 10 ms of wall time so the
                // network threads can answer; 1500 rounds cap the wait at about 45 s.
                AppUnderTest.idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
                popup = ShadowDialog.getLatestDialog();
            }
            // If the loop ran out, popup can still be null or the old dialog, and the test fails
            // here.
            assertNotNull(popup.findViewById(R.id.z));
            assertTrue(api.requests().toString().contains("/klian/sale/netsale/get"));
            popup.findViewById(R.id.y).performClick();
            assertFalse(popup.isShowing());
        }
    }
}
