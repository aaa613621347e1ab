/*
 * Gets ProfileService by route and opens two profiles from a Robolectric host, reading each
 * started intent from AppUnderTest. openProfile with MemberInfo(7L, 2) starts
 * ServicerProfileActivity. openUserProfile with MemberInfo(8L, 1) starts CustomerProfileActivity.
 * The server handle stays open for the whole test.
 */
package com.rendavel.app.common.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.rendavel.profile.CustomerProfileActivity;
import com.rendavel.profile.ServicerProfileActivity;
import com.rendavel.profile.domain.ServicerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The profile service the modules look up by route: a teacher opens the teacher's profile, anyone else the student's. */
@RunWith(RobolectricTestRunner.class)
public class ProfileServiceImplTest {

    @Test
    public void teacherAndStudentOpenTheirOwnProfileScreens() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();

            service.openProfile(host, new MemberInfo(7L, 2));
            Intent teacher = AppUnderTest.nextStartedActivity();
            assertEquals(ServicerProfileActivity.class.getName(), teacher.getComponent().getClassName());
            // The teacher screen gets a ServicerProfile under the "profile" extra, and its uid 7
            // matches the member passed in.
            assertEquals(7L, ((ServicerProfile) teacher.getSerializableExtra("profile")).getUid());

            service.openUserProfile(host, new MemberInfo(8L, 1), true);
            Intent student = AppUnderTest.nextStartedActivity();
            assertEquals(CustomerProfileActivity.class.getName(), student.getComponent().getClassName());
            // The student screen gets a MemberInfo under the "memberInfo" extra, with the same uid
            // 8.
            assertEquals(8L, ((MemberInfo) student.getSerializableExtra("memberInfo")).getUid());
        }
    }
}
