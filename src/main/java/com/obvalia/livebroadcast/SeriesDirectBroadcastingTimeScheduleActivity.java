/*
 * Edits the schedule of a series of live lessons, each with a start time in seconds and a fixed
 * shared duration. In root mode the list is edited locally: lessons are added or edited through a
 * DateTimeDialog and the list is re-sorted after each add. In edit mode the add button is hidden
 * and each edit goes to LiveApi.updateLesson, with the change applied locally only on success.
 * editingLesson links an edit started from the adapter to the next onDateTimeSet call; when it is
 * null, the result is treated as a new lesson. The right nav button returns a non-empty list as
 * "result_lessons".
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;

import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SeriesDirectBroadcastingTimeScheduleActivity extends
        BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements View.OnClickListener, DateTimeDialog.DateTimeListener, EventListener, LessonListAdapter.LessonActionListener {

    private TextView promptView;
    private Button addLessonButton;
    private ListView lessonList;

    private LessonListAdapter lessonAdapter;

    private ArrayList<SeriesDirectBroadcastingLesson> lessons;
    /**
     * When null, the next date result is an add; otherwise it edits this lesson, which the
     * conflict check also skips.
     */
    private SeriesDirectBroadcastingLesson editingLesson;
    /**
     * Added directly to start times in seconds, so it is used as a number of seconds; initData
     * rejects 0.
     */
    private int duration;
    /**
     * true selects root mode, where lessons can be added and edited locally.
     */
    private boolean mode;

    /**
     * lessons may be null and then becomes an empty list; duration must be non-zero or initData
     * fails.
     */
    public static void start(Activity activity, ArrayList<SeriesDirectBroadcastingLesson> lessons, int duration, boolean mode,
                             int requestCode) {
        Intent intent = new Intent(activity, SeriesDirectBroadcastingTimeScheduleActivity.class);
        intent.putExtra("lessons", lessons);
        intent.putExtra("duration", duration);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_series_direct_broadcasting_time_schedule;
    }

    @Override
    protected void getViews() {
        promptView = findViewById(R.id.tvPrompt);
        addLessonButton = findViewById(R.id.btnAddLesson);
        lessonList = findViewById(R.id.lvLesson);
    }

    private boolean isRootMode() {
        return mode;
    }

    @Override
    protected boolean initData() {
        // Unchecked cast of the serialized list; null when the extra is missing.
        lessons = (ArrayList<SeriesDirectBroadcastingLesson>) getIntent().getSerializableExtra("lessons");
        duration = getIntent().getIntExtra("duration", 0);
        mode = getIntent().getBooleanExtra("mode", false);
        // Checked before lessons gets its default, so a zero duration fails even if lessons were
        // passed.
        if (duration == 0) {
            return false;
        }

        if (lessons == null) {
            lessons = new ArrayList<>();
        }
        return true;
    }

    @Override
    protected void initViews() {
        promptView.setText(getString(R.string.time_zone_prompt, TimeUtil.getTimeZone()));

        lessonAdapter = new LessonListAdapter(this, isRootMode() ?
                LessonListAdapter.Mode.kRootMode : LessonListAdapter.Mode.kEditMode, lessons);
        lessonList.setAdapter(lessonAdapter);
        // In edit mode lessons can only be edited; adding is not offered.
        if (!isRootMode()) {
            addLessonButton.setVisibility(View.GONE);
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackViewClick(v);
        int id = v.getId();
        if (R.id.btnAddLesson == id) {
            // Cleared so this pick counts as an add even if an earlier edit dialog was closed
            // without a result and left editingLesson set.
            editingLesson = null;
            new DateTimeDialog.Builder(this)
                    .setDateTimeListener(this)
                    .setPickerOptions(new PickerOptions.Builder()
                            .setInitial(new Date())
                            .setMinDate(new Date())
                            .is24Hour(false)
                            .setTextColorCenter(getResources().getColor(R.color.main_green))
                            .build())
                    .setDialogType(2)
                    .setNeedInputTitle(true)
                    .setTitleHint(getString(R.string.live_schedule_time_dialog_hint))
                    .build();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // With no lessons the screen finishes without setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (lessons.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("result_lessons", lessons);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onDateTimeSet(final Date date, final String title) {
        if (lessons != null && !lessons.isEmpty()) {
            // Reject a start or end time that falls inside another lesson
            for (SeriesDirectBroadcastingLesson broadcastingLesson : lessons) {
                // The same value on every pass. Example: an existing lesson runs 1000–4600 and the
                // duration is 3600; a pick at 4000 gives 4000–7600, and since 4000 falls in
                // 1000–4600 it is a conflict. Both bounds are inclusive, so a start at exactly
                // 4600 also conflicts.
                long startTime = date.getTime() / 1000;
                long endTime = startTime + duration;
                if (broadcastingLesson == editingLesson) {
                    continue;
                }
                if ((startTime >= broadcastingLesson.getStartTime() && startTime <= broadcastingLesson.getEndTime()) ||
                        (endTime >= broadcastingLesson.getStartTime() && endTime <= broadcastingLesson.getEndTime())) {
                    // indexOf + 1 gives the 1-based number of the clashing lesson; the alert
                    // cannot be cancelled, and nothing is added or changed.
                    AlertDialogUtil.show(getString(R.string.live_schedule_conflict_tip, lessons.indexOf(broadcastingLesson) + 1),
                            this, null).setCancelable(false);
                    return;
                }
            }

        }

        if (isRootMode()) {
            if (editingLesson == null) {
                // New lessons take the shared duration and the picked start in seconds.
                lessons.add(new SeriesDirectBroadcastingLesson(title, date.getTime() / 1000, duration));
                // Keeps the list in SeriesDirectBroadcastingLesson's natural order after an add.
                Collections.sort(lessons);

            } else {
                editingLesson.setTitle(title);
                // Only the title and start change; the duration stays as it was.
                editingLesson.setStartTime(date.getTime() / 1000);
                // Cleared so the next result is treated as an add again.
                editingLesson = null;
            }

            lessonAdapter.notifyDataSetChanged();
        } else {
            // In edit mode a result with no lesson being edited is ignored, so nothing can be
            // added.
            if (editingLesson != null) {
                // Captured so the callback updates the lesson this request was made for.
                final SeriesDirectBroadcastingLesson targetLesson = editingLesson;
                LiveApi.updateLesson(editingLesson.getLessonId(), editingLesson.getRoomId(),
                        date.getTime() / 1000, title, new LiveApi.LessonCallback() {
                            @Override
                            public void onFailure(String msg) {
                                // On failure only the message is shown; the local lesson keeps its
                                // old values.
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void onSuccess(SeriesDirectBroadcastingLesson lesson) {
                                // The local copy gets the dialog's title and time, not fields of
                                // the returned lesson.
                                targetLesson.setTitle(title);
                                targetLesson.setStartTime(date.getTime() / 1000);
                                lessonAdapter.notifyDataSetChanged();
                            }
                        });
            }

        }
    }

    @Override
    public void onEditLesson(SeriesDirectBroadcastingLesson lesson) {
        // Remembered so that onDateTimeSet treats the next date result as an edit of this lesson.
        editingLesson = lesson;
        new DateTimeDialog.Builder(this)
                .setDateTimeListener(this)
                .setPickerOptions(new PickerOptions.Builder()
                        .setInitial(new Date(editingLesson.getStartTime() * 1000L))
                        .setMinDate(new Date())
                        .is24Hour(false)
                        .setTextColorCenter(getResources().getColor(R.color.main_green))
                        .build())
                .setDialogType(2)
                .setTitleHint(getString(R.string.live_schedule_time_dialog_hint))
                .setTitle(lesson.getTitle())
                .setNeedInputTitle(true)
                .build();
    }

    @Override
    protected void registerListeners() {
        // lessonAdapter must already exist here; it is created in initViews.
        addLessonButton.setOnClickListener(this);
        lessonAdapter.setLessonActionListener(this);
    }

}
