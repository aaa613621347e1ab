package com.obvalia.course.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** A category's page and the lesson list of its CategoryDetailFragment, opened as the category grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

    @Test
    public void theFirstPageAsksForTheCategorysLessonsUnfiltered() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/banner", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("Category", 2).putExtra("subCategory", 0).putExtra("title", "Talk");
        android.app.Activity screen = StartCommand.AppUnderTest.launch(intent);

        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/banner")));
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.endsWith("/curriculum/banner")).findFirst().get().body);
        assertEquals(2, sent.getInt("category2"));
        assertEquals(0, sent.getInt("subcategory2"));
        assertEquals(0, sent.getInt("filter"));

        // Ticking the header's box reloads the list filtered, once the first load has ended (a user sees it end): its
        // empty page asks for the category's banners. (The first load runs without the pull-down, whose state stays
        // None throughout.)
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/category/banner")));
        ((android.widget.CheckBox) screen.findViewById(com.obvalia.course.R.id.l)).setChecked(true);
        java.util.function.BooleanSupplier filtered = () -> api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/banner")
                && r.body.replace(" ", "").contains("\"filter\":1"));
        MyCouponActivityTest.waitFor(filtered);
        assertTrue(filtered.getAsBoolean());
    }

    @Test
    public void aSubCategoryOfACategoryNotKnownHereOpensWithoutATitle() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("Category", 987).putExtra("subCategory", 3);
        android.app.Activity screen = StartCommand.AppUnderTest.launch(intent);

        assertTrue(!screen.isFinishing());
    }
}
