/*
 * Binds lessons to rows showing a one-based number, the title and the scheduled time range, and
 * forwards taps on the time to OnLessonItemClick with the row position and the lesson's start
 * time. The list is held by reference, so updateLessonTime changes the caller's Lesson objects in
 * place before redrawing. Start and end values are seconds and are multiplied by 1000 before
 * formatting.
 */
package com.obvalia.course.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Lesson;
import com.obvalia.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CreateCourseClassLessonTimeAdapter extends BaseAdapter {

    private final Context context;
    private final OnLessonItemClick listener;
    /**
     * The same list object the caller passed in; edits here are visible to the caller and the
     * reverse.
     */
    private final ArrayList lessons;

    public CreateCourseClassLessonTimeAdapter(Context context, ArrayList lessons, OnLessonItemClick listener) {
        this.context = context;
        this.lessons = lessons;
        this.listener = listener;
    }


    /**
     * Passes the current start in seconds, 0 when unscheduled, so the picker can open at that
     * time.
     */
    private void onLessonClick(int position, Lesson lesson, View view) {
        if (listener != null) {
            listener.onTimeClick(position, lesson.getStartTime());
        }
    }

    public void updateLessonTime(int position, long startAt, int duration) {
        // A position at or beyond the list size is ignored and nothing is redrawn.
        if (lessons != null && position < lessons.size()) {
            ((Lesson) lessons.get(position)).setStartTime(startAt);
            ((Lesson) lessons.get(position)).setEndTime(startAt + duration);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        if (lessons == null) {
            return 0;
        }
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a new row; recycled rows reuse the one stored as their tag.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.g0, null);
            ViewHolder.setNumberView(viewHolder, convertView.findViewById(R.id.E2));
            ViewHolder.setNameView(viewHolder, convertView.findViewById(R.id.a3));
            ViewHolder.setTimeView(viewHolder, convertView.findViewById(R.id.X2));
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Lesson lesson = (Lesson) lessons.get(position);
        ViewHolder.getNumberView(viewHolder).setText(String.format(Locale.getDefault(), "%d", position + 1));
        ViewHolder.getNameView(viewHolder).setText(lesson.getTitle());
        // Start 0 means unscheduled and shows the C0 placeholder instead of a time.
        if (lesson.getStartTime() == 0) {
            ViewHolder.getTimeView(viewHolder).setText(context.getString(R.string.C0));
        } else {
            // Text becomes the month-day, four spaces, the start hour and minute, " -", then the
            // end hour and minute.
            ViewHolder.getTimeView(viewHolder).setText(String.format(Locale.getDefault(), "%s    ", TimeUtil.formatTime(lesson.getStartTime() * 1000,
                    "MM-dd")));
            ViewHolder.getTimeView(viewHolder).append(TimeUtil.formatTime(lesson.getStartTime() * 1000,
                    "HH:mm") + " -" + TimeUtil.formatTime(lesson.getEndTime() * 1000, "HH:mm"));
        }
        // The listener is rebound on every bind so a recycled row reports its current position and
        // lesson.
        ViewHolder.getTimeView(viewHolder).setOnClickListener(view -> {
            CreateCourseClassLessonTimeAdapter.this.onLessonClick(position, lesson, view);
        });
        return convertView;
    }

    /**
     * Fields are reached only through the static getters and setters below.
     */
    private static class ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView timeView;

        ViewHolder() {
        }

        static TextView getNumberView(ViewHolder holder) {
            return holder.numberView;
        }

        static TextView getTimeView(ViewHolder holder) {
            return holder.timeView;
        }

        static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        static void setNumberView(ViewHolder holder, TextView numberView) {
            holder.numberView = numberView;
        }

        static void setTimeView(ViewHolder holder, TextView timeView) {
            holder.timeView = timeView;
        }

        static void setNameView(ViewHolder holder, TextView nameView) {
            holder.nameView = nameView;
        }
    }

    /**
     * i is the row position and l the lesson start in seconds.
     */
    public interface OnLessonItemClick {
        void onTimeClick(int i, long l);

    }
}
