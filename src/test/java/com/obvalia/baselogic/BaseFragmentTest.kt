/*
 * Checks the BaseFragment lifecycle in a host that owns a FragmentTransactor. The layout must be
 * bound, initViews must run before loadData, and the nav bar must obey the arguments. The fragment
 * must register with EventBus while attached, and onHalfClick must reach the host's transactor.
 * registerMapper must run first, because the fragment's binding goes through the global merged
 * mapper and its routed arguments go through ARouter.
 */
package com.obvalia.baselogic

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.fragment.FragmentConstants
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.log.Param
import com.obvalia.talk.baselogic.DataBinderMapperImpl
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.BaseActivityBaseBindingBinding
import com.obvalia.talk.baseui.widgets.NavigationBar
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.launcher.ARouter

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /**
     * Test page that records initViews and loadData in call order and exposes its nav bar for
     * checks.
     */
    class PageFragment : BaseFragment<BaseActivityBaseBindingBinding>() {
        val calls = mutableListOf<String>()
        lateinit var bar: NavigationBar
        override fun getLayoutResId(): Int = R.layout.base_activity_base_binding
        /**
         * Builds the bar once and then returns the same instance, so the checks read the bar the
         * fragment configured.
         */
        override fun getNavBar(): View {
            if (!::bar.isInitialized) bar = NavigationBar(requireContext())
            return bar
        }
        override fun initViews() {
            calls.add("initViews")
        }
        override fun loadData() {
            calls.add("loadData")
        }
    }

    /**
     * Host whose transactor records every activity route. Each call builds a new transactor
     * object, but all of them add to the same routes list.
     */
    class HostActivity : FragmentActivity(), FragmentTransactorOwner {
        val routes = mutableListOf<String>()
        override fun getFragmentTransactor(): FragmentTransactor = object : FragmentTransactor() {
            override fun transactFragment(fragment: Fragment, params: Param) {}
            override fun transactActivity(route: String, params: Param): Boolean {
                routes.add(route)
                return true
            }
            override fun transactBack(transactCode: Int, params: Param?) {}
        }
    }

    @Before
    fun registerMapper() {
        // The app's merged data-binding mapper takes in every module's mapper; this one is the
        // baselogic module's.
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        // sMapper is a private static field, so it must be made accessible before it is read.
        field.isAccessible = true
        (field.get(null) as MergedDataBinderMapper).addMapper(DataBinderMapperImpl())
        // The app initialises ARouter at start; fragments inject their routed arguments through it.
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    /**
     * commitNow runs the add synchronously, so the lifecycle callbacks have run before the caller
     * asserts. Each call builds a new host.
     */
    private fun show(fragment: PageFragment): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    @Test
    fun pageBindsItsLayoutThenInitsAndLoadsAndReachesTheHostTransactor() {
        val fragment = PageFragment()
        val host = show(fragment)
        // initViews runs before loadData, each exactly once.
        assertEquals(listOf("initViews", "loadData"), fragment.calls)
        assertTrue(fragment.isDataBindViewInitialized())
        // The fragment is registered with EventBus while it is attached, and removing it
        // unregisters it.
        assertTrue(EventBus.getDefault().isRegistered(fragment))
        assertEquals(View.VISIBLE, fragment.bar.visibility)

        // The route reaches the host's transactor, because the host implements
        // FragmentTransactorOwner.
        fragment.onHalfClick("/some/page", Param(), "tag")
        assertEquals(listOf("/some/page"), host.routes)

        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertFalse(EventBus.getDefault().isRegistered(fragment))
    }

    @Test
    fun argumentsHideTheBarOrItsBackView() {
        val hidden = PageFragment().apply {
            // FRAGMENT_SHOW_NAV_BAR false hides the whole bar.
            arguments = Bundle().apply { putBoolean(FragmentConstants.FRAGMENT_SHOW_NAV_BAR, false) }
        }
        show(hidden)
        assertEquals(View.GONE, hidden.bar.visibility)

        val noBack = PageFragment().apply {
            // FRAGMENT_SHOW_NAV_BACK false keeps the bar but disables and hides its back view.
            arguments = Bundle().apply { putBoolean(FragmentConstants.FRAGMENT_SHOW_NAV_BACK, false) }
        }
        show(noBack)
        assertFalse(noBack.bar.isBackEnabled())
        assertEquals(View.GONE, noBack.bar.backView.visibility)
    }
}
