/*
 * Hosts the language settings screen. When the views are set up, it resolves the fragment
 * registered at the change_language/fragment route through ARouter. It then swaps that fragment
 * into its container with the platform fade-in and fade-out animations, so all list and
 * confirmation logic lives in the fragment.
 */
package com.obvalia.settings.language

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.settings.R
import com.obvalia.settings.databinding.ActivtiyChangeLanguageBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(path = "/rendavel_settings/change_language")
class ChangeLanguageActivtiy :
    BaseBindingActivity<RendaVelViewModel, ActivtiyChangeLanguageBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.f
    }

    override fun initViews() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        // navigation() returns an untyped object, so it must be cast to Fragment before the
        // transaction can take it.
        val languageFragment =
            ARouter.getInstance()
                .build("/rendavel_settings/change_language/fragment")
                .navigation()
        fragmentTransaction.replace(R.id.I, languageFragment as Fragment)
        fragmentTransaction.commit()
    }
}
