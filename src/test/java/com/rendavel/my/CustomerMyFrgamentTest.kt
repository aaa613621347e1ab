package com.rendavel.my

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.note.MyNoteListActivity
import com.obvalia.utils.ContextUtil
import com.rendavel.main.customer.RouteTables
import com.rendavel.my.databinding.FragmentMyCustomerBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The "my" tab, routed as the main screen routes it: a guest sees the login prompt and the default top entries. */
@RunWith(RobolectricTestRunner::class)
class CustomerMyFrgamentTest {
    private fun openMyTab(): Pair<FragmentActivity, FragmentMyCustomerBinding> {
        val api = AppUnderTest.server()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountHelper.getAccount()
        AccountImpl.getImpl().updateLoginState(true, 0, "", "")
        RouteTables.register()
        ARouter.init(app)

        val fragment = ARouter.getInstance().build("/my/fragment/customer_my").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        return activity to DataBindingUtil.getBinding<FragmentMyCustomerBinding>(fragment.requireView())!!
    }

    @Test
    fun guestSeesLoginPromptAndDefaultEntriesWhenPostersFail() {
        val (activity, binding) = openMyTab()
        assertEquals(activity.getString(R.string.f), binding.S.text.toString())
        // no poster reply: the three top entries keep (or fall back to) their defaults
        assertEquals(activity.getString(R.string.l), binding.L.text.toString())
        assertEquals(activity.getString(R.string.j), binding.V.text.toString())
    }

    @Test
    fun notesEntryShowsItsWordAndOpensTheNotesList() {
        val (_, binding) = openMyTab()
        // the word sits inside the entry that onClick compares, so a tap on it opens the list
        assertEquals("Notes", binding.P.text.toString())
        assertSame(binding.f0, binding.P.parent)
        binding.f0.performClick()
        assertEquals(MyNoteListActivity::class.java.name, AppUnderTest.nextStartedActivity().component!!.className)
    }
}
