package com.rendavel.classroom.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.ViewUtil;
import cn.cydevex.util.listener.SimpleAnimationListener;

import com.rendavel.classroom.R;

/**
 * The picture-book room's user tile, so far with the star part that the star helper uses (the
 * older copy, cn/obvalia/talk/module/classroom/widgets/PictureBookUserView, shows it): the star
 * icon whose centre the stars fly to, the star count, and the "stars sent" picture that plays once
 * per send. The rest of the tile waits with the picture-book room (see the README).
 */
public class PictureBookUserView extends FrameLayout {

    private ImageView starView;
    private TextView starCountView;
    private ImageView sendStarAnimView;
    private Animation sendStarAnimation;

    public PictureBookUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starView = findViewById(R.id.imvStar);
        starCountView = findViewById(R.id.tvStarCount);
        sendStarAnimView = findViewById(R.id.send_star_count_anim);
    }

    /**
     * Centre of the star icon in window coordinates. With location (100, 40) and a 24x24 icon it
     * returns (112, 52). Before layout the size is 0, so it returns the corner.
     */
    public Point getStarPoint() {
        Point point = new Point();
        int[] location = new int[2];
        starView.getLocationInWindow(location);
        point.x = location[0] + (starView.getWidth() >> 1);
        point.y = location[1] + (starView.getHeight() >> 1);
        return point;
    }

    public void setStarCount(int starCount) {
        starCountView.setText(String.valueOf(starCount));
    }

    /**
     * A count of 1 or 2 picks its own image. Every other value, including 0 and negatives, uses
     * the three-star image.
     */
    public void playSendStarAnim(int cnt) {
        int id;
        if (cnt == 1) {
            id = R.drawable.picbook_send_star_one;
        } else if (cnt == 2) {
            id = R.drawable.picbook_send_star_two;
        } else {
            id = R.drawable.picbook_send_star_three;
        }
        sendStarAnimView.setImageResource(id);
        ViewUtil.setVisible(true, sendStarAnimView);
        // The animation is loaded once and reused. Its end listener hides the view again after
        // each run.
        if (sendStarAnimation == null) {
            sendStarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.picbook_send_star_translate);
            sendStarAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.setVisible(false, sendStarAnimView);
                }
            });
        }
        sendStarAnimView.startAnimation(sendStarAnimation);
    }
}
