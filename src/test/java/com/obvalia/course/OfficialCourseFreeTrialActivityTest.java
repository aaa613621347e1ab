/*
 * Books a free trial through its screen and checks that the phone number is sent only once it has
 * eleven digits. The screen is started through its static start on a host activity. A number is
 * typed into the phone field and the same button is clicked after each entry. The success reply to
 * the one accepted number must then make the screen finish, and the request must carry the number
 * with the course and referrer passed at start.
 */
package com.obvalia.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** Waits for the cluster (BaseApp, BaseBindingActivity): move to src/test/java once it compiles. */
@RunWith(RobolectricTestRunner.class)
public class OfficialCourseFreeTrialActivityTest {

    @Test
    public void onlyAnElevenDigitNumberIsSentAndTheScreenClosesWhenBooked() throws Exception {
        ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/freetrial/apply", "{\"ret\":0}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Of the start arguments, 31 comes back as kid and 77 as refer in the request body.
        OfficialCourseFreeTrialActivity.start(host, 1, 31, 0, 77);
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        Activity screen = StartCommand.AppUnderTest.launch(started);
        EditText phone = screen.findViewById(R.id.etPhone);
        assertEquals("Free trial", ((android.widget.TextView) screen.findViewById(com.obvalia.talk.baselogic.R.id.navBar)
                .findViewById(com.obvalia.talk.baselogic.R.id.o1)).getText().toString());

        // Both wrong entries must be refused before any request: ten digits split by a space, then
        // ten digits alone.
        phone.setText("138 0013800");
        screen.findViewById(R.id.i).performClick();
        phone.setText("1380013800");
        screen.findViewById(R.id.i).performClick();
        // Idling the main looper runs any work posted by the two clicks, so the absence check
        // below does not pass merely because that work had not run yet.
        ShadowLooper.idleMainLooper();
        assertFalse(api.requests().stream().anyMatch(r -> r.path.endsWith("/freetrial/apply")));

        phone.setText("13800138000");
        screen.findViewById(R.id.i).performClick();
        // Polls up to 200 times, 20 ms apart (about four seconds), idling the main looper on each
        // pass so work posted to the main thread can run and close the screen.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.endsWith("/freetrial/apply")).findFirst().get().body);
        assertEquals("13800138000", sent.getString("phone"));
        assertEquals(31, sent.getLong("kid"));
        assertEquals(77, sent.getLong("refer"));
    }
}
