/*
 * Lets the user write a free-text report against a member or a podcast, stored as reportTarget.
 * The companion launcher puts a MemberInfo under the "data" extra, and initData reads it back. The
 * confirm listener checks that the text is not empty, then picks the report API by the target's
 * runtime type. A success logs a tracking event, shows a success toast and closes the screen; an
 * error only shows the message, so the user can edit and retry.
 */
package cn.obvalia.talk.module.report.view

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import app.talk.main.R
import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.api.PodcastApi
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.profile.api.MemberReportApi
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.utils.toast.ToastUtil
import app.talk.main.stat.event.EventTracker
import com.obvalia.image.MemberInfo

/**
 * 举报违规
 */

@Route(path = "/talk/report/illegality")
class ReportIllegalityActivity : BaseActivity() {

    /**
     * Stores the member under "data", the same key initData reads; renaming one without the other
     * leaves reportTarget null.
     */
    companion object IllegalityLauncher {
        fun launch(context: Context, memberInfo: MemberInfo) {
            val intent = Intent(context, ReportIllegalityActivity::class.java)
            intent.putExtra("data", memberInfo)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_illegality_report
    }

    /**
     * Both views stay null until getViews runs, so all later uses go through safe calls.
     */
    private var commentEditText: EditText? = null
    private var confirmButton: Button? = null

    //被举报的对象
    private var reportTarget: Any? = null

    override fun getViews() {
        commentEditText = findViewById(R.id.etComment)
        confirmButton = findViewById(R.id.bnConfirm)
    }

    override fun initViews() {

    }

    override fun initData(): Boolean {
        // Returns null when no "data" extra was supplied, which makes initData report false.
        reportTarget = intent.getSerializableExtra("data")
        return reportTarget != null
    }

    override fun registerListeners() {
        confirmButton?.setOnClickListener {
            // isEmpty treats a null field and empty text alike, so a missing view also stops the
            // submit; whitespace-only text passes this check.
            if (TextUtils.isEmpty(commentEditText?.text)) {
                ToastUtil.showToast(R.string.illegality_report_hint)
                return@setOnClickListener
            }

            // A target that is neither MemberInfo nor Podcast makes the click do nothing, with no
            // toast and no request.
            if (reportTarget is MemberInfo) {
                // The text cannot be null here, because the isEmpty check above already returned
                // for a null field.
                MemberReportApi.report((reportTarget as MemberInfo).userId, commentEditText?.text.toString(), object : MemberReportApi.ReportCallback{
                    override fun onSuccess() {
                        EventTracker.track(this@ReportIllegalityActivity,"customer_profile","举报成功")
                        ToastUtil.showSuccessToast(R.string.report_msg)
                        finish()
                    }

                    override fun onError(message: String?) {
                        ToastUtil.showToast(message)
                    }

                })
            } else if (reportTarget is Podcast) {
                PodcastApi.report((reportTarget as Podcast).id, commentEditText?.text.toString(), object : PodcastApi.ReportCallback {
                    override fun onSuccess() {
                        // The tracking category depends on the app role, while the event label
                        // stays the same in both cases.
                        if (BaseApp.isServicer()) {
                            EventTracker.track(this@ReportIllegalityActivity, "podcast_servicer", "举报成功")
                        } else {
                            EventTracker.track(this@ReportIllegalityActivity, "podcast_customer", "举报成功")
                        }
                        ToastUtil.showSuccessToast(R.string.report_msg)
                        finish()
                    }

                    override fun onError(message: String?) {
                        ToastUtil.showToast(message)
                    }

                })
            }
        }
    }
}
