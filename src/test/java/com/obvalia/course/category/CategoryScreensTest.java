/*
 * Opens three category screens under Robolectric and checks what they show and start. The shared
 * setup gets an ApiStandIn from MyCouponActivityTest.serverAndSignIn. It also adds category 2,
 * with two sub-categories, to the CourseCategoryManager singleton, so both grid tests read that
 * data rather than a server reply. Screens are launched through StartCommand.AppUnderTest, and the
 * activities they start are read back from its nextStartedActivity.
 */
package com.obvalia.course.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obvalia.course.R;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** The category grids (all categories, one category's sub-categories) and the small-class list, opened as the home page opens them. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /**
     * Kept from setup so the small-class test can register a reply and then inspect the requests
     * sent.
     */
    private ApiStandIn api;

    @Before
    public void categories() throws Exception {
        api = MyCouponActivityTest.serverAndSignIn();
        // Category 2 holds sub-categories 21 and 22: the all-categories test expects one grid cell
        // for id 2, and the sub-category test expects two cells, one for each sub-category.
        CourseCategoryManager.instance().addItem(new CourseCategory().parse(new JSONObject(
                "{\"id\":2,\"name\":\"Talk\",\"subs\":[{\"id\":21,\"name\":\"Daily\"},{\"id\":22,\"name\":\"Travel\"}]}")));
    }

    @Test
    public void aCategoryOfTheAllCategoriesGridOpensItsDetail() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(2);
        // The "categories" extra carries the ids to show, so a list holding only id 2 gives a grid
        // of one cell.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class).putIntegerArrayListExtra("categories", ids);
        Activity screen = StartCommand.AppUnderTest.launch(intent);
        GridView grid = screen.findViewById(R.id.b);
        assertEquals(1, grid.getAdapter().getCount());

        // The cell's view is built straight from the adapter and its Q0 view is clicked, so the
        // grid needs no layout pass.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.Q0).performClick();
        Intent next = StartCommand.AppUnderTest.nextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the category id under the key "Category"; the default of -1
        // would show that the extra is missing.
        assertEquals(2, next.getIntExtra("Category", -1));
    }

    @Test
    public void fewerThanFourSubCategoriesFillTheRow() {
        Activity screen = StartCommand.AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), SubCategoryListActivity.class)
                .putExtra("category", 2));
        GridView grid = screen.findViewById(R.id.b);
        assertEquals(2, grid.getAdapter().getCount());
        // With two sub-categories the grid uses two columns, one for each cell, instead of a wider
        // fixed row.
        assertEquals(2, grid.getNumColumns());
    }

    @Test
    public void theSmallClassListAsksForTheMultiRoomCourses() throws Exception {
        // The reply is registered before the screen opens, so the screen's first request finds it.
        api.reply("/klian/ugc/curriculum/multiroom", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        Activity screen = MyCouponActivityTest.open("/course/activity/category/detail/multi");
        // The request goes out asynchronously, so the test waits until a request path ends with
        // the multiroom endpoint before asserting.
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/curriculum/multiroom")));
        assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/curriculum/multiroom")));
    }
}
