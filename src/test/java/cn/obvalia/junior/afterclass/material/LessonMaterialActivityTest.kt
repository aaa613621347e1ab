/*
 * Builds the material activity from the postcard its ARouter route produces, with a courseware id,
 * and reads the ViewModel it uses. Both openings wait until a new request has gone out and the
 * model has answered. The first checks the parsed book and the cid sent. The second switches the
 * reply to a refusal and expects no material, the server's message as the error, and a toast with
 * that text.
 */
package cn.obvalia.junior.afterclass.material

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn

/** The lesson material page reads the courseware's book, or toasts the server's refusal. */
@RunWith(RobolectricTestRunner::class)
class LessonMaterialActivityTest {

    /**
     * before counts earlier requests, so the wait needs a request from this opening. completion
     * resolves the postcard's destination class without navigating, letting Robolectric build that
     * activity with the same extras.
     */
    private fun open(api: ApiStandIn, wareId: Long, answered: (LessonMaterialViewModel) -> Boolean): LessonMaterialViewModel {
        val app = RuntimeEnvironment.getApplication()
        val before = api.requests().size
        val postcard = ARouter.getInstance().build("/junior_afterclass/material/lesson").withLong("course_ware_id", wareId)
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(LessonMaterialActivity::class.java,
            Intent(app, postcard.destination).putExtras(postcard.extras)).setup().get()
        // Asking the same activity for the same ViewModel class yields the instance the activity
        // already holds.
        val model = ViewModelProvider(activity)[LessonMaterialViewModel::class.java]
        // Up to 200 rounds of main-looper idling plus 20 ms; the model is returned even on a
        // timeout, and the checks then fail.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (api.requests().size > before && answered(model)) break
            Thread.sleep(20)
        }
        return model
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theBookOfTheCoursewareShowsAndARefusalIsToasted() {
        val api = ApiStandIn()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        val path = "/klian/ugc/curriculum/coursewarex/book/get"
        val book = JSONObject().put("readBookName", "Unit 1").put("readBookPage", "3-5")
            .put("readBookAudio", org.json.JSONArray().put(JSONObject().put("name", "Track 1").put("url", "a.mp3")))
        // The book reaches the page as a JSON string inside ent.book, not as a nested object.
        api.reply(path, JSONObject().put("ret", 0).put("ent", JSONObject().put("book", book.toString())).toString())

        val model = open(api, 12L) { it.material.value != null }
        // The cid sent is the 12 passed in through the postcard.
        assertEquals(12L, JSONObject(api.requests().last { it.path == path }.body).getLong("cid"))
        val material = model.material.value!!
        assertEquals("Unit 1", material.textBookTitle)
        assertEquals(listOf(LessonMaterialInformation.LessonMaterialAudio("Track 1", "a.mp3")), material.textBookAudios)
        assertEquals(0, material.workBookAudios.size)

        // Replacing the reply on the same path makes the next opening get a refusal with ret 1.
        api.reply(path, "{\"ret\":1,\"msg\":\"no book\"}")
        val refused = open(api, 13L) { it.error.value != null }
        assertNull(refused.material.value)
        assertEquals("no book", refused.error.value)
        // The toast's view must hold exactly one text, the server's msg.
        assertEquals(listOf("no book"), texts(ShadowToast.getLatestToast().view!!))
        api.close()
    }
}
