/*
 * Builds a rating header in code, with no layout file. It is a vertical box with 16dp padding
 * holding three text lines, each with a fixed id and a string formatted from one constructor
 * value. The view is built once in the constructor, and every call returns that same instance.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavel.rating.R;

/**
 * Head of a course's rating list: the course's score, its teacher's score and the number of
 * ratings.
 */
public class RatingDetailLessonAdapter {
    private final View headerView;

    public RatingDetailLessonAdapter(Context context, float courseScore, float teacherScore, int count) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Turns 16dp into pixels by screen density, e.g. 16 × 2.0 = 32 px; the cast to int drops
        // any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(text(context, R.id.rating_lesson_course_score, context.getString(R.string.rating_lesson_course_score, courseScore)));
        layout.addView(text(context, R.id.rating_lesson_teacher_score, context.getString(R.string.rating_lesson_teacher_score, teacherScore)));
        layout.addView(text(context, R.id.rating_detail_count, context.getString(R.string.rating_detail_count, count)));
        headerView = layout;
    }

    private static TextView text(Context context, int id, String text) {
        TextView view = new TextView(context);
        // The fixed ids let other code find each line with findViewById.
        view.setId(id);
        view.setText(text);
        return view;
    }

    public View getHeaderView() {
        return headerView;
    }
}
