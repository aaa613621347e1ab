/*
 * Starts CancelFreeTalkReasonActivity through its own open helper, called from a plain caller
 * activity. The test then relaunches the intent that call recorded, so the page gets exactly the
 * extras the helper put in. setUp reuses one ApiStandIn kept in the companion and points
 * DispatchCenter at it before each test. The test checks three things: an empty reason sends
 * nothing, a typed reason is posted with the ids and stamp, and a successful reply finishes the
 * page with RESULT_OK.
 */
package cn.obvalia.junior.appointment.cancel

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

/** The free-talk cancel page, opened the way its route opens it, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class CancelFreeTalkReasonActivityTest {

    companion object {
        /**
         * Kept in the companion, so every test in this class shares one server. requests() can
         * therefore hold entries from earlier tests, which is why the body is read from the last
         * matching request.
         */
        private var api: ApiStandIn? = null
    }

    private lateinit var server: ApiStandIn

    @Before
    fun setUp() {
        server = api ?: ApiStandIn().also { api = it }
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(server.host()), arrayOf(), false)
    }

    private fun open(): CancelFreeTalkReasonActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The arguments 11, 1700000000 and 22 come back in the posted body as owner, stamp and
        // occupy. The last argument, 7, is not checked here.
        CancelFreeTalkReasonActivity.open(caller, 11L, 1700000000L, 22L, 7)
        // open starts the page for a result, so its intent is read from
        // nextStartedActivityForResult.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CancelFreeTalkReasonActivity::class.java, intent).setup().get()
    }

    private fun sent(path: String) = server.requests().filter { it.path == path }

    @Test
    fun aReasonIsSentAndSuccessClosesThePageWithOk() {
        server.reply("/klian/reserve/tryunsubscribe", """{"ret":0,"ent":{}}""")
        val page = open()
        page.findViewById<TextView>(R.id.btnConfirm).performClick()
        // With the reason field still empty, confirm must post nothing.
        assertTrue(sent("/klian/reserve/tryunsubscribe").isEmpty())

        page.findViewById<EditText>(R.id.etReason).setText("The child is ill today")
        page.findViewById<TextView>(R.id.btnConfirm).performClick()
        // Waits up to 200 rounds of 20 ms for the reply to finish the page, idling the main looper
        // each round.
        for (i in 0 until 200) {
            if (page.isFinishing) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val body = JSONObject(sent("/klian/reserve/tryunsubscribe").last().body)
        assertEquals(11L, body.getLong("owner"))
        assertEquals(22L, body.getLong("occupy"))
        assertEquals(1700000000L, body.getLong("stamp"))
        assertEquals("The child is ill today", body.getString("reason"))
    }
}
