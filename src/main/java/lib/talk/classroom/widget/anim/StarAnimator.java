package lib.talk.classroom.widget.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays the pop of a star that has just been lit: it grows to one and a half times its size and
 * settles back.
 */
public final class StarAnimator {
    private StarAnimator() {
    }

    public static void animate(Context context, View star) {
        ScaleAnimation pop = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(300);
        pop.setRepeatMode(Animation.REVERSE);
        pop.setRepeatCount(1);
        star.startAnimation(pop);
    }
}
