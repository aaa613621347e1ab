package com.rendavel.app.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.weldalor.push.distribute.PushMessageHandler;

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

/** In-app pushes as the app's init registers their handler: each shows its popup over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    private static Dialog push(String payload) {
        PushMessageHandler.handle(RuntimeEnvironment.getApplication(), payload, System.nanoTime());
        AppUnderTest.idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void appInitRegistersThePushPopups() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Application app = RuntimeEnvironment.getApplication();
            RendaVelProvider init = (RendaVelProvider) ARouter.getInstance().build("/app_common/application/init").navigation();
            assertTrue(init.startService(null, new Param().put("method", "init")).getResult());
            assertFalse(init.startService(null, new Param().put("method", "other")).getResult());
            AppUnderTest.launch(new Intent(app, CustomerMainActivity.class));
            AppUnderTest.idleFor(Duration.ofSeconds(1));

            Dialog course = push("{\"type\":5500,\"data\":{\"title\":\"New course\",\"content\":\"c\",\"router\":\"\"}}");
            assertEquals("New course", ((TextView) course.findViewById(com.obvalia.talk.baselogic.R.id.simple_alert_title)).getText().toString());
            // the second button only closes; the queue then shows the next popup
            course.findViewById(com.obvalia.talk.baselogic.R.id.simple_alert_cancel).performClick();
            assertFalse(course.isShowing());

            Dialog appointment = push("{\"type\":8003,\"data\":{\"items\":[{\"teaid\":7,\"teaname\":\"Ann\",\"firstschedule\":1700000000}]}}");
            assertEquals("Ann", ((TextView) appointment.findViewById(com.obvalia.talk.baselogic.R.id.c2)).getText().toString());
        }
    }
}
