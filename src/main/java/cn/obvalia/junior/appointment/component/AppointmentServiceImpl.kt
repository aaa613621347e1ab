/*
 * Exposes AppointmentService through ARouter. Its one service method builds a BindStudyPlanDlg
 * from the given activity and JSON data and shows it at once. Initialisation does nothing.
 */
package cn.obvalia.junior.appointment.component

import android.app.Activity
import android.content.Context
import cn.obvalia.junior.appointment.studyplan.widget.BindStudyPlanDlg
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.service.AppointmentService
import org.json.JSONObject

@Route(path = "/junior_appointment/service/appointment/class")
class AppointmentServiceImpl : AppointmentService {
    override fun showBindStudyPlanDlg(activity: Activity, data: JSONObject) {
        BindStudyPlanDlg(activity, data).show()
    }

    override fun init(context: Context?) = Unit
}
