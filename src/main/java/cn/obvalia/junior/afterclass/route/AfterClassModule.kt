/*
 * Registers a handler for the "/improve/course/feedback" route during the auto-initializer's
 * pre-initialization step, so the route is ready before the delayed step, which does nothing. When
 * the route fires, the handler copies five numeric parameters from the Param into a JSONObject and
 * passes it to ViceCourseFeedBackDialog.show.
 */
package cn.obvalia.junior.afterclass.route

import android.app.Activity
import android.content.Context
import cn.obvalia.junior.afterclass.dialog.ViceCourseFeedBackDialog
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import org.json.JSONException
import org.json.JSONObject

class AfterClassModule : IAutoInitializer {
    companion object {
        private const val QUESTION_COUNT = "questionCount"
        private const val STAMP = "stamp"
        private const val UID = "uid"
        private const val SEC_ID = "secid"
        private const val ROOM_ID = "roomid"
    }

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(
            "/improve/course/feedback",
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val jsonObject = JSONObject().apply {
                        try {
                            // Each constant is both the Param key read and the JSON key written,
                            // so renaming a constant changes both sides at once.
                            put(QUESTION_COUNT, param.getInt(QUESTION_COUNT))
                            put(STAMP, param.getLong(STAMP))
                            put(UID, param.getLong(UID))
                            put(SEC_ID, param.getLong(SEC_ID))
                            put(ROOM_ID, param.getLong(ROOM_ID))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    ViceCourseFeedBackDialog.show(jsonObject)
                    return true
                }
            })
    }
}
