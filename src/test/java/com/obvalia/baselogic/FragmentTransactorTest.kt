/*
 * Checks DefaultFragmentTransactor with and without a customer transactor. A customer receives
 * activity routes, back and fragment calls in order, and the activity is not finished. Without a
 * customer, back finishes the activity.
 */
package com.obvalia.baselogic

import android.app.Activity
import androidx.fragment.app.Fragment
import com.obvalia.baselogic.fragment.DefaultFragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.log.Param
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentTransactorTest {

    /**
     * Records each call as text. handles sets what transactActivity returns.
     */
    private class Recorder(private val handles: Boolean) : FragmentTransactor() {
        val calls = mutableListOf<String>()
        override fun transactFragment(fragment: Fragment, params: Param) {
            calls.add("fragment")
        }
        override fun transactActivity(route: String, params: Param): Boolean {
            calls.add("activity $route")
            return handles
        }
        override fun transactBack(transactCode: Int, params: Param?) {
            calls.add("back $transactCode")
        }
    }

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun customerTransactorTakesActivityRoutesAndBack() {
        val customer = Recorder(handles = true)
        val transactor = DefaultFragmentTransactor(activity, customer)
        // The route is passed to the customer, and its true comes back unchanged.
        assertTrue(transactor.transactActivity("/some/page", Param()))
        // The no-argument back reaches the customer with code -1.
        transactor.transactBack()
        transactor.transactFragment(Fragment(), Param())
        assertEquals(listOf("activity /some/page", "back -1", "fragment"), customer.calls)
        // The customer took back, so the activity is not finished.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutCustomerBackLeavesTheActivity() {
        // No customer: back finishes the activity itself.
        DefaultFragmentTransactor(activity).transactBack()
        assertTrue(activity.isFinishing)
    }
}
