/*
 * Checks the class-style page through its view model against a local reply server. The list
 * request supplies two styles, the get request marks style 2 as the student's, and each change
 * sends a set request. The test opens the activity from an intent built from the route's resolved
 * destination and waits by idling the main looper. It then calls setClassStyle twice on the same
 * style, once to select it and once to clear it, reading the last set body each time.
 */
package cn.obvalia.junior.appointment.style_setting

import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The class-style page marks the student's current style; a tap selects another, a tap on the selected one clears it. */
@RunWith(RobolectricTestRunner::class)
class FavouriteClassStyleSettingActivityTest {

    /**
     * Idles the main looper and checks, for up to 200 rounds with 20 ms sleeps; on time-out it
     * returns quietly and the next assert reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theCurrentStyleIsMarkedAndATapMovesOrClearsIt() {
        val api = AppUnderTest.server()
        AccountImpl.getImpl().updateLoginState(false, 42L, "", "token")
        api.reply("/klian/rtc/multi/room/teacher/tips/of/student/list", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"index\":\"1\",\"content\":\"Lively\"},{\"index\":\"2\",\"content\":\"Calm\"}]}}")
        api.reply("/klian/rtc/multi/room/teacher/tips/of/student/get", "{\"ret\":0,\"ent\":{\"items\":[{\"index\":\"2\",\"content\":\"Calm\"}]}}")
        api.reply("/klian/rtc/multi/room/teacher/tips/of/student/set", "{\"ret\":0}")
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val postcard = ARouter.getInstance().build("/junior_appointment/favourite/setting/activity")
        // completion fills the postcard's destination class from the route, and the Intent below
        // needs that class.
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(FavouriteClassStyleSettingActivity::class.java,
            Intent(app, postcard.destination)).setup().get()
        val model = activity.mViewModel
        waitFor { model.classStyles.value.isNotEmpty() }
        // Style 2 is marked because the get reply names index "2".
        assertEquals(listOf(ClassStyle("1", "Lively", false), ClassStyle("2", "Calm", true)), model.classStyles.value)

        model.setClassStyle(activity, model.classStyles.value[0])
        waitFor { model.classStyles.value[0].selected }
        assertFalse(model.classStyles.value[1].selected)
        // last{} picks the newest set request, since each call sends one.
        val sent = api.requests().last { it.path.endsWith("/student/set") }
        assertEquals("1", JSONObject(sent.body).getJSONArray("items").getJSONObject(0).getString("index"))

        model.setClassStyle(activity, model.classStyles.value[0])
        waitFor { !model.classStyles.value[0].selected }
        // Choosing the selected style again sends an empty items array, which is how clearing
        // shows up in the request.
        assertEquals(0, JSONObject(api.requests().last { it.path.endsWith("/student/set") }.body).getJSONArray("items").length())
        api.close()
    }
}
