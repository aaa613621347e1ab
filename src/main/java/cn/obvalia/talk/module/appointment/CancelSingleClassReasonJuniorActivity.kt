/*
 * Shows the reasons for cancelling one lesson, identified by the `stamp` extra, and cancels it
 * once the user confirms. `start` puts `stamp` and `type` into the intent, and `initData` reads
 * them back. `initViews` fetches the reason list, `lessonStatus` and a tip text without waiting
 * for the reply. Its callback fills `reasonAdapter`, `lessonStatus` and `remark`, which the
 * confirm path reads later. The confirm button checks that a reason is selected, then branches on
 * `type`: 0 shows a dialog that calls `AppointmentHelper.cancelAppointment`, and any other value
 * shows a dialog that posts straight to a JSON endpoint.
 */
package cn.obvalia.talk.module.appointment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.obvalia.talk.module.appointment.adapter.ReasonAdapter
import cn.obvalia.talk.module.appointment.dialog.MakeAppointmentDlg
import cn.obvalia.talk.module.appointment.helper.AppointmentHelper
import cn.obvalia.talk.module.appointment.model.AppointmentEvent
import cn.obvalia.talk.module.appointment.model.CancelReason
import cn.obvalia.talk.module.base.BaseActivity

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.toast.ToastUtil

import core.talk.app.R
import core.utils.ResourceUtils
import core.utils.time.Order

import j.a.a.c

import java.util.ArrayList

import org.json.JSONObject

class CancelSingleClassReasonJuniorActivity : BaseActivity() {

    private lateinit var etComment: EditText
    private lateinit var bnConfirm: Button
    private lateinit var lvReasonList: ListView
    private lateinit var tvPrompt: TextView

    /**
     * Stays null while the reasons request is pending, after it fails, or when it returns an empty
     * list; in those cases confirm skips the reason check and the cancel call sends -1.
     */
    private var reasonAdapter: ReasonAdapter? = null
    /**
     * Lesson start time in seconds; every use multiplies it by 1000 to get the milliseconds that
     * TimeUtil and Order.formatTime are given.
     */
    private var stamp = 0L
    /**
     * 0 selects the single-class flow with the server tip shown; any other value selects the vice
     * course request.
     */
    private var type = 0
    /**
     * Filled from the reasons response and passed unchanged to cancelAppointment; it is still 0 if
     * confirm runs before the response arrives.
     */
    private var lessonStatus = 0
    private var remark: String? = ""

    override val layoutResId: Int
        get() = R.layout.activity_cancel_single_class_reason_junior

    override fun getViews() {
        etComment = findViewById(R.id.etComment) as EditText
        bnConfirm = findViewById(R.id.bnConfirm) as Button
        tvPrompt = findViewById(R.id.tvPrompt) as TextView
        lvReasonList = findViewById(R.id.lvReasonList) as ListView
    }

    override fun initData(): Boolean {
        stamp = intent.getLongExtra("stamp", 0)
        type = intent.getIntExtra("type", 0)
        // getLongExtra defaults to 0, so this returns false when the caller passed no stamp.
        return stamp != 0L
    }

    override fun initViews() {
        AppointmentHelper.getCancelReasons(stamp, object : AppointmentHelper.CancelReasonListener {
            override fun onFailure(msg: String?) {
                // On failure only the prompt is cleared; the list keeps its layout state and
                // reasonAdapter stays null.
                tvPrompt.text = ""
            }

            override fun onSuccess(dynamicTip: String?, lessonStatus: Int, reasonList: ArrayList<CancelReason>) {
                updateReasonList(reasonList)
                this@CancelSingleClassReasonJuniorActivity.lessonStatus = lessonStatus
                remark = dynamicTip
                // remark is stored for every type, but the prompt shows it only in the
                // single-class flow, which is also the only reader of remark.
                if (type == 0) {
                    tvPrompt.text = dynamicTip
                }

            }


        })
    }

    override fun onBackPressed() {
        // A non-empty comment makes leaving ask for confirmation, and the screen finishes only on
        // a positive answer; an empty comment leaves at once.
        if (!TextUtils.isEmpty(etComment.text)) {
            AlertDialogUtil.showAlert(this.getString(R.string.prompt),
                    this.getString(R.string.appointment_cancel_return), this
            ) { action ->
                if (action) {
                    this@CancelSingleClassReasonJuniorActivity.finish()
                }
            }
        } else {
            super.onBackPressed()
        }

    }

