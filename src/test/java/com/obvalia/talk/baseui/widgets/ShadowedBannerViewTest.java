/*
 * Checks ShadowedBannerView with web-page banners parsed from JSON with mode 1. bannerView
 * inflates a layout that holds the view into a fresh activity, makes the view visible and sets its
 * options. webBanner parses one Banner from an image, a mode, a url and a text. The tests set
 * banners, idle the app's looper, click the banner image and read the started Intent, and also
 * check that a second setBanners replaces the first. The network tests run inside
 * AppUnderTest.server(), which try-with-resources closes.
 */
package com.obvalia.talk.baseui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.web.ui.RendaVelWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * A web-page banner (mode 1, as the teacher profile's top banners arrive from the server) opens the app's web page
 * screen on its url and title.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadowedBannerViewTest {

    @Test
    public void aWebPageBannerOpensItsPage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            ShadowedBannerView bannerView = bannerView();
            bannerView.setBanners(webBanner("https://page.example/a", "Spring"));
            // 100 ms of idle lets the view build its page before the image view is looked up.
            AppUnderTest.idleFor(Duration.ofMillis(100));

            View page = bannerView.findViewById(app.core.talk.base.R.id.img_banner);
            assertNotNull(page);
            page.performClick();
            // The click only records the started activity, so its Intent is read for the target
            // class and its extras.
            Intent web = AppUnderTest.nextStartedActivity();
            assertNotNull(web);
            assertEquals(RendaVelWebViewActivity.class.getName(), web.getComponent().getClassName());
            // The banner's url and text arrive as the "url" and "title" extras.
            assertEquals("https://page.example/a", web.getStringExtra("url"));
            assertEquals("Spring", web.getStringExtra("title"));
        }
    }

    @Test
    public void newBannersReplaceTheShownPage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            ShadowedBannerView bannerView = bannerView();
            bannerView.setBanners(webBanner("https://page.example/a", "Spring"));
            AppUnderTest.idleFor(Duration.ofMillis(100));
            // a refresh brings another banner in its place
            bannerView.setBanners(webBanner("https://page.example/b", "Summer"));
            AppUnderTest.idleFor(Duration.ofMillis(100));

            bannerView.findViewById(app.core.talk.base.R.id.img_banner).performClick();
            Intent web = AppUnderTest.nextStartedActivity();
            assertNotNull(web);
            // The image found first now opens the second banner's address, so the refresh took the
            // old page's place.
            assertEquals("https://page.example/b", web.getStringExtra("url"));
        }
    }

    @Test
    public void aBannerGivesItsImage() throws Exception {
        // getImg returns the "img" value parsed from the JSON.
        Banner banner = webBanner("https://page.example/a", "Spring").get(0);
        assertEquals("https://img.example/b.png", banner.getImg());
    }

    private static ShadowedBannerView bannerView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the moments header's layout holds the banner view
        activity.setContentView(cn.obvalia.moments.R.layout.z);
        ShadowedBannerView bannerView = activity.findViewById(cn.obvalia.moments.R.id.c);
        bannerView.setVisibility(View.VISIBLE);
        // as the teacher profile's header shows its loaded banners
        bannerView.setCanShowBigPicture(true);
        bannerView.setOption(new ShadowedBannerView.BannerOption(375, 211));
        return bannerView;
    }

    /**
     * setBanners takes a list, and parseJson returns the Banner it fills, so the banner is parsed
     * and added in one step.
     */
    private static ArrayList<Banner> webBanner(String url, String text) throws Exception {
        ArrayList<Banner> banners = new ArrayList<>();
        banners.add(new Banner().parseJson(new JSONObject()
                .put("img", "https://img.example/b.png").put("mode", 1).put("url", url).put("text", text)));
        return banners;
    }
}
