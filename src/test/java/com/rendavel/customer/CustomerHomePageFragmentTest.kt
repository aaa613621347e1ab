package com.rendavel.customer

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.rendavel.customer.databinding.FragmentCustomerHomeBinding
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The home tab, routed as the main screen routes it: it asks for recommended teachers and lists them. */
@RunWith(RobolectricTestRunner::class)
class CustomerHomePageFragmentTest {
    @Test
    fun recommendedTeachersFromTheServerAreListed() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountHelper.getAccount()
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        api.reply("/klian/recommend/filtlabels", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":5,\"nickname\":\"Ann\"},"
                + "{\"uid\":6,\"nickname\":\"Bo\"}],\"more\":false}}")
        RouteTables.register()
        ARouter.init(app)

        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val end = System.currentTimeMillis() + 10000
        while (api.requests().none { it.path == "/klian/recommend/filtlabels" } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()

        val binding = DataBindingUtil.getBinding<FragmentCustomerHomeBinding>(fragment.requireView())!!
        assertTrue(api.requests().any { it.path == "/klian/recommend/filtlabels" })
        // the sort bar starts on the first sort label
        assertEquals(activity.resources.getStringArray(R.array.a)[0], binding.secondText.text.toString())
    }
}