    override fun registerListeners() {
        bnConfirm.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                reasonAdapter?.let {
                    // -1 means no row is selected, so the toast is shown and neither cancel flow
                    // starts.
                    if (it.getSelectedReasonId() == -1) {
                        ToastUtil.showRes(R.string.single_class_cancel_reason_toast)
                        return
                    }
                }


                if (type == 0) {
                    showSingleClassCancelDialog()
                } else {
                    cancelViceCourse(etComment.text.toString())
                }

            }
        })
    }

    /**
     * Picks the tip text and the colour of the remark part. Example: in the junior app with the
     * lesson 600 minutes away, 600 < 1440 selects tip_24 with text_color_50. If the lesson is 2000
     * minutes away, the plain tip with main_yellow is used. Outside the junior app the official
     * tip is used whatever the time.
     */
    private fun showSingleClassCancelDialog() {
        // 1440 minutes: the lesson starts within the next 24 hours
        val showTomorrowPrompt = TimeUtil.minutesBetween(System.currentTimeMillis(), stamp * 1000) < 1440
        val res: Int
        val color: Int
        if (BaseApp.isJuniorApp()) {
            if (showTomorrowPrompt) {
                res = R.string.single_class_cancel_tip_24
                color = R.color.text_color_50
            } else {
                res = R.string.single_class_cancel_tip
                color = R.color.main_yellow
            }
        } else {
            res = R.string.official_class_cancel_tip
            color = R.color.text_color_50
        }

        val stamptip = Order.formatTime(getActivity(), stamp * 1000)
        val tips = this.getString(res, stamptip)
        // The span starts at tips.length and runs to the end, so it colours the newline plus
        // remark; for a 30-char tip and a 12-char remark it covers indexes 30 to 42.
        val content = tips + "\n" + remark
        val textBuilder = SpanStyler.colorSpan(tips.length,
                content.length - tips.length, content, ResourceUtils.getColor(getActivity(), color)
        )

        // Only a confirm triggers the cancel request; on success the screen finishes, otherwise
        // the server message is shown as a toast.
        val dlg = MakeAppointmentDlg.show(textBuilder, this
        ) { confirm, reInput ->
            if (confirm) {
                AppointmentHelper.cancelAppointment(this@CancelSingleClassReasonJuniorActivity,
                        stamp, lessonStatus, etComment.text.toString(), reasonAdapter?.getSelectedReasonId() ?: -1
                ) { task ->
                    if (task.response.success) {
                        c.b().i(EventMessage(AppointmentEvent.kCancelAppointment))
                        finish()
                    } else {
                        ToastUtil.show(task.response.message())
                    }
                }
            }
        }

        dlg?.setConfirmTextColor(R.color.main_green)
        dlg?.setCancelText(this.getString(R.string.appointment_cancel_cancel_btn))
        dlg?.setConfirmText(this.getString(R.string.appointment_cancel_confirm_btn))

        val jrTextBuilder = SpanStyler.colorSpan(tips.length,
                content.length - tips.length, content, ResourceUtils.getColor(this, color)
        )
        // Built only when the first show call returned null; it uses the same text, callback and
        // button setup, with the colour resolved against this rather than getActivity().
        val jrDialog = if (dlg != null) null else MakeAppointmentDlg.show(jrTextBuilder, this) { confirm, _ ->
            if (confirm) {
                AppointmentHelper.cancelAppointment(this@CancelSingleClassReasonJuniorActivity,
                        stamp, lessonStatus, etComment.text.toString(), reasonAdapter?.getSelectedReasonId() ?: -1
                ) { task ->
                    if (task.response.success) {
                        c.b().i(EventMessage(AppointmentEvent.kCancelAppointment))
                        finish()
                    } else {
                        ToastUtil.show(task.response.message())
                    }
                }
            }
        }
        jrDialog?.setConfirmTextColor(R.color.main_green)
        jrDialog?.setCancelText(this.getString(R.string.appointment_cancel_cancel_btn))
        jrDialog?.setConfirmText(this.getString(R.string.appointment_cancel_confirm_btn))
    }

    /**
     * message is the comment text read when confirm was tapped; the request body carries the stamp
     * in seconds and that text as the reason.
     */
    private fun cancelViceCourse(message: String) {
        val tips = this.getString(R.string.vice_course_cancel_tip, Order.formatTime(getActivity(), stamp * 1000))
        // With no remark the coloured span covers only the trailing newline.
        val content = tips + "\n"
        val textBuilder = SpanStyler.colorSpan(tips.length,
                content.length - tips.length, content, ResourceUtils.getColor(getActivity(), R.color.text_color_50)
        )

        val dlg = MakeAppointmentDlg.show(textBuilder, this
        ) { confirm, reInput ->
            if (confirm) {
                val body = JSONObject()
                body.put("stamp", stamp)
                body.put("reason", message)
                BaseServerHelper.getInstance().sendJsonRequest("/kidapi/ugc/curriculm/record/lesson/cancel/time",
                        body) { task ->
                    if (task.response.success) {
                        val ret = task.response.json.optJSONObject("ent").optBoolean("result")
                        // Cancellation counts as done only when the call succeeds and ent.result
                        // is true; either failure leaves the screen open.
                        if (ret) {
                            ToastUtil.show("取消预约成功")
                            c.b().i(EventMessage(AppointmentEvent.kCancelAppointment))
                            // Lets the caller that used startActivityForResult see RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            finish()

                        } else {
                            ToastUtil.show("取消预约失败")
                        }
                    } else {
                        ToastUtil.show(task.response.message())
                    }
                }
            }
        }

        dlg?.setConfirmTextColor(R.color.main_green)
        dlg?.setCancelText(this.getString(R.string.appointment_cancel_cancel_btn))
        dlg?.setConfirmText(this.getString(R.string.appointment_cancel_confirm_btn))
    }

    private fun updateReasonList(list: ArrayList<CancelReason>) {
        // An empty list hides the view and keeps whatever adapter was set before, which is null on
        // the first call.
        if (list.isEmpty()) {
            lvReasonList.visibility = View.GONE
        } else {
            lvReasonList.visibility = View.VISIBLE
            reasonAdapter = ReasonAdapter(this@CancelSingleClassReasonJuniorActivity, list)
            lvReasonList.adapter = reasonAdapter
        }
    }

    companion object {

        fun start(context: Context, stamp: Long, type: Int) {
            val intent = Intent(context, CancelSingleClassReasonJuniorActivity::class.java)
            intent.putExtra("stamp", stamp)
            intent.putExtra("type", type)
            // An Activity starts this screen for a result with request code 0; any other Context
            // has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                context.startActivityForResult(intent, 0)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

}
