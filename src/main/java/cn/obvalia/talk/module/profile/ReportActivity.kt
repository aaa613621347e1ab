/*
 * A screen where the user writes a report about either a member or a podcast. Both launchers store
 * the target under the same "data" extra, which initData reads back and rejects when it is
 * missing. Confirming with empty text shows a hint. Otherwise the report goes to the API that
 * matches the target's type. On success an analytics event is logged, a message is shown and the
 * screen closes; on failure the error is shown and the screen stays open.
 */
package cn.obvalia.talk.module.profile

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import cn.cydevex.module.account.MemberInfo
import cn.cydevex.util.ToastUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.podcast.model.Podcast
import cn.obvalia.talk.module.podcast.operation.PodcastApi
import cn.obvalia.talk.module.profile.operation.ProfileReportApi
import cn.obvalia.talk.utils.analytics.EventTracker
import java.io.Serializable

class ReportActivity : BaseActivity() {
    /**
     * Both overloads use the key "data", so the activity tells the report target apart by its
     * runtime type, not by the key.
     */
    companion object Launcher {
        fun start(context: Context, memberInfo: MemberInfo) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("data", memberInfo)
            context.startActivity(intent)
        }

        fun start(context: Context, podcast: Podcast) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("data", podcast)
            context.startActivity(intent)
        }

    }

    private var etComment: EditText? = null
    private var btnConfirm: Button? = null

    /**
     * Holds a MemberInfo or a Podcast; any other type passes the text check but sends no report.
     */
    private var data: Serializable? = null


    override fun getLayoutResId(): Int {
        return AppResources.LayoutRes.activity_report
    }

    override fun initData(): Boolean {
        data = intent.getSerializableExtra("data")
        // Returns false when the extra is missing, so the screen reports that its data is not
        // ready.
        return data != null
    }

    override fun initViews() {
    }

    override fun getViews() {
        etComment = findViewById(AppResources.IdRes.etComment) as EditText
        btnConfirm = findViewById(AppResources.IdRes.bnConfirm) as Button
    }

    override fun registerListeners() {
        btnConfirm?.setOnClickListener {
            // Null or empty text shows the report hint and sends no request.
            if (TextUtils.isEmpty(etComment?.getText())) {
                ToastUtil.showError(AppResources.StringRes.report_hint)
                return@setOnClickListener
            }
            if (data is MemberInfo) {
                // The member's id and the entered text are sent; the screen closes only after a
                // successful response.
                ProfileReportApi.report(((data as MemberInfo).getId()), etComment?.getText().toString(),
                        object : ProfileReportApi.ProfileReportCallback {
                            override fun onSuccess() {
                                EventTracker.onEvent(this@ReportActivity,
                                    "customer_profile", "举报成功");
                                ToastUtil.show(AppResources.StringRes.report_msg)
                                this@ReportActivity.finish()
                            }

                            override fun onFailure(errMsg: String?) {
                                // On failure the screen stays open with its text kept, so the user
                                // can confirm again.
                                ToastUtil.showError(errMsg);
                            }
                        })
            }else if(data is Podcast){
                PodcastApi.report(((data as Podcast).getId()), etComment?.getText().toString(),
                    object : PodcastApi.PodcastReportCallback {
                        override fun onSuccess() {
                            // The podcast event category depends on whether the app runs as a
                            // servicer, but both branches log the same label.
                            if (AppConfig.isServicer()) {
                                EventTracker.onEvent(this@ReportActivity,
                                        "podcast_servicer", "举报成功");
                            } else {
                                EventTracker.onEvent(this@ReportActivity,
                                        "podcast_customer", "举报成功");
                            }

                            ToastUtil.show(AppResources.StringRes.report_msg)
                            this@ReportActivity.finish()
                        }

                        override fun onFailure(errMsg: String?) {
                            ToastUtil.showError(errMsg);
                        }
                    })
            }
        }
    }
}
