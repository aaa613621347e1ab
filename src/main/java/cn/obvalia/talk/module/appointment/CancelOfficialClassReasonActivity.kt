/*
 * Collects a cancellation reason and comment for a booked class identified by a timestamp, submits
 * it, and reports RESULT_OK to the screen that launched it for a result. Launcher.start packs the
 * reserve type and stamp into the Intent, and initData reads them back. initViews and the confirm
 * handler choose endpoints and link targets by whether the type is kSingleClass. Reason strings
 * arrive through showReasons into one list that both the adapter and the item-click handler index.
 * The confirm button validates input before submitVacate, whose success sets the vacated flag that
 * onBackPressed checks; VacateRuleCallback fills the fee prompt with clickable links or disables
 * confirming.
 */
package cn.obvalia.talk.module.appointment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.appointment.adapter.ReasonAdapter
import cn.obvalia.talk.module.appointment.operation.AppointmentHelper
import cn.obvalia.talk.module.appointment.model.ReserveType
import cn.obvalia.talk.module.base.BaseActivity

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.talk.profile.account.ServerAccountProfile
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.toast.ToastUtil

import base.util.ResourceUtils
import base.ui.core.R
import base.ui.core.course.time.CourseTimeChecker

import web.route.param.JsonResult
import web.route.page.config.url.UrlOpener
import web.route.page.config.url.WebUrlType

import java.util.Locale

class CancelOfficialClassReasonActivity : BaseActivity(), AppointmentHelper.ReasonsCallback {

    companion object Launcher {
        /**
         * The extra keys "schedule" and "stamp" must match the ones initData reads. The screen
         * starts through startActivityForResult, so the caller's onActivityResult receives the
         * RESULT_OK set after a successful vacate.
         */
        fun start(
            context: Activity,
            stamp: Long,
            reserveType: ReserveType,
            requestCode: Int
        ) {
            val intent = Intent(context, CancelOfficialClassReasonActivity::class.java)
            intent.putExtra("schedule", reserveType.value())
            intent.putExtra("stamp", stamp)
            context.startActivityForResult(
                intent,
                requestCode
            )
        }
    }

    /**
     * Set to true only inside the success alert's click handler. From then on a back press returns
     * RESULT_OK and finishes instead of asking about the typed comment.
     */
    private var vacated = false
    private lateinit var etComment: EditText
    private lateinit var tvReason: TextView
    private lateinit var tvPrompt: TextView
    private lateinit var bnConfirm: Button
    private lateinit var lvReasons: ListView
    private lateinit var cbCloseSchedule: CheckBox
    private lateinit var rlCancelTip: RelativeLayout

