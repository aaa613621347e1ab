/*
 * Asks the routed TeacherVideoStatusService for a teacher's video-introduction status and checks
 * the ok flag and status passed to its callback. ask repeats the full setup on each call, scripts
 * the new reply, looks the service up by route, then polls the main looper for up to four seconds.
 * A reply with info gives its status, and one without info gives -1.
 */
package com.obvalia.teacher.settings.service

import android.app.Application
import android.os.SystemClock
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.TeacherVideoStatusService
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The teacher's video-introduction review status, asked through its routed service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeacherVideoStatusServiceTest {
    private fun ask(reply: String): Pair<Boolean, Int> {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        val api = TestApi.get()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/teacherapi/teachermg/videoinfo/get", reply)
        // Registers the route tables and starts ARouter so that the service path can be navigated
        // to.
        RouteTables.register()
        ARouter.init(app)
        val service = ARouter.getInstance().build("/teacher_setting/service/video/intro")
            .navigation() as TeacherVideoStatusService
        var answer: Pair<Boolean, Int>? = null
        // uid 7 is passed; if the callback has not run within the wait, answer!! fails the test.
        service.getTeacherVideoStatus(null, 7) { ok, status -> answer = Pair(ok, status) }
        // The wait is measured by the wall clock, up to 4000 ms, idling the looper every 10 ms.
        val end = System.currentTimeMillis() + 4000
        while (answer == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
        return answer!!
    }

    @Test
    fun reportsTheReviewStatusAndMinusOneWithoutAnIntro() {
        assertEquals(Pair(true, 2), ask("""{"ret":0,"ent":{"info":{"status":2,"videourl":"v"}}}"""))
        assertEquals(Pair(true, -1), ask("""{"ret":0,"ent":{}}"""))
    }
}
