/*
 * Opens GuideCancelSingleClassActivtiy from its ARouter route with a times extra. It checks the
 * count text, that GuideCancelSingleClassFragment is hosted somewhere in the fragment tree, and
 * that the back button finishes the activity.
 */
package cn.obvalia.junior.appointment.cancel

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The guide shown when single classes were cancelled too often: it names the count and can close. */
@RunWith(RobolectricTestRunner::class)
class GuideCancelSingleClassActivtiyTest {

    /**
     * The postcard's extras are copied into the Intent, so the times string reaches the activity
     * the same way a routed launch would deliver it.
     */
    private fun open(times: String) = ARouter.getInstance().build("/junior_appointment/cancel/guide_single_cancel")
        .withString("times", times).let { postcard ->
            LogisticsCenter.completion(postcard)
            Robolectric.buildActivity(GuideCancelSingleClassActivtiy::class.java,
                Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras)).setup().get()
        }

    @Test
    fun theGuideShowsTheCountAndBackClosesIt() {
        val activity = open("3")
        ShadowLooper.idleMainLooper()
        // The expected text is guide_cancel_single_class_times formatted with the same "3", so the
        // check follows the resource's wording rather than a fixed sentence.
        assertEquals(activity.getString(R.string.guide_cancel_single_class_times, "3"), activity.findViewById<TextView>(R.id.tvTimes).text.toString())
        // Searches every level of nested child fragments for the guide fragment.
        assertTrue(generateSequence(activity.supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is GuideCancelSingleClassFragment })
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
    }
}
