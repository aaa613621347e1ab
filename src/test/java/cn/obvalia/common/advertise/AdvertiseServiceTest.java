/*
 * Reaches AdvertiseService through its ARouter route and checks two of its calls.
 * getAdvertisePosters turns the server's banner-position reply into Poster objects and tells image
 * posters apart from Lottie ones. showCommonAdDialog shows a dialog that closes when tapped. The
 * service's Kotlin function callbacks are written as Java lambdas that return Unit.INSTANCE.
 */
package cn.obvalia.common.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.Poster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import stubs.api.ApiStandIn;

/** The poster service as the home page asks it for banners, and its cartoon ad dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseServiceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AdvertiseService service() {
        return (AdvertiseService) ARouter.getInstance().build("/advertise/service/getposter").navigation();
    }

    @Test
    public void bannersOfEachPositionComeFromTheServer() throws Exception {
        // The server and the signed-in state come from a helper in MyCouponActivityTest, and
        // try-with-resources closes the api when the test ends.
        try (ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn()) {
            // Position 9001 maps to two entries: the first has an image URL, a route and a title,
            // and the second has only a dynamicimage JSON, which the asserts below report as
            // Lottie.
            api.reply("/klian/kidapi/kidstudentother/bannerpositions/get", "{\"ret\":0,\"ent\":{\"items\":{\"9001\":"
                    + "[{\"imgurl\":\"https://img/a.png\",\"route\":\"/main/main\",\"title\":\"A\"},{\"dynamicimage\":\"https://img/b.json\"}]}}}");
            List<Poster> got = new ArrayList<>();
            // The error callback ignores failures, so a failed load shows up only through the size
            // assertion.
            service().getAdvertisePosters(new ArrayList<>(Arrays.asList(9001)), (type, posters) -> {
                got.addAll(posters);
                return Unit.INSTANCE;
            }, error -> Unit.INSTANCE, null);
            // Polls up to 250 times, sleeping 20 ms and idling the main looper by 50 ms each
            // round, and stops as soon as posters arrive.
            for (int i = 0; i < 250 && got.isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(2, got.size());
            assertEquals("https://img/a.png", got.get(0).getImageUrl());
            assertFalse(got.get(0).isLottie());
            assertTrue(got.get(1).isLottie());
        }
    }

    /** CommonAdDialog, as the service shows it. */
    @Test
    public void cartoonAdClosesOnATap() {
        service().showCommonAdDialog(activity, "https://img/cartoon.json", "", 200, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Next the parent of the view with id H is clicked, and that closes the dialog.
        assertTrue(dialog.isShowing());
        ((android.view.View) dialog.findViewById(R.id.H).getParent()).performClick();
        assertFalse(dialog.isShowing());
    }
}
