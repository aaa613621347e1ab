/*
 * Adds itself as a full-size child of the activity's content view, so it covers the screen without
 * a window of its own. It builds its lesson list from the class id before starting the load.
 * Closing detaches the view from whatever parent holds it and then reports to the callback; in
 * this code only close removes it.
 */
package com.obvalia.course.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obvalia.course.R;
import com.obvalia.course.dialog.adapter.CourseClassLessonAdapter;
import com.obvalia.course.list.CourseClassLessonList;

/**
 * An overlay over the activity listing the lessons of one class, loaded when it opens. The close
 * button or a tap outside the frame closes it and reports onAlertDlgClicked(false).
 */
public class CourseClassDetailDialog extends FrameLayout {

    public interface ClickCallback {
        void onAlertDlgClicked(boolean clickConfirm);
    }

    private final ClickCallback listener;

    private CourseClassDetailDialog(Activity activity, long classId, ClickCallback listener) {
        super(activity);
        this.listener = listener;
        LayoutInflater.from(activity).inflate(R.layout.course_class_detail_dialog, this);
        ListView listView = findViewById(R.id.course_class_lessons);
        CourseClassLessonList lessonList = new CourseClassLessonList(classId);
        listView.setAdapter(new CourseClassLessonAdapter(activity, lessonList));
        findViewById(R.id.course_class_close).setOnClickListener(v -> close());
        setOnClickListener(v -> close());
        // Setting a click listener, even null, makes the frame clickable, so taps inside it stop
        // there and do not reach the overlay's close listener.
        findViewById(R.id.course_class_frame).setOnClickListener(null);
        lessonList.refresh();
    }

    public static CourseClassDetailDialog show(Activity activity, long classId, ClickCallback listener) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        CourseClassDetailDialog dialog = new CourseClassDetailDialog(activity, classId, listener);
        content.addView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    private void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The callback is optional; closing reports false whichever way it was closed.
        if (listener != null) {
            listener.onAlertDlgClicked(false);
        }
    }
}
