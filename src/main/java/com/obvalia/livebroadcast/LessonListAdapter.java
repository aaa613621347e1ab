/*
 * Lists a series' lessons as padded TextView rows, each showing the title and a MM/dd HH:mm start
 * time, and passes a row tap to the LessonActionListener with that row's lesson. The adapter reads
 * the ArrayList given to its constructor directly, so additions or removals there show only after
 * the owner calls notifyDataSetChanged.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.TimeUtil;

import java.util.ArrayList;

/**
 * The lessons of a live series, one row each (its title and start); tapping a row asks the
 * listener to edit that lesson.
 */
public class LessonListAdapter extends BaseAdapter {

    /** kRootMode: a schedule being built; kEditMode: the lessons of an existing room. */
    public enum Mode {
        kRootMode, kEditMode
    }

    public interface LessonActionListener {
        void onEditLesson(SeriesDirectBroadcastingLesson lesson);
    }

    private final Context context;
    private final Mode mode;
    private final ArrayList<SeriesDirectBroadcastingLesson> lessons;
    /**
     * May stay null, in which case taps are ignored. It is read at click time, so setting it after
     * the rows are shown still takes effect.
     */
    private LessonActionListener listener;

    public LessonListAdapter(Context context, Mode mode, ArrayList<SeriesDirectBroadcastingLesson> lessons) {
        this.context = context;
        this.mode = mode;
        this.lessons = lessons;
    }

    public void setLessonActionListener(LessonActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view type is replaced.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = AndroidVersion.dpToPx(12f, context);
        view.setPadding(padding, padding, padding, padding);
        SeriesDirectBroadcastingLesson lesson = lessons.get(position);
        // getStartTime() is taken as seconds and scaled to milliseconds for formatting, so 90
        // becomes 90,000. The 1000L literal makes the product a long.
        view.setText(lesson.getTitle() + "  " + TimeUtil.formatTime(lesson.getStartTime() * 1000L, "MM/dd HH:mm"));
        // A fresh click listener is set on every bind, so a recycled row fires for the lesson now
        // at this position, not the one it showed before.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditLesson(lesson);
            }
        });
        return view;
    }
}
