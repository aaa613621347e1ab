/*
 * Checks how RendaVelBaseComposeFragment builds its view. With the default layout, the composable
 * goes into a ComposeView taken from the XML; with layout 0, the fragment's root is a bare
 * ComposeView. Page records the order of loadData and the first composition, and its constructor
 * lets a test pick the layout and whether initData succeeds. show() attaches a page to a fresh
 * activity and idles the main looper, so composition runs before the test asserts.
 */
package com.obvalia.compose.fragment

import android.os.Looper
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.compose.DataBinderMapperImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RendaVelBaseComposeFragmentTest {

    class Page(private val layout: Int? = null, private val ok: Boolean = true) :
        RendaVelBaseComposeFragment<ViewDataBinding>() {
        val shown = mutableListOf<String>()
        /**
         * Null keeps the base class's layout; any given value, such as 0, replaces it.
         */
        override fun getLayoutResId(): Int = layout ?: super.getLayoutResId()
        override fun initData(): Boolean = ok
        override fun loadData() {
            shown.add("loadData")
        }

        @Composable
        override fun SetComposeContent() {
            SideEffect { shown.add("content") }
            Text("page")
        }
    }

    @Before
    fun setUp() {
        // Adds this module's data-binding mapper to DataBindingUtil's private static mapper, so
        // the page's layout can be bound.
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as MergedDataBinderMapper).addMapper(DataBinderMapperImpl())
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    private fun show(page: Page): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the page at once; idling then lets the composition and its SideEffect
        // run.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun xmlLayoutShowsTheContentInItsComposeView() {
        val page = Page()
        show(page)
        val composeView = page.getXmlComposeView()
        assertNotNull(composeView)
        assertTrue(composeView!!.hasComposition)
        // loadData runs before the content is first composed.
        assertEquals(listOf("loadData", "content"), page.shown)
    }

    @Test
    fun noLayoutGivesABareComposeViewAndFailedInitDataFinishes() {
        val page = Page(layout = 0, ok = false)
        val activity = show(page)
        // Layout 0 means no XML, so no ComposeView comes from it, and the root is a ComposeView
        // that still holds the content.
        assertNull(page.getXmlComposeView())
        assertTrue(page.rootView is ComposeView)
        assertTrue((page.rootView as ComposeView).hasComposition)
        // initData returning false finishes the hosting activity, even though the view was still
        // built.
        assertTrue(activity.isFinishing)
    }
}
