/*
 * Checks that the podcast module's route setup sends a "/podcast/<number>" link to the detail
 * route, with the number as a long "podcastId" and the query values kept as strings, and that a
 * link whose segment is not a number is left unhandled. The module is pre-initialized first. A
 * recording handler then stands in for the detail page, and a real activity is built for openUrl.
 */
package cn.obvalia.moments.component

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.obvalia.log.Param
import com.obvalia.router.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastModuleTest {

    @Test
    fun aPodcastLinkOpensTheDetailPageWithItsIdAndOtherPathsAreLeftAlone() {
        PodcastModule().preInitialize(RuntimeEnvironment.getApplication())
        // Stands for the detail page, which the route table reaches before ARouter.
        var opened: Param? = null
        // Keeps the Param it was given so the asserts can read it, and returns true to say it took
        // the link.
        Route.instance().register("/moments/podcast/detail", object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                opened = param
                return true
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(Route.instance().openUrl(activity, "/podcast/42?showsoft=true"))
        assertEquals(42L, opened!!.getLong("podcastId"))
        assertEquals("true", opened!!.getString("showsoft"))

        // Cleared so the second call shows that nothing reached the detail handler, rather than
        // leaving the value from the first call.
        opened = null
        assertFalse(Route.instance().openUrl(activity, "/podcast/all"))
        assertEquals(null, opened)
    }
}
