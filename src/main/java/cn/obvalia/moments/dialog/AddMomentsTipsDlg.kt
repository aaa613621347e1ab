/*
 * A cancellable menu dialog anchored to the top end, wiring four views of its layout through view
 * holders: one only dismisses, one opens the remark screen, one toggles the user's blacklist state
 * and one opens the report screen. Every click dismisses the dialog before acting. The blacklist
 * label and action both follow mUserInfo.isBlack. ProfileViewModel reports each result in a
 * callback, which shows a long toast on success and a short toast with the error message on
 * failure.
 */
package cn.obvalia.moments.dialog

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.moments.R
import cn.obvalia.moments.profile.ProfileViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.UserInfo
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class AddMomentsTipsDlg(
    private val activity: Activity,
    private val mUserInfo: UserInfo,
    private val mViewModel: ProfileViewModel
) : RendaVelDialog(activity, R.layout.u) {
    init {
        addViewHolder(object : ViewHolder<FrameLayout>(R.id.Z1) {
            override fun onGetView(dialog: RendaVelDialog?, view: FrameLayout) {
                view.setOnClickListener {
                    // Clicking this area only closes the dialog.
                    dialog?.dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.y1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = activity.getString(R.string.p0)
                view.setOnClickListener {
                    dialog?.dismiss(true)
                    // The remark screen receives the whole UserInfo, and request code 102 lets the
                    // activity get that screen's result back through its activity-result callback.
                    ARouter.getInstance()
                        .build("/profile/activity/remark/user")
                        .withSerializable("member_info", mUserInfo)
                        .navigation(activity, 102)

                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.D1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The text is chosen once when the view is bound, so it reflects isBlack only as
                // it was at that moment.
                view.text = if (mUserInfo.isBlack) {
                    activity.getString(R.string.q0)
                } else activity.getString(R.string.f)
                view.setOnClickListener {
                    dialog?.dismiss(true)
                    if (mUserInfo.isBlack) {
                        // Removal needs only the uid, while adding below passes the whole
                        // UserInfo.
                        mViewModel.removeFromBlackList(activity, mUserInfo.uid()) { task ->
                            XCProgressHUD.dismiss(activity)
                            val result = task.result
                            if (result.success) {
                                RendavelToastUtils.showLENGTH_LONG(
                                    activity.getString(R.string.r0)
                                )
                                UMAnalyticsHelper.reportEvent(activity, "customer_profile", "取消拉黑成功")
                                // The flag changes only on success, and because UserInfo is a
                                // shared object, the caller that passed it in sees the new state.
                                // A failed call leaves it as it was.
                                mUserInfo.isBlack = false
                            } else {
                                RendavelToastUtils.showLENGTH_SHORT(result.errorMessage())
                            }
                        }
                    } else {
                        mViewModel.addToBlackList(activity, mUserInfo, "") { task ->
                            XCProgressHUD.dismiss(activity)
                            val result = task.result
                            if (result.success) {
                                RendavelToastUtils.showLENGTH_LONG(
                                    activity.getString(R.string.i)
                                )
                                UMAnalyticsHelper.reportEvent(activity, "customer_profile", "拉黑成功")
                                mUserInfo.isBlack = true
                            } else {
                                RendavelToastUtils.showLENGTH_SHORT(result.errorMessage())
                            }
                        }
                    }
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.B1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = activity.getString(R.string.e0)
                view.setOnClickListener {
                    dialog?.dismiss(true)
                    UMAnalyticsHelper.reportEvent(activity, "customer_profile", "举报按钮点击")
                    // The report screen gets only the uid, under the key "uId", and is opened
                    // without a request code, so no result returns to this activity.
                    ARouter.getInstance()
                        .build("/report/activity/illegality")
                        .withLong("uId", mUserInfo.uid())
                        .navigation()
                }
            }

        }).setCancelAble(true)
            .setCancelableOutSide(true)
            .setGravity(Gravity.TOP or Gravity.END)
    }
}
