package com.obvalia.talk.baseui.widgets

/** Where a floating button's Lottie animation is: started, ended, cancelled or repeating. */
enum class LottieAnimationStatus {
    START,
    END,
    CANCEL,
    REPEAT
}
