/*
 * Lists a series room's lessons, one inflated row per lesson with its title, start time and a
 * watch button. The room may arrive before or after the views exist. Both setRoomInfo and
 * onCreateView call showLessons, which draws only once the layout and the room are both present.
 * Tapping watch posts a kStartPlayback event carrying the lesson id on the default EventBus;
 * nothing plays here.
 */
package com.obvalia.live.common.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvalia.live.common.model.LivecastEventType;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.livebroadcast.R;
import com.obvalia.utils.Event;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The schedule tab of a series live cast: its lessons with their start times; a lesson with a
 * recording offers to watch it (the detail page plays it).
 */
public class DirectBroadcastingDetailScheduleFragment extends Fragment {
    /**
     * This is null until onCreateView, and showLessons does nothing while it is.
     */
    private LinearLayout lessonsLayout;
    private RoomInfo roomInfo;

    public static DirectBroadcastingDetailScheduleFragment newInstance() {
        return new DirectBroadcastingDetailScheduleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.livecast_fragment_detail_schedule, container, false);
        lessonsLayout = view.findViewById(R.id.livecast_schedule_lessons);
        // This draws a room that setRoomInfo stored before the view existed.
        showLessons();
        return view;
    }

    /** The room whose lessons are listed; shown at once when the tab's views exist. */
    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        showLessons();
    }

    private void showLessons() {
        if (lessonsLayout == null || roomInfo == null) {
            return;
        }
        // Clearing first lets a repeated call replace the rows instead of adding more. A room
        // without lessons ends up with an empty list.
        lessonsLayout.removeAllViews();
        if (roomInfo.getLessons() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(lessonsLayout.getContext());
        // One formatter serves every row and uses the device's time zone. Lesson start times are
        // in seconds and are multiplied by 1000 for Date.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        for (SeriesDirectBroadcastingLesson lesson : roomInfo.getLessons()) {
            View row = inflater.inflate(R.layout.livecast_item_schedule_lesson, lessonsLayout, false);
            ((TextView) row.findViewById(R.id.livecast_lesson_title)).setText(lesson.getTitle());
            ((TextView) row.findViewById(R.id.livecast_lesson_time)).setText(format.format(new Date(lesson.getStartTime() * 1000)));
            View watch = row.findViewById(R.id.livecast_lesson_watch);
            watch.setVisibility(lesson.isPlayback() ? View.VISIBLE : View.GONE);
            watch.setOnClickListener(v -> {
                Event event = new Event(LivecastEventType.kStartPlayback);
                // The lesson id tells the listener which recording to play.
                event.setData(lesson.getLessonId());
                EventBus.getDefault().post(event);
            });
            lessonsLayout.addView(row);
        }
    }
}
