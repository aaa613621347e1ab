/*
 * Hosts the wallet screen by choosing a fragment through ARouter: the junior route for standard
 * releases and the other wallet route otherwise. The navigation result is cast with as?, so
 * nothing is committed if it is not a Fragment; otherwise it replaces the content of R.id.B with
 * fade-in and fade-out animations.
 */
package com.obvalia.wallet.wallet

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.ActivityMyWalletBinding

@Route(path = "/wallet/activity/my", name = "我的钱包")
class MyWalletActivity : BaseBindingActivity<RendaVelViewModel, ActivityMyWalletBinding>() {

    override fun getLayoutResId() = R.layout.b

    override fun registerListeners() {
    }

    override fun initViews() {

        val fragment = (if (BaseApp.isStandardRelease()) {
            ARouter.getInstance().build("/wallet/fragment/junior")
        } else {
            ARouter.getInstance().build("/wallet/fragment/my")
        }).navigation() as? Fragment

        fragment?.apply {
            supportFragmentManager.commit {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.B, this@apply)
            }
        }
    }

}
