/*
 * Hosts AppointmentListFragment and, for some accounts, adds a "fixed appointment" entry to the
 * nav bar. `initData` sends two requests and does not wait for either. One sets `remainLessons`.
 * The other checks a purchase flag and, if it is set, asks whether to show the nav bar action. The
 * action's click handler reads `remainLessons` to choose between a toast and routing to the study
 * plan. Activity results are handled here for the star dialog and then passed on to the fragment,
 * and `onCallback` lets the fragment extend the title.
 */
package cn.obvalia.talk.module.appointment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.HttpRequester
import cn.obvalia.talk.module.appointment.fragment.AppointmentListFragment
import cn.obvalia.talk.module.base.dialog.ClassroomStarDlg

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.utils.EventMessage
import com.obvalia.utils.toast.ToastUtil

import core.talk.app.R
import core.talk.app.databinding.ActivityAppointmentJuniorBinding
import core.utils.classroom.ClassRoomControl

import lib.foundation.account.AccountEvent
import lib.foundation.json.JsonResult
import lib.foundation.network.DownloadCallback
import lib.foundation.ui.mvvm.activity.BaseBindingActivity
import lib.foundation.ui.mvvm.callback.ActivityCallback
import lib.foundation.ui.mvvm.presenter.BroadcastingPresenter

import org.json.JSONObject

class JuniorAppointmentActivity : BaseBindingActivity<BroadcastingPresenter, ActivityAppointmentJuniorBinding>(), ActivityCallback {
    private lateinit var mFragment: Fragment
    /**
     * Set asynchronously by loadRemainLessons; it stays 0 until that reply arrives, or if no entry
     * has a positive count.
     */
    private var remainLessons = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_appointment_junior
    }

    override fun getViews() {

    }

    override fun initData(): Boolean {
        ClassRoomControl.setEnabled(true)
        loadRemainLessons()
        checkOfficialBuy()
        // Always true; both requests are only sent here, and their results land later.
        return true
    }

    private fun loadRemainLessons() {
        try {
            BaseServerHelper.getInstance().sendJsonRequest("/kidapi/ugc/curriclum/student/remain/lesson/get", null
            ) { task ->
                try {
                    if (task.response.success) {
                        val jsonArray = task.response.json.optJSONArray("ent")
                        // Keeps the first positive count and stops. For entries with remain 0, 3
                        // and 5 it stores 3. A missing ent array makes length() throw into the
                        // inner catch, which leaves the value at 0.
                        for (index in 0 until jsonArray.length()) {
                            val remains = jsonArray.getJSONObject(index).optInt("remain")
                            if (remains > 0) {
                                remainLessons = remains
                                break
                            }
                        }
                    }
                } catch (e: Exception) {

                }

            }
        } catch (e: Exception) {

        }
    }

    private fun checkOfficialBuy() {
        try {
            val jsObj = JSONObject()
            HttpRequester.request(
                    "/ugc/curriculum/isbuy/officialkid",
                    jsObj
            ) { task ->
                if (task.response.success && task.response.json.optBoolean("ok")) {
                    fetchShowSwitch()
                }
            }
        } catch (e: Exception) {

        }

    }

    private fun fetchShowSwitch() {
        try {
            HttpRequester.request(
                    "/kidapi/appointment/stu/schedule/showswitch/get",
                    JsonResult().toJson(),
                    object : DownloadCallback.OnTaskFinishListener {
                        override fun onTaskFinish(task: DownloadCallback) {
                            // A null response is ignored, so the nav bar stays without a right
                            // action.
                            if (task.response == null) {
                                return
                            }
                            if (task.response.success) {
                                // A missing ent object gives null here, which the == true check
                                // treats as not shown.
                                val result = task.response.json.optJSONObject("ent")?.optBoolean("isshow")
                                if (result == true) {
                                    mBindingView.navBar.setRightText("固定预约")
                                    mBindingView.navBar.setRightTextColor(
                                            resources.getColor(R.color.c_5a73ff)
                                    )
                                    mBindingView.navBar.setOnRightTextClick(object : View.OnClickListener {
                                        @AutoClick
                                        override fun onClick(view: View) {
                                            ClickTracker.track(view)
                                            // Checked at click time, so a tap before
                                            // loadRemainLessons has answered sees 0 and shows the
                                            // toast.
                                            if (remainLessons <= 0) {
                                                ToastUtil.showLong("所有课程已学习完毕，联系课程顾问为宝贝定制进阶学习计划吧~")
                                            } else {
                                                // The servicer profile goes to the study plan route
                                                // only when a current servicer exists; otherwise the
                                                // route opens without it.
                                                if (AppInstances.currentServicer == null)
                                                    ARouter.getInstance().build("/talk/parent/studyplan").navigation()
                                                else
                                                    ARouter.getInstance()
                                                            .build("/talk/parent/studyplan")
                                                            .withSerializable("servicerProfile", AppInstances.currentServicer.profile)
                                                            .navigation()
                                            }

                                        }
                                    })
                                }
                            }
                        }
                    }

            )
        } catch (e: Exception) {

        }

    }

    override fun initViews() {
        // onActivityResult forwards to this field, so it must be set here before any result
        // arrives.
        mFragment = AppointmentListFragment()
        val ft = supportFragmentManager.i()
        ft.o(R.id.frameContainer, mFragment)
        ft.h()
    }

    override fun needMonitorKeyboard(): Boolean {
        return true
    }

    override fun onEventMainThread(event: EventMessage) {
        super.onEventMainThread(event)
        if (AccountEvent.kLoggedOut == event.eventType) {
            finish()
        }
    }

    override fun onCallback(vararg params: Any?) {
        // `as` binds tighter than `+`, so only params[0] is cast to String and appended to the
        // title; a first argument that is not a String throws.
        mBindingView.navBar.setTitle(this.getString(R.string.my_reserve_time_schedule) + params[0] as String)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // Only a RESULT_OK for request 110 with a starCount above 0 shows the star dialog; a
            // missing extra reads as 0 or null and shows nothing.
            if (requestCode == 110) {
                val starCount = data?.getIntExtra("starCount", 0)
                if (starCount != null && starCount > 0) {
                    ClassroomStarDlg.show(this, starCount, null)
                }
            }
        }
        // Every result is passed on to the fragment, whether or not it was handled above.
        mFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        fun start(context: Context, position: Int) {
            val intent = Intent(context, JuniorAppointmentActivity::class.java)
            // Opened with a plain startActivity, so this screen sends no result back to its
            // caller.
            intent.putExtra("default_position", position)
            context.startActivity(intent)
        }
    }

}
