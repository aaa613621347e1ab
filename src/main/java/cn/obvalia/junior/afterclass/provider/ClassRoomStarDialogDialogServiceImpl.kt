/*
 * Exposes the classroom star dialog as a routed service. showClassroomStar passes the activity and
 * star count to ClassroomStarDlg and calls the supplied function from the dialog's callback. init
 * does nothing.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.content.Context

import cn.obvalia.talk.module.base.dialog.ClassroomStarDlg

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.service.ClassRoomStarDialogService

@Route(
    path = "/junior_afterclass/service/show_class_room_star")
class ClassRoomStarDialogDialogServiceImpl : ClassRoomStarDialogService {
    override fun init(context: Context?) {
    }

    override fun showClassroomStar(
        activity: Activity?,
        starCount: Int,
        function: () -> Unit
    ) {
       ClassroomStarDlg.show(activity,starCount){
          function()
       }
    }
}
