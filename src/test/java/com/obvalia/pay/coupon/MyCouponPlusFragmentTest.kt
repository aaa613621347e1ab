/*
 * Takes the coupon entry fragment from its route, attaches it with commitNow so its view exists,
 * and checks the entry card. The shadow container's background must be a ShadowDrawable, and the
 * coupon entry must have a click listener. performClick on the code-key entry must return true,
 * which Android does only when a click listener handled the click.
 */
package com.obvalia.pay.coupon

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import cn.wj.android.shadow.ShadowDrawable
import com.obvalia.pay.R
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The coupon entry page, reached by its fragment route the way the coupon host opens it. */
@RunWith(RobolectricTestRunner::class)
class MyCouponPlusFragmentTest {

    @Test
    fun theEntryCardIsDrawnWithItsShadowAndBothEntriesTakeClicks() {
        // This test sets up its own routes and ARouter, since the class has no shared setup.
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/pay/coupon/fragment/mycoupon/plus").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val root = fragment.requireView()
        assertTrue(root.findViewById<android.view.View>(R.id.shadow_container).background is ShadowDrawable)
        assertTrue(root.findViewById<android.view.View>(R.id.coupon_entry).hasOnClickListeners())
        assertTrue(root.findViewById<android.view.View>(R.id.code_key_entry).performClick())
    }
}
