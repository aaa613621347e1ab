package com.obvalia.report.view

import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.report.R
import com.obvalia.report.databinding.FragmentIllegalityReportBinding
import com.obvalia.report.operation.ReportOperation
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.toast.RendavelToastUtils

@Route(path = "/report/fragment/illegality")
class ReportIllegalityFragment :
    BaseFragment<FragmentIllegalityReportBinding>() {

    @JvmField
    @Autowired(name = "lId")
    var lId: Long = 0

    @JvmField
    @Autowired(name = "uId")
    var uId: Long = 0

    override val layoutResId: Int
        get() = R.layout.e

    override fun getNavBar(): View {
        return dataBindingView.navBar
    }

    override fun initData(): Boolean {
        return true
    }

    override fun initViews() {
        // Standard release builds use a different button background.
        if (BaseApp.isStandardRelease()) {
            dataBindingView.btnReport.setBackgroundResource(R.drawable.c)
        }
        dataBindingView.navBar.setBackViewClickListener {
            // Back goes through the fragment transactor when one is attached, otherwise to the
            // activity.
            mFragmentTransactor?.transactBack() ?: activity?.onBackPressed()
        }
        // A positive uId takes precedence over lId; with both at 0 the lesson report is still sent
        // with lid 0.
        dataBindingView.btnReport.setOnClickListener {
            // An empty reason only shows a toast; nothing is sent.
            if (TextUtils.isEmpty(dataBindingView.etReason.text)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.a)
                return@setOnClickListener
            } else if (uId > 0) {
                // a user id is given: report the user, otherwise report the lesson
                ReportOperation.reportUser(activity,
                    uId,
                    dataBindingView.etReason.text.toString(),
                    object : ReportOperation.OnReportUserResult {
                        // On failure the screen stays open with the reason kept, so the user can
                        // resend.
                        override fun onReportUserFailed(msg: String) {
                            RendavelToastUtils.showLENGTH_LONG(msg)
                        }

                        override fun onReportUserSuccess() {
                            RendavelToastUtils.showLENGTH_SHORT(R.string.j)
                            mActivity?.finish()
                        }
                    })
                return@setOnClickListener
            } else {
                // Same outcome handling as the user report: close on success, show the server
                // message on failure.
                HttpTaskBuilder("/ugc/live/user/report")
                    .setLifecycleOwner(activity)
                    .addParam("lid", lId)
                    .addParam("reason", dataBindingView.etReason.text.toString())
                    .setListener { task ->
                        val httpTask = task.result
                        if (httpTask.success) {
                            RendavelToastUtils.showLENGTH_SHORT(R.string.j)
                            mActivity?.finish()
                            return@setListener
                        } else {
                            RendavelToastUtils.showLENGTH_LONG(httpTask.errMsg())
                        }
                    }
                    .execute()
            }
        }
    }
}
