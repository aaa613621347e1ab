/*
 * Shows a study plan binding dialog over the topmost activity, passing it the "data" string saved
 * by parseData; startService always returns success.
 */
package cn.obvalia.junior.appointment.component

import android.app.Activity
import cn.obvalia.junior.appointment.studyplan.widget.BindStudyPlanDlg
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/junior_appointment/service/appointment/class")
class AppointmentStudyPlanBindServiceImpl : RendaVelProvider() {

    private var data: String = ""
    override fun parseData(param: Param) {
        data = param.getString("data", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        // Inside apply, this is the top activity, not the activity argument, which is ignored.
        AppLifeMgr.instance().getTopActivity().apply {
            BindStudyPlanDlg(activity = this, data).show()
        }
        return RouteResult(true)
    }
}
