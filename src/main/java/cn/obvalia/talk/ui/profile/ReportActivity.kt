/*
 * Collects a free-text report about either a member or a podcast and submits it through the
 * matching report API. A starter puts the target under the "data" extra, and initData reads it
 * back into objectData. The confirm click then picks the API by checking objectData's runtime
 * type. On success an event is tracked, a toast is shown and the screen closes; on failure only
 * the error message is shown.
 */
package cn.obvalia.talk.ui.profile

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import cn.cydevex.module.account.MemberInfo
import cn.cydevex.util.ToastUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.model.AppConfig
import cn.obvalia.talk.model.podcast.Podcast
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.EventTracker
import cn.obvalia.talk.ui.utils.api.MemberReportApi
import cn.obvalia.talk.ui.utils.api.PodcastReportApi

class ReportActivity : BaseActivity() {

    private var commentInput: EditText? = null

    private var confirmButton: Button? = null

    private lateinit var objectData: Any

    override fun getLayoutResId(): Int = AppResources.Layout.activity_report

    override fun initData(): Boolean {
        // The Elvis return makes initData return false when the extra is missing, which leaves
        // objectData uninitialised, so any later read of it would throw.
        objectData = intent.getSerializableExtra("data") ?: return false
        return true
    }

    override fun getViews() {
        commentInput = findViewById<View>(AppResources.Id.etComment) as EditText
        confirmButton = findViewById<View>(AppResources.Id.bnConfirm) as Button
    }

    override fun initViews() {}

    override fun registerListeners() {
        confirmButton?.setOnClickListener {
            // TextUtils.isEmpty also treats null text as empty, so nothing is sent until the field
            // holds at least one character.
            if (TextUtils.isEmpty(commentInput?.text)) {
                ToastUtil.showError(AppResources.StringRes.report_hint)
            } else {
                // A target of any type other than MemberInfo or Podcast falls through both
                // branches, and the click then does nothing.
                if (objectData is MemberInfo) {
                    val mi: MemberInfo = objectData as MemberInfo
                    val mid = mi.id()
                    // The emptiness check above guarantees the input and its text are non-null
                    // here, so toString never yields the string "null".
                    val comment = commentInput?.text.toString()
                    MemberReportApi.report(mid, comment, object : MemberReportApi.Callback {
                        override fun onSuccess() {
                            EventTracker.onEvent(this@ReportActivity, "customer_profile", "举报成功")
                            ToastUtil.showSuccess(AppResources.StringRes.report_msg)
                            finish()
                        }

                        // The screen stays open with the typed text, so the user can press confirm
                        // again.
                        override fun onFailure(errorMessage: String?) {
                            ToastUtil.showError(errorMessage)
                        }
                    })
                } else if (objectData is Podcast) {
                    val podcast = objectData as Podcast
                    val id = podcast.id()
                    val comment = commentInput?.text.toString()
                    PodcastReportApi.report(id, comment, object : PodcastReportApi.Callback {
                        override fun onSuccess() {
                            // Podcast reports are tracked under a different event category
                            // depending on whether AppConfig marks the user as a servicer.
                            if (AppConfig.isServicer()) {
                                EventTracker.onEvent(this@ReportActivity, "podcast_servicer", "举报成功")
                            } else {
                                EventTracker.onEvent(this@ReportActivity, "podcast_customer", "举报成功")
                            }
                            ToastUtil.showSuccess(AppResources.StringRes.report_msg)
                            finish()
                        }

                        override fun onFailure(errorMessage: String?) {
                            ToastUtil.showError(errorMessage)
                        }
                    })
                }
            }
        }
    }

    companion object {
        fun startForMember(context: Context, memberInfo: MemberInfo) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("data", memberInfo)
            context.startActivity(intent)
        }

        fun startForPodcast(context: Context, podcast: Podcast) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("data", podcast)
            context.startActivity(intent)
        }
    }

}
