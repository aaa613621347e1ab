/*
 * Opens the junior teacher route against a server with a canned teacher reply, logged in as id 7.
 * Each test finds the fragment's views by id once the loaded name shows. The static state of
 * SSLevelStudentChecker is reset through reflection before and after each test, because the
 * profile load consults it and its cached answer outlives a single test. The first test also
 * follows the chat and book clicks to the screens they start. The second routes with teacher_id
 * alone. The third forces the checker into its querying state and checks that U0 is not shown.
 */
package com.rendavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.domain.ServicerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The junior teacher profile (/profile/activity/teachernew) hosts the profile fragment (ServicerProfileJuniorFragment), which shows the loaded teacher. */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileActivityTest {

    @Test
    public void showsTheLoadedTeacher() throws Exception {
        // Cleared first so an answer cached by an earlier test does not decide what this page
        // shows.
        forgetVipAnswer();
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":42,\"name\":\"Ana\",\"displayid\":\"A42\"}");
            // Both the serialized profile and teacher_id carry 42 here, while the second test
            // sends only teacher_id.
            ARouter.getInstance().build("/profile/activity/teachernew")
                    .withSerializable("profile", new ServicerProfile(new MemberInfo(42)))
                    .withLong("teacher_id", 42).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            TextView name = null;
            // The fragment's views may not exist right after launch, so the view is looked up
            // again each round, for up to 80 rounds of 100 ms.
            for (int i = 0; i < 80; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                name = activity.findViewById(R.id.M);
                if (name != null && "Ana".contentEquals(name.getText())) {
                    break;
                }
                Thread.sleep(20);
            }
            // Null here means the view never appeared within the 80 rounds.
            assertNotNull(name);
            assertEquals("Ana", name.getText().toString());
            // The reply's displayid A42 is expected with an ID: prefix.
            assertEquals("ID: A42", ((TextView) activity.findViewById(R.id.S)).getText().toString());
            assertTrue(api.requests().toString().contains("\"user_id\":42"));
            // The chat entry holds its word and opens the chat with the teacher.
            com.rendavel.profile.databinding.ViewHeaderServicerProfileJuniorBinding header =
                    androidx.databinding.DataBindingUtil.findBinding(name);
            // header.i is cast to ViewGroup and its first child to TextView, so reordering that
            // view's children breaks this line.
            assertEquals("Chat", ((TextView) ((android.view.ViewGroup) header.i).getChildAt(0)).getText().toString());
            header.i.performClick();
            // Matching only the end of the class name leaves the chat screen's package free.
            assertTrue(AppUnderTest.awaitStart(Duration.ofSeconds(3)).getComponent().getClassName().endsWith("ChatActivity"));
            // The book button reaches onClick: a student not on official courses gets the free-trial page.
            activity.findViewById(R.id.U0).performClick();
            assertTrue(AppUnderTest.awaitStart(Duration.ofSeconds(3)).getComponent().getClassName().endsWith(".RendaVelWebViewActivity"));
            // The official-course request is only polled for, up to 50 rounds; the test does not
            // fail if it never appears.
            for (int i = 0; i < 50 && !api.requests().toString().contains("isbuy/officialkid"); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            AppUnderTest.idleFor(Duration.ofMillis(300));
        } finally {
            // In finally, so it runs even when an assertion fails and the next test starts without
            // this test's cached answer.
            forgetVipAnswer();
        }
    }

    @Test
    public void aRouteWithTheTeachersIdAloneShowsThatTeacher() throws Exception {
        forgetVipAnswer();
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":77,\"name\":\"Tina\"}");
            // Only teacher_id is given, with no serialized profile.
            ARouter.getInstance().build("/profile/activity/teachernew").withLong("teacher_id", 77).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            TextView name = null;
            for (int i = 0; i < 80 && (name == null || !"Tina".contentEquals(name.getText())); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                name = activity.findViewById(R.id.M);
                Thread.sleep(20);
            }
            assertEquals("Tina", name.getText().toString());
            // user_id 77 in the request shows that the page took the teacher's id from the long
            // extra.
            assertTrue(api.requests().toString().contains("\"user_id\":77"));
        } finally {
            forgetVipAnswer();
        }
    }

    @Test
    public void theBookBarWaitsForTheStudentsKind() throws Exception {
        forgetVipAnswer();
        // isQuerying is a static field, so setBoolean takes null in place of an instance.
        java.lang.reflect.Field querying = SSLevelStudentChecker.class.getDeclaredField("isQuerying");
        querying.setAccessible(true);
        // the vip question is still out, so the student's kind isn't known yet
        querying.setBoolean(null, true);
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":42,\"name\":\"Ana\"}");
            ARouter.getInstance().build("/profile/activity/teachernew")
                    .withSerializable("profile", new ServicerProfile(new MemberInfo(42)))
                    .withLong("teacher_id", 42).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            TextView name = null;
            for (int i = 0; i < 80 && (name == null || !"Ana".contentEquals(name.getText())); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                name = activity.findViewById(R.id.M);
                Thread.sleep(20);
            }
            assertEquals("Ana", name.getText().toString());
            // isShown is false when the view or any ancestor is not visible, so this holds
            // whichever of them hides it.
            assertFalse(activity.findViewById(R.id.U0).isShown());
        } finally {
            // The static isUserVips list is emptied so that nothing added to it while isQuerying
            // was forced true reaches later tests; get(null) reads it without an instance.
            java.lang.reflect.Field waiting = SSLevelStudentChecker.class.getDeclaredField("isUserVips");
            waiting.setAccessible(true);
            ((java.util.List<?>) waiting.get(null)).clear();
            forgetVipAnswer();
        }
    }

    /** The profile load asks whether the user is a vip student; the answer is kept for 5 s across tests. */
    private static void forgetVipAnswer() throws ReflectiveOperationException {
        // A lastSyncTime of 0 puts the last answer far outside the 5 s window, and isQuerying is
        // set false so no query counts as pending.
        java.lang.reflect.Field lastSync = SSLevelStudentChecker.class.getDeclaredField("lastSyncTime");
        lastSync.setAccessible(true);
        lastSync.setLong(null, 0L);
        java.lang.reflect.Field querying = SSLevelStudentChecker.class.getDeclaredField("isQuerying");
        querying.setAccessible(true);
        querying.setBoolean(null, false);
    }
}
