/*
 * Shows a teacher's name next to a DoRatingStarView. bind stores the teacher, writes the name and
 * score into the two child views, and sets whether the stars can be edited. The getters read back
 * either the stored teacher or the star view's current rating.
 */
package com.rendavel.rating.student.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavel.rating.R;
import com.obvalia.account.profile.ScoreTeacher;

public class ScoreView extends FrameLayout {
    private TextView nameView;
    private DoRatingStarView ratingView;
    private ScoreTeacher teacher;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. The layout must be inflated before getViews, because the
     * lookups search the inflated children.
     */
    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
        getViews();
    }

    /**
     * This is protected so a subclass can inflate another layout, but that layout must still
     * contain text_teacher_name and rating_star for getViews.
     */
    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_score, this);
    }

    /**
     * Returns null until bind has accepted a teacher.
     */
    public String getTeacherAvatarUrl() {
        return null != teacher ? teacher.avatarUrl() : null;
    }

    public String getTeacherName() {
        return null != teacher ? teacher.name() : null;
    }

    /**
     * This reflects any star clicks made after bind, not the teacher's stored score.
     */
    public double getRating() {
        return ratingView.getRating();
    }

    public void bind(ScoreTeacher teacher, boolean canModify) {
        // A null teacher leaves the earlier binding, name and stars unchanged.
        if (null == teacher) {
            return;
        }

        this.teacher = teacher;
        nameView.setText(teacher.name());
        // The score is passed as-is to the star view, which reads it on its 0–10 scale.
        ratingView.setRating(teacher.score());
        ratingView.setCanModify(canModify);
    }

    protected void getViews() {
        nameView = findViewById(R.id.text_teacher_name);
        ratingView = findViewById(R.id.rating_star);
    }
}
