/*
 * Starts the official course photo upload page for course 7 with a null last argument, launches
 * the intent it recorded, and checks that both courseware pictures from the canned reply reach the
 * page's thumbnail adapter in their order.
 */
package com.obvalia.course.detail.single.official;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** The official course's photo upload, opened as the course page's menu opens it: a course without levels loads its pages at once. */
@RunWith(RobolectricTestRunner.class)
public class OfficialCourseUploadPhotoActivityTest {

    @Test
    public void aCourseWithoutLevelsShowsItsPagesInTheGrid() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":0,\"ent\":{\"data\":{\"copyright\":true,"
                + "\"pictures\":[{\"id\":1,\"url\":\"a.png\"},{\"id\":2,\"url\":\"b.png\"}]}}}");
        OfficialCourseUploadPhotoActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 7L, null);
        Activity screen = StartCommand.AppUnderTest.launch(StartCommand.AppUnderTest.nextStartedActivity());

        // The adapter is a private field read by reflection, so renaming photoAdapter makes
        // getDeclaredField throw and fails this test.
        java.lang.reflect.Field field = OfficialCourseUploadPhotoActivity.class.getDeclaredField("photoAdapter");
        field.setAccessible(true);
        InnerPhotoThumbnailEditAdapter photos = (InnerPhotoThumbnailEditAdapter) field.get(screen);
        MyCouponActivityTest.waitFor(() -> photos.getItems().size() == 2);
        // Item 1 must be the second picture, which shows order is kept. Its url becomes the
        // photo's originPath.
        assertEquals("b.png", ((com.obvalia.account.image.InnerPhoto) photos.getItems().get(1)).originPath());
    }
}
