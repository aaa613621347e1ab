package com.obvalia.talk.baseui.widgets

/** Hears the floating button's Lottie animation status. */
fun interface LottieAnimationStatusListener {
    fun onLottieAnimationStatus(status: LottieAnimationStatus)
}
