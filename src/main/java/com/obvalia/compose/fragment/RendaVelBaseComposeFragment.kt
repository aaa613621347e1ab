/*
 * Base fragment that hosts Compose content inside BaseFragment's data-binding flow. onCreateView
 * inflates getLayoutResId() as the binding, or makes a bare ComposeView when the id is 0. It then
 * registers with EventBus, runs ARouter injection, reads navigation flags from arguments and calls
 * initData. Next it puts SetComposeContent into the ComposeView it finds, then runs initViews and
 * loadData. All content is wrapped so text ignores the system font scale.
 */
package com.obvalia.compose.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.compose.R
import com.obvalia.compose.databinding.ComposeFragmentSampleBinding
import de.greenrobot.event.EventBus

/**
 * 注意事项：xml方式继承此 Fragment，则不持有 ComposeFragmentSampleBinding，
 * 使用 SetComposeContent() 实现 setContent { } 方法;
 * 如果使用 <layout>ComposeFragmentSampleBinding，则可以获取到 ComposeView，
 * 使用 composeView.setContent {} 方法
 */
abstract class RendaVelBaseComposeFragment<T : ViewDataBinding> : BaseFragment<T>() {

    @Composable
    abstract fun SetComposeContent()

    override fun getLayoutResId(): Int = R.layout.a

    open fun getXmlComposeView(): ComposeView? {
        return if (isDataBindViewInitialized() && dataBindingView is ComposeFragmentSampleBinding) {
            (dataBindingView as ComposeFragmentSampleBinding).b
        } else {
            null
        }
    }

    override fun initViews() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 skips data binding, so dataBindingView is not assigned here and the
        // root ComposeView receives the content instead.
        rootView = if (getLayoutResId() != 0) {
            val dataBinding: T = DataBindingUtil.inflate(
                inflater, getLayoutResId(), container, false
            )
            dataBindingView = dataBinding
            dataBindingView.root
        }
        else ComposeView(requireContext())

        // The check stops a second onCreateView on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        ARouter.getInstance().inject(this)

        // Both flags default to true when arguments are absent or lack the key.
        showNavigationBarNew = (getArguments()?.getBoolean("fragmentShowNavBar", true)
            ?: true)
        showNavigationBackView = getArguments()?.getBoolean("fragmentShowNavBack", true) ?: true

        // A false initData finishes the host activity, but the view is still built and returned.
        if (!initData()) {
            activity?.finish()
        }

        val composeView = getXmlComposeView()
        if (composeView != null) {
            composeView.setContent {
                ProvideFixedFontScale {
                    SetComposeContent()
                }
            }
        } else if (rootView is ComposeView) {
            (rootView as ComposeView).setContent {
                ProvideFixedFontScale {
                    SetComposeContent()
                }
            }
        }

        initViews()
        loadData()
        return rootView
    }


    /**
     * Keeps the current pixel density but forces fontScale to 1, so sp text ignores the system
     * font-size setting.
     */
    @Composable
    private fun ProvideFixedFontScale(content: @Composable () -> Unit) {
        val density = LocalDensity.current
        CompositionLocalProvider(
            LocalDensity provides Density(
                density = density.density,
                fontScale = 1f
            ),
            content = content
        )
    }
}
