/*
 * Checks JuniorOrderListNew against the server from AppUnderTest. The kid ids given to setKids
 * must go out as the kids array of the list request. A unit exam card added with setUnitExam must
 * stay a single entry at index 0, including after orders are removed. The test polls until the
 * one-order reply is parsed, then inspects the last recorded request body.
 */
package cn.obvalia.junior.afterclass.order.model

import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.rating.model.OrderType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The order list's course filter and its unit exam card. */
@RunWith(RobolectricTestRunner::class)
class JuniorOrderListNewTest {

    @Test
    fun theCourseFilterIsSentAndTheExamCardStaysSingle() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // Sets the login state to uid 5 with a token before the list sends its first request.
            AccountImpl.getImpl().updateLoginState(false, 5L, "", "token")
            api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[{"orderid":1,"coursewareid":2}],"more":false}}""")
            val list = JuniorOrderListNew(5L)
            list.setKids(arrayListOf(3L, 4L))
            // refresh sends the request asynchronously; the loop below waits for its reply to be
            // parsed.
            list.refresh()
            // Runs up to 200 rounds of 50 ms idle plus a 20 ms sleep and stops once the single
            // order is in; on timeout it just ends, and the asserts after it fail.
            for (i in 0 until 200) {
                AppUnderTest.idleFor(Duration.ofMillis(50))
                if (list.itemCount() == 1) break
                Thread.sleep(20)
            }
            // Takes the latest request to the list path; JSONArray.toString of 3 and 4 gives
            // "[3,4]" with no spaces.
            val sent = JSONObject(api.requests().last { it.path.endsWith("/order/student/list/all") }.body)
            assertEquals("[3,4]", sent.getJSONArray("kids").toString())

            val exam = UnitExamInfo(display = true, total = 2, unFinish = 1, route = "/exam")
            list.setUnitExam(exam)
            // The same info is set twice, and there must still be only one card: one order plus
            // one card gives itemCount 2.
            list.setUnitExam(exam)
            assertEquals(2, list.itemCount())
            assertEquals(OrderType.kUnitExam, list.itemAt(0).orderType)
            // taking an order off keeps the card in front
            list.removeOrder(list.itemAt(1))
            // After the only order is removed, exactly the card remains.
            assertEquals(listOf(OrderType.kUnitExam), (0 until list.itemCount()).map { list.itemAt(it).orderType })
        }
    }
}
