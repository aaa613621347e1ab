package cn.obvalia.junior.afterclass.order

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.afterclass.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The pad "my course" page on its route: with no orders it shows the header, its VIP part as the server answers. */
@RunWith(RobolectricTestRunner::class)
class JuniorPadOrderFragmentTest {
    /**
     * Set in setUp before every test and closed in tearDown.
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "token")
        // the VIP answer is kept for 5 s across screens; this test asks afresh
        SSLevelStudentChecker::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }.setLong(SSLevelStudentChecker, 0L)
    }

    @After
    fun tearDown() = api.close()

    @Test
    fun anEmptyListShowsTheHeadersVipPart() {
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[],"more":false}}""")
        // ssok true is the VIP answer the header should follow.
        api.reply("/klian/ugc/curriculum/isbuy/officialkid", """{"ret":0,"ssok":true}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // For a fragment route, ARouter's navigation returns a new fragment instance rather than
        // starting anything.
        val fragment = ARouter.getInstance().build("/junior_afterclass/pad/fragment/mycourse").navigation() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        var vip: View? = null
        // vipView is not in the tree at first, so the loop waits up to 200 rounds for it to
        // appear.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            vip = fragment.requireView().findViewById(R.id.vipView)
            if (vip != null) break
            Thread.sleep(20)
        }
        // If the view never appeared, the !! throws here.
        assertEquals(View.VISIBLE, vip!!.visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.nonVipView).visibility)
    }
}
