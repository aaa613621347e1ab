/*
 * Shows a dialog whose single view plays a Lottie animation loaded from a URL, and on tap opens an
 * optional route and closes. The composition is fetched asynchronously. Only when it arrives is it
 * set on the view, optionally resized, looped forever and started, so until then the view shows no
 * animation.
 */
package cn.obvalia.common.advertise.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import cn.obvalia.common.advertise.R

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * @语言 kotlin
 * @描述 支持lottie动画的弹窗
 */

class CommonAdDialog(activity: Activity, cartoonJsonUrl: String, route: String,
                     width: Int, height: Int) : RendaVelDialog(activity, R.layout.f) {
    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<LottieAnimationView>(R.id.H) {
            override fun onGetView(dialog: RendaVelDialog?, loadingView: LottieAnimationView) {
                val task = LottieCompositionFactory.fromUrl(activity, cartoonJsonUrl)
                task.addListener { composition ->
                    loadingView.setComposition(composition)

                    // The view's layout params must be ConstraintLayout.LayoutParams, or this cast
                    // throws inside the load listener.
                    val params: ViewGroup.MarginLayoutParams = loadingView.layoutParams as ConstraintLayout.LayoutParams

                    // Width and height are treated as dp and applied only when both fit within 375
                    // by 667. For example, 300 by 500 is converted to pixels, while 400 by 600
                    // keeps the layout's own size.
                    if (width <= 375 && height <= 667) {
                        params.width = AutoSizeUtils.dp2px(activity, width.toFloat())
                        params.height = AutoSizeUtils.dp2px(activity, height.toFloat())
                    }
                    loadingView.repeatCount = LottieDrawable.INFINITE
                    loadingView.layoutParams = params
                    loadingView.playAnimation()
                }
            }

            override fun getView(dialog: RendaVelDialog?, container: View) {
                container.setOnClickListener {
                    // An empty route skips navigation, but the dialog is still dismissed.
                    if (!TextUtils.isEmpty(route)) {
                        RouterConstants.openUrl(activity, route)
                    }
                    dismiss(true)
                }
            }
        })
        setWindowBackgroundP(0.8f)
    }
}
