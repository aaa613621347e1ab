/*
 * Registers three deep-link routes that open appointment-cancellation and schedule-list screens.
 * preInitialize calls registerRoutes and delayInitialize does nothing, so the routes exist only
 * after pre-initialization has run. Each handler reads its values from the Param it is given. It
 * returns true when it has opened a screen and false when it declines the link.
 */
package cn.obvalia.junior.appointment.route

import android.app.Activity
import android.content.Context
import cn.obvalia.junior.appointment.cancel.CancelFreeTalkReasonActivity
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * 预约模块组件接口
 *
 */
class JuniorAppointmentModule : IAutoInitializer {

    /**
     * Parameter keys used both to read the incoming Param and to build the Param passed on to the
     * cancel page.
     */
    companion object {
        private const val STAMP = "stamp"
        private const val REQUEST_CODE = "requestcode"
        private const val LESSON_ID = "lessonid"
    }

    override fun delayInitialize(context: Context) {}


    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    private fun registerRoutes() {
        //取消预约-外教自由说
        Route.instance().register(
            "/reserve/cancel/freetalk/:teacher/:student/:stamp",
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val teacherId = param.getLong("teacher")
                    val studentId = param.getLong("student")
                    val stamp = param.getLong(STAMP)
                    val requestCode = param.getInt(REQUEST_CODE)

                    return when {
                        // A zero in any of the three values makes the product zero, so the link is
                        // declined and nothing opens; for example, teacher 5, student 0 and stamp
                        // 9 give 0.
                        teacherId * stamp * studentId == 0L -> false
                        else -> {
                            CancelFreeTalkReasonActivity.open(
                                activity,
                                teacherId,
                                stamp,
                                studentId,
                                requestCode
                            )
                            true
                        }
                    }
                }
            }
        )

        //取消预约-官方课
        Route.instance().register(
            "/reserve/cancel/official/kids/:stamp",
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val stamp = param.getLong(STAMP)
                    val lessonId = param.getLong(LESSON_ID)
                    // Only the stamp is required; lessonid and type are copied into a fresh Param
                    // whatever their values.
                    if (stamp == 0L) return false
                    val p = Param()
                    p.put(STAMP, stamp)
                    p.put("type", param.getInt("type"))
                    p.put(LESSON_ID, lessonId)
                    // The cancel page opens through the host's fragment transactor when it can. If
                    // the activity is not an owner, or its transactor is null, the same path and
                    // Param go to RouterConstants.openUrl instead. Both branches report success.
                    if (activity is FragmentTransactorOwner) {
                        val transactor = (activity as FragmentTransactorOwner).fragmentTransactor
                        if (transactor != null) {
                            transactor.transactActivity(
                                "/junior_appointment/cancel",
                                p
                            )
                            return true
                        }
                    }
                    RouterConstants.openUrl(
                        activity,
                        "/junior_appointment/cancel",
                        p
                    )
                    return true
                }
            }
        )

        //预约查看日程
        Route.instance().register(
            "/reserve/list/:tableindex",
            ReserveListHandler()
        )
    }
}
