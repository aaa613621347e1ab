/*
 * Shows a screen about camera and microphone permissions and returns RESULT_OK to the caller when
 * the user confirms. For parent users it swaps in a different first tip and hides the camera row.
 */
package cn.obvalia.talk.module.homepage

import android.app.Activity
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.obvalia.talk.R
import cn.obvalia.talk.databinding.ActivityPermissionTipBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseui.activity.BaseBindingActivity
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(
        path = "/talk/homepage/activity/permission/tip",
        name = "摄像头权限和麦克风权限确认页面"
)
class PermissionTipActivity : BaseBindingActivity<RendaVelViewModel, ActivityPermissionTipBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_permission_tip
    }

    override fun initViews() {
        mBindingView.navigationBar.setBackImageDrawable(resources.getDrawable(R.drawable.base_nav_back_new_white))
        // Only the parent case changes the layout; every other user sees the default texts and
        // both permission rows.
        if (BaseApp.isParent()){
            mBindingView.tvTip1.text = getString(R.string.parent_permission_tip_tip)
            mBindingView.rlCameraPermission.visibility = View.GONE

        }
    }

    override fun registerListeners() {
        mBindingView.confirmButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.click(v)
                // This click is the only place in the class that sets a result; other ways of
                // leaving the screen set none here.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
