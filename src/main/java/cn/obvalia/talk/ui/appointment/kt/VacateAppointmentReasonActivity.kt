/*
 * Collects a written reason for vacating an appointment passed in through the intent and submits
 * it. When the views are set up, checkVacate asks the server whether vacating is allowed and for
 * an amount. A successful check shows that amount in a prompt with a tappable rules link. A failed
 * check disables the confirm button. Tapping confirm validates the reason and calls
 * AppointmentRequest.vacate. The vacateDone flag, set once the success dialog is answered, makes
 * the back key return RESULT_OK to the caller of start.
 */
package cn.obvalia.talk.ui.appointment.kt

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.cydevex.ui.widget.SDAlertDlg
import cn.cydevex.util.ToastUtil
import cn.obvalia.talk.R
import cn.obvalia.talk.model.AppConfig
import cn.obvalia.talk.model.appointment.Appointment
import cn.obvalia.talk.model.appointment.AppointmentType
import cn.obvalia.talk.model.page.PageKey
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.ColorUtils
import cn.obvalia.talk.ui.utils.StringUtils
import cn.obvalia.talk.ui.utils.request.AppointmentRequest
import cn.obvalia.talk.ui.utils.span.SpanUtils
import cn.obvalia.talk.ui.web.WebViewActivity

/**
 * getViews must run before initViews and registerListeners, since both dereference the bound views
 * with !!.
 */
class VacateAppointmentReasonActivity : BaseActivity() {
    //region Bindings
    private var etComment: EditText? = null
    private var tvPrompt: TextView? = null
    private var bnConfirm: Button? = null
    //endregion

    private var mAppointment: Appointment? = null
    /**
     * Only the success dialog's click handler sets this to true, and onBackPressed reads it.
     */
    private var vacateDone = false//是否已经请假成功

    override val layoutResId: Int
        get() = R.layout.activity_vocate_reason

    override fun initData(): Boolean {
        // A missing or unset extra gives null, and initData then reports failure with false.
        mAppointment = intent.getSerializableExtra(scheduleKey) as Appointment?
        if (mAppointment == null) {
            return false
        }
        vacateDone = false
        return true
    }

    override fun getViews() {
        etComment = findViewById(R.id.etComment) as EditText
        bnConfirm = findViewById(R.id.bnConfirm) as Button
        tvPrompt = findViewById(R.id.tvPrompt) as TextView
    }

    override fun initViews() {
        tvPrompt!!.movementMethod = LinkMovementMethod.getInstance()
        // The server path depends on the appointment type: kSingleClass uses the classroom check
        // path, and every other type uses the section path.
        val kind = if (mAppointment!!.type() == AppointmentType.kSingleClass)
            "/ugc/curriculum/classroom/tea/try/vacate"
        else
            "/ugc/curriculum/section/tea/try/vacate"
        // This is the page opened by the clickable part of the prompt, and it is chosen by the
        // same type test.
        val ruleUrl = if (mAppointment!!.type() == AppointmentType.kSingleClass)
            PageKey.kBeOfficialTeacherFAQ.url()
        else
            PageKey.kVacateRule.url()
        // On failure the confirm button is disabled, so the reason cannot be submitted at all.
        AppointmentRequest.checkVacate(mAppointment, kind, object : AppointmentRequest.AppointmentCallback {
            override fun onFailed(msg: String) {
                ToastUtil.show(msg)
                bnConfirm!!.isEnabled = false
            }

            override fun onSuccess(amount: Int) {
                val appointment = mAppointment!!
                val clickText = if (appointment.type() == AppointmentType.kSingleClass)
                    getString(R.string.vacate_appointment_tip3)
                else
                    getString(R.string.vacate_appointment_tip2)

                // The span starts at the first occurrence of clickText in the formatted text. For
                // example, if content were "see rules, fee 5" and clickText "rules", the span
                // would cover indices 4 to 8.
                val content = getString(R.string.vacate_appointment_tip, clickText, StringUtils.formatAmount(amount.toLong()))
                tvPrompt!!.text = SpanUtils.clickableSpan(content.indexOf(clickText), clickText.length, content,
                        ColorUtils.getColor(this@VacateAppointmentReasonActivity, R.color.text_color_clickable),
                        false, {
                    WebViewActivity.open(this@VacateAppointmentReasonActivity, ruleUrl)
                })
            }
        })
    }

    /**
     * Back has three outcomes: return RESULT_OK once vacated; ask for confirmation if a reason is
     * typed; otherwise use the default behaviour.
     */
    override fun onBackPressed() {
        if (vacateDone) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            if (!TextUtils.isEmpty(etComment!!.text))
                // Only the positive button finishes, and it sets no result, so the caller gets the
                // default RESULT_CANCELED.
                SDAlertDlg.showConfirmDlg(getString(R.string.prompt), getString(R.string.appointment_vacate_return), this@VacateAppointmentReasonActivity,
                        object : SDAlertDlg.OnAlertDlgClickListener {
                            override fun onAlertDlgClicked(whichButton: Boolean) {
                                if (whichButton) {
                                    finish()
                                }
                            }
                        })
            else
                super.onBackPressed()
        }
    }

    override fun registerListeners() {
        bnConfirm!!.setOnClickListener {
            val comment = etComment!!
            if (TextUtils.isEmpty(comment.text)) {
                ToastUtil.show(getString(R.string.vacate_appointment_reason_hint))
                return@setOnClickListener
            }
            // When the limit is on, the toast reports how many characters are missing. For
            // example, 12 counted characters give 30 - 12 = 18.
            if (AppConfig.isReasonLengthLimited()) {
                val curCount = StringUtils.countCharacters(this@VacateAppointmentReasonActivity.etComment!!.text)
                if (curCount < minReasonLength) {
                    ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip, minReasonLength - curCount))
                    return@setOnClickListener
                }
            }

            // These are the submit paths, chosen by the same type test as in initViews but without
            // the "try" segment.
            val kind = if (mAppointment!!.type() == AppointmentType.kSingleClass)
                "/ugc/curriculum/classroom/tea/vacate"
            else
                "/ugc/curriculum/section/tea/vacate"
            AppointmentRequest.vacate(mAppointment, kind, this@VacateAppointmentReasonActivity.etComment!!.text.toString(), object : AppointmentRequest.AppointmentSubmitCallback {
                override fun onSuccess() {
                    //调起提示框
                    SDAlertDlg.showMessageDlg(getString(R.string.vacate_appointment_success), this@VacateAppointmentReasonActivity,
                            object : SDAlertDlg.OnAlertDlgClickListener {
                                // Either button locks the inputs and marks the vacate as done.
                                // Only the positive button also returns RESULT_OK and closes;
                                // otherwise a later back press does that.
                                override fun onAlertDlgClicked(whichButton: Boolean) {
                                    bnConfirm!!.isEnabled = false
                                    etComment!!.isEnabled = false
                                    vacateDone = true
                                    if (whichButton) {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                }
                            }).setCancelable(false)
                }

                // The inputs stay enabled after a failure, so the user can submit again.
                override fun onFailed(msg: String) {
                    ToastUtil.showLong(msg)
                }
            })
        }
    }

    companion object {

        private val scheduleKey = "schedule"

        private val minReasonLength = 30

        /**
         * The appointment travels as a Serializable extra under scheduleKey, and initData reads it
         * back from there.
         */
        fun start(context: Activity, appointment: Appointment?, requestCode: Int) {
            val intent = Intent(context, VacateAppointmentReasonActivity::class.java)
            intent.putExtra(scheduleKey, appointment)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
