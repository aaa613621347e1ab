/*
 * Calls the profile-source service through RouterConstants.openUrl with its route path and a
 * method parameter. saveSource stores fromStudyPlan and getSource hands it back. An unknown method
 * returns a false result, and the saved value is still there afterwards.
 */
package com.rendavel.profile.component

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The profile-source service, reached by its path the way the appointment pages reach it. */
@RunWith(RobolectricTestRunner::class)
class ServicerProfileSourceServiceTest {
    private val path = "/profile/service/servicer/profile/source"

    @Test
    fun savedSourceIsHandedBackAndOtherMethodsFail() {
        // Route tables are registered and ARouter is initialised before the first openUrl lookup
        // of the path.
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())

        assertTrue(RouterConstants.openUrl(null, path, Param().apply {
            put("fromStudyPlan", true)
            put("method", "saveSource")
        }).result)
        val got = RouterConstants.openUrl(null, path, Param().apply { put("method", "getSource") })
        assertTrue(got.result)
        assertTrue(got.data.getBoolean("fromStudyPlan"))

        assertFalse(RouterConstants.openUrl(null, path, Param().apply { put("method", "other") }).result)
        // opt returns the stored value itself, which must equal Boolean true, and reading it after
        // the failed call shows the saved value outlives that call.
        assertEquals(true, RouterConstants.openUrl(null, path, Param().apply { put("method", "getSource") })
            .data.opt("fromStudyPlan"))
    }
}
