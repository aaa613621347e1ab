package com.rendavel.chat.anim;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The spin of a loading icon: one full turn a second about the icon's centre, repeated until the
 * animation is cleared.
 */
public final class RotateAnimationFactory {
    private RotateAnimationFactory() {
    }

    public static Animation create() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
