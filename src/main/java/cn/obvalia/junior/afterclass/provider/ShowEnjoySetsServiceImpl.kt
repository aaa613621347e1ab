/*
 * Routed provider that shows the enjoy-sets rating dialog for a lesson and room and reports the
 * user's answer. parseData has to run before startService, because startService reads the ids it
 * stores. Missing params leave both at 0. The answer is packed into a JSON object and passed to
 * the onResult callback of the RouteResult that startService returns.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity

import cn.obvalia.junior.afterclass.dialog.EnjoySetDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

import org.json.JSONObject

@Route(path = "/junior_afterclass/service/show_enjoy_sets")
class ShowEnjoySetsServiceImpl :  RendaVelProvider(){

    private var lessonId: Long = 0L
    private var roomId: Long = 0L

    override fun parseData(param: Param) {
        lessonId = param.getLong("lessonId", 0L)
        roomId = param.getLong("roomId", 0L)
    }

    override fun startService(activity: Activity?): RouteResult {
        // The RouteResult is returned at once, before the user answers. The callback later reads
        // onResult from this same object.
        return RouteResult(true, null, true).apply {
            EnjoySetDialog.show(activity, lessonId, roomId) { confirmed, rate, cRate, reason ->
                val data = JSONObject().apply {
                    put("confirm", confirmed)
                    put("teacherRating", rate)
                    put("courseWareRating", cRate)
                    put("reason", reason)
                }
                // Here this is the RouteResult from the outer apply, since the JSONObject apply
                // has already closed. If onResult is null, the answer is dropped.
                this.onResult?.invoke(confirmed, data)
            }

        }
    }
}
