/*
 * Hosts the followed-teachers fragment in a bare FragmentActivity against replies for the follow
 * list and the recommended list, with one teacher in each. Once the adapter holds four items, the
 * test lays the list out so rows exist and reads each row's text in order: a label, the followed
 * teacher, a label, the recommended teacher. It also checks that a request carried cate 2.
 */
package com.rendavel.profile.follow

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.profile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The followed teachers tab: the followed teachers under their label, then the recommended ones under theirs. */
@RunWith(RobolectricTestRunner::class)
class FollowingTeacherFragmentTest {

    @Test
    fun listsFollowedThenRecommendedTeachers() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            Account.getInstance()
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
            api.reply("/klian/ugc/live/follow/list", "{\"ret\":0,\"ent\":{\"userinfos\":[{\"uid\":42,\"name\":\"Ann\"}]}}")
            // One teacher in each reply, so two labels plus two teachers make the four items
            // waited for below.
            api.reply("/klian/ugc/curriculum/excellent/get", "{\"ret\":0,\"ent\":{\"userinfos\":[{\"uid\":43,\"name\":\"Ben\"}],\"teacertificationtype\":{},\"teachingage\":{}}}")
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, FollowingTeacherFragment.instance()).commitNow()
            val list = activity.findViewById<RecyclerView>(R.id.b)
            for (i in 0 until 60) {
                // Exits early at 4 items; otherwise it waits up to 60 rounds of 100 ms.
                if ((list.adapter?.itemCount ?: 0) == 4) break
                AppUnderTest.idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            // An exact 1080 × 1920 measure and layout make the RecyclerView bind rows as children,
            // and the text collection below reads only laid-out children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            assertEquals(4, list.adapter!!.itemCount)
            val texts = (0 until list.childCount).flatMap { i ->
                val row = list.getChildAt(i)
                // mapNotNull skips ids that a row lacks or that are not TextViews, so each row
                // adds zero, one or two texts.
                listOf(R.id.b, R.id.e).mapNotNull { (row.findViewById<View>(it) as? TextView)?.text?.toString() }
            }
            assertEquals(listOf(activity.getString(R.string.H), "Ann", activity.getString(R.string.K), "Ben"), texts)
            // Checks the whole request log for cate 2 without tying it to either list's path.
            assertTrue(api.requests().toString().contains("\"cate\":2"))
        }
    }
}
