/*
 * Starts AiClassroomListActivity with the intent its ARouter route resolves to, then checks what
 * the activity's view model loaded. ApiStandIn answers two requests: the AI section list and the
 * student's order list. The view model is taken from a ViewModelProvider scoped to the activity,
 * so it is the same instance the activity filled. The test polls until both the classroom list and
 * the after-class info are present.
 */
package cn.obvalia.junior.appointment.aiclass

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import cn.obvalia.junior.appointment.aiclass.model.AfterClassInfo
import cn.obvalia.junior.appointment.aiclass.viewmodel.AiClassroomListViewModel
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The AI classroom list shows the student's AI classes and the latest class with an AI entrance. */
@RunWith(RobolectricTestRunner::class)
class AiClassroomListActivityTest {

    @Test
    fun theListAndTheLatestAfterClassEntranceLoadOnOpen() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // Of the two items, only the first has a section with a secid, so one classroom is
        // expected. Its teacher name, Leo, becomes the classroom's name.
        api.reply("/klian/tcsapi/rtc/aicoursemgr/user/ai/course/section/list", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"section\":{\"secid\":31,\"cid\":4,\"title\":\"Colours\"},\"user\":{\"status\":1}," +
                "\"teacher\":{\"avartar\":\"t.png\",\"name\":\"Leo\"}},{\"section\":{\"title\":\"no id\"}}]}}")
        // the first order has no AI entrance, so the second one is taken
        api.reply("/klian/order/student/list/all", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"secid\":1,\"lessonid\":2,\"kid\":3,\"ai_entrance\":\"\"}," +
                "{\"secid\":5,\"lessonid\":6,\"kid\":7,\"ai_entrance\":\"/ai/after\"}]}}")

        val postcard = ARouter.getInstance().build("/junior_appointment/ai/class/list")
        // completion fills in the postcard's destination class, which the Intent below needs.
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(AiClassroomListActivity::class.java,
            Intent(app, postcard.destination)).setup().get()
        val model = ViewModelProvider(activity)[AiClassroomListViewModel::class.java]
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            // Both conditions must hold, because the two values come from two requests and either
            // may arrive first.
            if (model.items.value.items.isNotEmpty() && model.aiAfterClassInfo.value != null) break
            Thread.sleep(20)
        }

        // the item without a section id is dropped
        val classroom = model.items.value.items.single()
        assertEquals(31L, classroom.secId)
        assertEquals("Leo", classroom.name)
        // The expected AfterClassInfo holds the second order's secid, lessonid, kid and entrance:
        // 5, 6, 7 and /ai/after.
        assertEquals(AfterClassInfo(5, 6, 7, "/ai/after"), model.aiAfterClassInfo.value)
        api.close()
    }
}
