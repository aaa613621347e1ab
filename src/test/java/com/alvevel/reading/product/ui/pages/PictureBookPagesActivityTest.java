/*
 * Opens the picture-book pages screen through the app's router and checks page text, counters,
 * listen reports, auto-play, publishing and recording against replies registered on api. open
 * routes a URL from a bare host activity, launches the recorded intent and waits until the pager
 * has an adapter, so every test begins with its pages loaded. waitFor lets tests wait on
 * asynchronous requests and UI changes, and lastBody reads what was sent for a path. Each test
 * registers its replies before calling open, because the screen requests its pages as it starts.
 */
package com.alvevel.reading.product.ui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvevel.reading.R;
import com.obvalia.log.Param;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.PhoneRecorder;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * The picture-book pages screen, its PictureBookPageFragment and PictureBookEndPageFragment, opened through the routes the
 * app registers (ProductModule) with the API stand-in's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookPagesActivityTest {
    /**
     * Book JSON spliced into every pages reply. Its bookid 7 matches the trailing 7 of the routes
     * the tests open, and page_count is 2.
     */
    private static final String BOOK = "\"book\":{\"bookid\":7,\"title\":\"Little Fox\",\"page_count\":2,\"has_text\":true}";
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = MyCouponActivityTest.serverAndSignIn();
        AppKeyValueStore.putBoolean("has_show_interprete_guide", true);
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Polls at most 1500 rounds of 10 ms of app time plus 10 ms of real time, about 15 s. On
     * timeout it returns silently, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            AppUnderTest.idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private PictureBookPagesActivity open(String url) throws Exception {
        // The router needs an activity to start from. Robolectric's plain Activity serves, and the
        // routed intent is only recorded, so it is launched on the next lines.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RouterConstants.INSTANCE.openUrl(host, url, new Param()).getResult());
        Intent intent = AppUnderTest.nextStartedActivity();
        PictureBookPagesActivity page = (PictureBookPagesActivity) AppUnderTest.launch(intent);
        ViewPager pager = page.findViewById(R.id.e0);
        waitFor(() -> pager.getAdapter() != null);
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Walks the requests from newest to oldest, so a path sent more than once yields its latest
     * body. It throws AssertionError instead of returning null when the path was never sent.
     */
    private JSONObject lastBody(String path) throws Exception {
        for (int i = api.requests().size() - 1; i >= 0; i--) {
            if (api.requests().get(i).path.equals(path)) {
                return new JSONObject(api.requests().get(i).body);
            }
        }
        throw new AssertionError("not sent: " + path);
    }

    @Test
    public void anOfficialBookShowsItsPagesAndReportsTheListenWhenTheLastPageIsReached() throws Exception {
        api.reply("/klian/ugc/picturebook/book/pages", "{\"ret\":0,\"ent\":{\"product\":{\"productid\":11," + BOOK
                + ",\"author\":{\"uid\":3,\"name\":\"Ann\"}},\"items\":[{\"pageid\":1,\"text\":\"The fox runs.\"},"
                + "{\"pageid\":2,\"text\":\"The end.\"}],\"more\":false}}");
        api.reply("/klian/ugc/picturebook/study/info", "{\"ret\":0,\"ent\":{\"read_count\":5,\"day_count\":2}}");
        PictureBookPagesActivity page = open("/picturebook/product_official/7");
        // The pages request is expected to carry the id from the URL's last segment, 7.
        assertEquals(7L, lastBody("/klian/ugc/picturebook/book/pages").getLong("bookid"));
        assertEquals("Little Fox", text(page, R.id.Q));
        assertEquals("1/2", text(page, R.id.I));

        ViewPager pager = page.findViewById(R.id.e0);
        PictureBookPageAdapter adapter = (PictureBookPageAdapter) pager.getAdapter();
        // Two text pages plus one end page give 3 items. Index 2 is the end fragment read further
        // down.
        assertEquals(3, adapter.getCount());
        View first = adapter.getFragmentAt(0).getView();
        assertEquals("The fox runs.", ((TextView) first.findViewById(R.id.O)).getText().toString());

        // Index 1 is the last text page. Reaching it is expected to send a listen request for
        // product 11 with action 2, which the body match below looks for among all requests.
        pager.setCurrentItem(1, false);
        // (The listen start, sent when the book opened, may come after it.)
        BooleanSupplier finished = () -> api.requests().stream().anyMatch(r -> r.path.equals(
                "/klian/ugc/picturebook/product/listen") && r.body.equals("{\"productid\":11,\"type\":0,\"action\":2}"));
        waitFor(finished);
        // waitFor gives up quietly, so this line is what fails if the finish report never arrived.
        assertTrue(finished.getAsBoolean());
        pager.setCurrentItem(2, false);
        // Idles 50 ms of app time so the end fragment's view exists before it is read.
        AppUnderTest.idleFor(Duration.ofMillis(50));
        View end = adapter.getFragmentAt(2).getView();
        assertEquals("Ann", ((TextView) end.findViewById(R.id.H)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.Y).getVisibility());
        // After the listen finish the reader's study record comes, and the end page counts the books read.
        TextView count = end.findViewById(R.id.N);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The counter's text is the failure message, so a miss shows what was rendered. The 5
        // comes from read_count in the study/info reply.
        assertTrue(count.getText().toString(), count.getText().toString().contains("5"));

        // The bar's back says so and asks before leaving.
        View back = page.findViewById(R.id.s);
        assertEquals("Back", String.valueOf(back.getContentDescription()));
        back.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The click is expected to show a dialog while the activity keeps running rather than
        // finishing.
        assertTrue(!page.isFinishing());
    }

    @Test
    public void autoPlayTurnsToTheEndPageWithFramesAsTheStartCommandGivesThem() throws Exception {
        api.reply("/klian/ugc/picturebook/book/pages", "{\"ret\":0,\"ent\":{\"product\":{\"productid\":11," + BOOK
                + "},\"items\":[{\"pageid\":1,\"text\":\"The fox runs.\"},{\"pageid\":2,\"text\":\"The end.\"}],\"more\":false}}");
        PictureBookPagesActivity page = open("/picturebook/product_official/7");
        ViewPager pager = page.findViewById(R.id.e0);
        // One frame each 16 ms and nothing drawn: each turn's smooth scroll still comes to rest, and the next follows.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The test never sets a page here. Reaching index 2 from index 0 within eight idle seconds
        // therefore comes from the screen's own auto-play, with the pager's scrolls driven by the
        // paused, 16 ms choreographer frames.
        AppUnderTest.idleFor(Duration.ofSeconds(8));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aRecordingIsPublishedForTheProductTheServerGaveAndItsActionTurnsToShare() throws Exception {
        // A single page marked need_record gives two adapter items, so index 1 below is the item
        // after that page.
        api.reply("/klian/ugc/picturebook/product/unfinished/pages", "{\"ret\":0,\"ent\":{\"product\":{\"productid\":12," + BOOK
                + "},\"items\":[{\"pageid\":1,\"text\":\"Hello\",\"need_record\":true}],\"more\":false}}");
        api.reply("/klian/ugc/picturebook/study/info", "{\"ret\":0,\"ent\":{\"day_count\":3,\"publish_count\":1}}");
        // The first publish reply fails with ret -1, so the first click is expected to show a
        // toast and keep the action's text at R.string.k. The reply is then replaced with success,
        // and the second click changes the text to R.string.w.
        api.reply("/klian/ugc/picturebook/product/publish", "{\"ret\":-1,\"msg\":\"try later\"}");
        PictureBookPagesActivity page = open("/picturebook/product/record/7");
        ViewPager pager = page.findViewById(R.id.e0);
        pager.setCurrentItem(1, false);
        AppUnderTest.idleFor(Duration.ofMillis(50));
        TextView action = page.findViewById(R.id.j);
        assertEquals(page.getString(R.string.k), action.getText().toString());

        action.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.k), action.getText().toString());

        api.reply("/klian/ugc/picturebook/product/publish", "{\"ret\":0,\"ent\":{}}");
        action.performClick();
        waitFor(() -> page.getString(R.string.w).equals(action.getText().toString()));
        assertEquals(page.getString(R.string.w), action.getText().toString());
        // The productid sent is 12 from the unfinished-pages reply, not the 7 in the route.
        assertEquals(12L, lastBody("/klian/ugc/picturebook/product/publish").getLong("productid"));
    }

    @Test
    @Config(shadows = PhoneRecorder.class)
    public void aPageRecordedAfterTheCueIsSentForItsPageAndComesBackScored() throws Exception {
        // A four-byte temporary file named by the start.sound system property for this test only.
        // The finally block clears the property so later tests do not inherit it.
        File sound = File.createTempFile("voice", ".m4a");
        Files.write(sound.toPath(), new byte[]{1, 2, 3, 4});
        System.setProperty("start.sound", sound.getPath());
        // The start cue (a raw resource) plays, as the start command's player plays it.
        PhoneRecorder.installPlayer();
        // Grants RECORD_AUDIO on the shadow application before the screen opens.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        try {
            api.reply("/klian/ugc/picturebook/product/unfinished/pages", "{\"ret\":0,\"ent\":{\"product\":{\"productid\":12,"
                    + BOOK + "},\"score_ability\":2,\"items\":[{\"pageid\":5,\"text\":\"Hello\",\"need_record\":true}],\"more\":false}}");
            api.reply("/klian/ugc/picturebook/product/record", "{\"ret\":0,\"ent\":{\"audio\":\"https://a.test/5.m4a\","
                    + "\"score\":{\"total\":{\"rank\":3,\"score\":88}}}}");
            PictureBookPagesActivity page = open("/picturebook/product/record/7");
            View record = page.findViewById(R.id.h);
            // The first click starts, 100 ms of app time pass, and the second click stops. The
            // record request is then matched by path suffix, and the full request list is the
            // failure message.
            record.performClick();
            AppUnderTest.idleFor(Duration.ofMillis(100));
            record.performClick();
            BooleanSupplier sent = () -> api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/picturebook/product/record"));
            waitFor(sent);
            assertTrue(api.requests().toString(), sent.getAsBoolean());
            // Waits for R.id.e to turn visible once the scored record reply has been handled.
            waitFor(() -> page.findViewById(R.id.e).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.e).getVisibility());
        } finally {
            System.clearProperty("start.sound");
        }
    }
}