    /**
     * Read from the Intent with a default of 0, and initData returns false for that 0. It is
     * multiplied by 1000 before the TimeUtil.getDiff check in the confirm handler.
     */
    private var stampTime = 0L
    private var reserveType: ReserveType = ReserveType.kOrdinary
    /**
     * Replaced wholesale by showReasons. The item-click handler indexes this same list, and an
     * empty list triggers another load when the picker is expanded.
     */
    private var reasons = ArrayList<String>()
    /**
     * Stays empty until a list item is tapped. For kSingleClass an empty value blocks submission;
     * for other types it is sent to vacate as it stands, possibly empty.
     */
    private var selectedReason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reasons are requested as soon as the activity is created and come back through
        // showReasons.
        AppointmentHelper.loadReasons(this)
    }

    override fun showReasons(reasons: ArrayList<String>) {
        // Storing the list before building the adapter keeps the click handler's indexes in line
        // with the rows shown.
        this.reasons = reasons
        lvReasons.adapter =
            ReasonAdapter(
                this,
                this.reasons
            )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cancel_official_class_reason
    }

    override fun getViews() {
        etComment = findViewById(R.id.etComment)
        bnConfirm = findViewById(R.id.bnConfirm)
        tvPrompt = findViewById(R.id.tvPrompt)
        tvReason = findViewById(R.id.tvReason)
        lvReasons = findViewById(R.id.lvReasons)
        cbCloseSchedule = findViewById(R.id.cbCloseSchedule)
        rlCancelTip = findViewById(R.id.rl_cancel_tip)
    }

    override fun initData(): Boolean {
        stampTime = intent.getLongExtra("stamp", 0)
        reserveType = ReserveType.fromValue(intent.getIntExtra("schedule", 0))
        vacated = false
        // Returns true only when a nonzero stamp was passed in.
        return stampTime != 0L
    }

    override fun initViews() {
        // Non-servicer accounts have the close-schedule box forced off and hidden, so submitVacate
        // always sends false for them.
        if (!BaseApp.isServicer()) {
            cbCloseSchedule.isChecked = false
            cbCloseSchedule.visibility = View.GONE
        }

        // Only single-class bookings show the reason picker, and the cancel tip is shown there
        // only to servicers.
        if (reserveType == ReserveType.kSingleClass) {
            tvReason.visibility = View.VISIBLE
            if (BaseApp.isServicer()) {
                rlCancelTip.visibility = View.VISIBLE
            }
        } else {
            tvReason.visibility = View.GONE
        }
        // LinkMovementMethod is needed so the clickable spans that VacateRuleCallback sets on
        // tvPrompt receive taps.
        tvPrompt.movementMethod = LinkMovementMethod.getInstance()
        // This "try/vacate" path is used only to load the rule. The confirm handler submits to the
        // matching path without "try".
        val url = if (reserveType == ReserveType.kSingleClass) {
            "/ugc/curriculum/classroom/tea/try/vacate"
        } else {
            "/ugc/curriculum/section/tea/try/vacate"
        }
        var surl = ""
        // For single-class bookings the FAQ link is the base url with the teacher region appended
        // by "%s%d"; for example, region 3 adds "3" to the end. The region falls back to 0 when no
        // profile is available.
        if (reserveType == ReserveType.kSingleClass) {
            val region =
                AppInstances.getServerAccountProfile()?.teacherRegion ?: 0
            surl = String.format(Locale.getDefault(), "%s%d", WebUrlType.kBeOfficialTeacherFAQ.url, region)
        } else {
            surl = WebUrlType.kVacateRule.url
        }
        // The rule page url travels inside the callback so the "rule" link in the prompt can open
        // it later.
        AppointmentHelper.loadRule(
            stampTime,
            url,
            VacateRuleCallback(surl)
        )
    }

    override fun onBackPressed() {
        if (vacated) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // A typed comment triggers a confirm before leaving. The positive choice finishes without
        // setting a result, and an empty comment falls through to the default back behavior.
        if (!TextUtils.isEmpty(etComment.text)) {
            AlertDialogUtil.showConfirm(
                getString(R.string.prompt),
                getString(R.string.appointment_vacate_return),
                this,
                object : AlertDialogUtil.AlertDlgClickListener {
                    override fun onAlertDlgClicked(isPositive: Boolean) {
                        if (isPositive) {
                            finish()
                        }
                    }
                }
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun registerListeners() {
        bnConfirm.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                // The checks run in order: reason (single class only), then a non-empty comment,
                // then the servicer word count. A missing reason is flagged with an error on
                // tvReason rather than a toast.
                if (reserveType == ReserveType.kSingleClass && TextUtils.isEmpty(selectedReason)) {
                    tvReason.error = "!"
                    return
                }

                if (TextUtils.isEmpty(etComment.text)) {
                    ToastUtil.showWarning(getString(R.string.vacate_appointment_reason_hint))
                    return
                }

                if (BaseApp.isServicer()) {
                    var wordCount = TimeFormatter.countText(etComment.text)
                    // Servicers need a count of at least 30 from TimeFormatter.countText, and the
                    // tip shows how many are still missing. For example, a count of 22 reports 8.
                    if (wordCount < 30) {
                        ToastUtil.showWarning(getString(R.string.cancel_appointment_reason_hint_count_tip, 30 - wordCount))
                        return
                    }
                }

                if (reserveType == ReserveType.kSingleClass) {
                    // For single-class bookings the current time is fetched first. If that fails,
                    // the request is submitted straight away without the short-notice
                    // confirmation.
                    CourseTimeChecker.check(object : CourseTimeChecker.Callback {
                        override fun onError(msg: String?) {
                            submitVacate("/ugc/curriculum/classroom/tea/vacate")
                        }

                        override fun onTime(timeStamp: Long) {
                            // Close to the class start: ask for confirmation before applying
                            if (TimeUtil.getDiff(stampTime * 1000, timeStamp * 1000) < 180) {
                                var dlg = AlertDialogUtil.showConfirm(
                                    getString(R.string.appointment_cancel_confirm_btn),
                                    getString(R.string.appointment_cancel_apply_tip),
                                    this@CancelOfficialClassReasonActivity,
                                    object : AlertDialogUtil.AlertDlgClickListener {
                                        override fun onAlertDlgClicked(isPositive: Boolean) {
                                            if (isPositive) {
                                                submitVacate("/ugc/curriculum/classroom/tea/vacate")
                                            }
                                        }
                                    }
                                )
                                // The confirm dialog's button labels and positive color are
                                // replaced after it is shown. A negative choice leaves the form
                                // untouched, so the user can edit and try again.
                                dlg.setNegativeText(getString(R.string.appointment_cancel_cancel_btn))
                                dlg.setPositiveText(getString(R.string.appointment_cancel_apply))
                                dlg.setPositiveColor(R.color.main_green)
                            } else {
                                submitVacate("/ugc/curriculum/classroom/tea/vacate")
                            }
                        }
                    })
                } else {
                    submitVacate("/ugc/curriculum/section/tea/vacate")
                }
            }
        })
        tvReason.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                // Tapping toggles the picker and its arrow. Opening it with an empty list asks for
                // reasons again, which covers a first load that returned nothing.
                if (lvReasons.visibility == View.VISIBLE) {
                    lvReasons.visibility = View.GONE
                    tvReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0)
                } else {
                    lvReasons.visibility = View.VISIBLE
                    tvReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0)
                    if (reasons.isEmpty()) {
                        AppointmentHelper.loadReasons(this@CancelOfficialClassReasonActivity)
                    }
                }
            }
        })

        lvReasons.onItemClickListener = object : AdapterView.OnItemClickListener {
            @AutoClick
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                ClickTracker.trackItemClick(parent, view, position)
                // The position is checked against the stored list before indexing, so a position
                // past its end is ignored.
                if (position < reasons.size) {
                    // Clears the "!" marker that the confirm handler set when no reason had been
                    // chosen.
                    tvReason.error = null
                    tvReason.text = reasons[position]
                    selectedReason = reasons[position]
                    lvReasons.visibility = View.GONE
                    tvReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0)
                }
            }
        }
    }

    private fun submitVacate(url: String) {
        // The loading dialog opens before the request and is closed in both callbacks, unless the
        // activity has already been destroyed.
        LoadingDialogUtil.show(this@CancelOfficialClassReasonActivity)
        val comment = etComment.text.toString()
        AppointmentHelper.vacate(
            stampTime,
            url,
            selectedReason,
            comment,
            cbCloseSchedule.isChecked,
            object : AppointmentHelper.VacateCallback {
                override fun onError(msg: String) {
                    if (!isDestroyed) {
                        LoadingDialogUtil.dismiss(this@CancelOfficialClassReasonActivity)
                    }
                    // The error toast is shown even when the activity is already destroyed; only
                    // the dialog dismissal is skipped.
                    ToastUtil.show(msg)
                }

                override fun onSuccess() {
                    // A success that arrives after destruction is dropped entirely, so no alert is
                    // attached to a dead window.
                    if (isDestroyed) {
                        return
                    }
                    LoadingDialogUtil.dismiss(this@CancelOfficialClassReasonActivity)
                    val dlg = AlertDialogUtil.showAlert(getString(R.string.vacate_appointment_success),
                        this@CancelOfficialClassReasonActivity,
                        object : AlertDialogUtil.AlertDlgClickListener {
                            override fun onAlertDlgClicked(isPositive: Boolean) {
                                // Either button locks the form and marks the booking as vacated.
                                // Only the positive button finishes at once; otherwise a later
                                // back press returns RESULT_OK through onBackPressed.
                                bnConfirm.isEnabled = false
                                etComment.isEnabled = false
                                vacated = true
                                if (isPositive) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        })
                    // The alert cannot be dismissed by back or outside taps, so one of its buttons
                    // must run and set vacated.
                    dlg.setCancelable(false)
                }
            })
    }

    /**
     * Keeps the rule page url chosen in initViews for the "rule" link.
     */
    inner class VacateRuleCallback(private val rulePage: String) : AppointmentHelper.RuleCallback {
        override fun onRuleLoaded(
            bNoFee: Boolean,
            remainTime: Int,
            gradeLevel: Int
        ) {
            // When bNoFee is true the prompt is hidden; otherwise the text is built from the
            // remaining days returned by formatDays, and for single-class bookings also from the
            // grade level.
            if (bNoFee) {
                tvPrompt.visibility = View.GONE
            } else {
                tvPrompt.visibility = View.VISIBLE
                if (reserveType == ReserveType.kSingleClass) {
                    val rule = getString(R.string.vacate_appointment_official_course_rule)
                    val score = getString(R.string.vacate_appointment_official_course_score_level)
                    val content = getString(
                        R.string.vacate_appointment_official_tip,
                        rule,
                        score,
                        TimeFormatter.formatDays(remainTime),
                        gradeLevel
                    )

                    // The spans are applied in two passes. The first makes the rule text
                    // clickable; the second works on that styled result to add the score link,
                    // finding each piece with indexOf on the text it styles.
                    val temp = SpanStyler.applyClickable(
                        content.indexOf(rule),
                        rule.length,
                        content,
                        ResourceUtils.getColor(
                            this@CancelOfficialClassReasonActivity,
                            R.color.text_color_clickable
                        ),
                        false,
                        object : View.OnClickListener {
                            @AutoClick
                            override fun onClick(v: View?) {
                                ClickTracker.trackClick(v)
                                UrlOpener.open(this@CancelOfficialClassReasonActivity, rulePage)
                            }
                        })
                    tvPrompt.text = SpanStyler.applyClickable(
                        temp.indexOf(score),
                        score.length,
                        temp,
                        ResourceUtils.getColor(this@CancelOfficialClassReasonActivity, R.color.text_color_clickable),
                        false,
                        object : View.OnClickListener {
                            @AutoClick
                            override fun onClick(v: View?) {
                                ClickTracker.trackClick(v)
                                // The score link opens the teacher level page with the region
                                // appended, or 0 when no profile instance exists.
                                val region = ServerAccountProfile.getInstance()?.teacherRegion ?: 0
                                UrlOpener.open(this@CancelOfficialClassReasonActivity, WebUrlType.kTeacherLevelDescription.url + region, JsonResult())
                            }
                        })
                } else {
                    // Other booking types get one link only, to the leave rule, together with the
                    // remaining days.
                    val rule = getString(R.string.vacate_appointment_leave_rule)
                    val content = getString(
                        R.string.vacate_appointment_tip,
                        rule,
                        TimeFormatter.formatDays(remainTime)
                    )
                    tvPrompt.text = SpanStyler.applyClickable(
                        content.indexOf(rule),
                        rule.length,
                        content,
                        ResourceUtils.getColor(
                            this@CancelOfficialClassReasonActivity,
                            R.color.text_color_clickable
                        ),
                        false,
                        object : View.OnClickListener {
                            @AutoClick
                            override fun onClick(v: View?) {
                                ClickTracker.trackClick(v)
                                UrlOpener.open(this@CancelOfficialClassReasonActivity, rulePage)
                            }
                        })
                }
            }
        }

        override fun onRuleError(error: String) {
            // The confirm button is disabled, and nothing in this class enables it again, so this
            // screen can no longer submit after a rule error.
            ToastUtil.showWarning(error)
            bnConfirm.isEnabled = false
        }
    }

}
