/*
 * Routed service that opens the highlight video dialog. popUpHighLight hands the activity and the
 * room, lesson, order and user ids straight to HighLightVideoDialog.show, and init does nothing.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.content.Context

import cn.obvalia.junior.afterclass.highlight.HighLightVideoDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.service.HighLightService

/**
 * 精彩瞬间
 */
@Route(
    name = "在线教室-课后：精彩瞬间",
    path = "/junior_afterclass/service/hightlight"
)
class HighLightServiceImpl: HighLightService {
    override fun init(context: Context?) {

    }

    override fun popUpHighLight(activity: Activity, roomId:Long, lessonId: Long, orderId: Long, uid: Long) {
        HighLightVideoDialog.show(activity,roomId,lessonId,orderId,uid)

    }

}
