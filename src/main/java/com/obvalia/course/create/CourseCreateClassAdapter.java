/*
 * Adapter that lists the classes of a course. Each row shows the class title with a coloured
 * lesson suffix and its time span. The action view opens the lesson-time editor with request code
 * 1007; the host activity passes that result back into updateClassLessons. A long press asks for
 * confirmation, deletes the class on the server and removes the row only on success. The list may
 * start null and is created on the first add.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.Lesson;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;

public class CourseCreateClassAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept by reference, so additions and removals here also change it. When
     * it is null, getCount reports 0.
     */
    private ArrayList<CourseClass> mClassList;

    /**
     * Passed unchanged to the lesson-time editor; set through setSelectedPosition.
     */
    private int selectedPosition;

    public CourseCreateClassAdapter(Context context, ArrayList<CourseClass> classList) {
        this.context = context;
        mClassList = classList;
    }

    /**
     * A null class is ignored; the list is created lazily on the first real add.
     */
    public void addCourseClass(CourseClass courseClass) {
        if (null != courseClass) {
            if (null == mClassList) {
                mClassList = new ArrayList<>();
            }
            mClassList.add(courseClass);
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the class with the given id, sets its start and end to the earliest and latest lesson
     * start times, stores the lessons and redraws. Only the first match is updated. An empty
     * lesson list gives 0 and 0, which getView shows as no schedule.
     */
    public void updateClassLessons(ArrayList<Lesson> lessons, long classId) {
        if (null == mClassList || null == lessons) {
            return;
        }

        for (CourseClass courseClass : mClassList) {
            if (classId == courseClass.getClassId()) {
                long minTime = 0;
                long maxTime = 0;
                for (Lesson lesson : lessons) {
                    // A minTime of 0 means no lesson has been read yet. For start times 300, 100
                    // and 500: the first gives min and max 300, then 100 lowers min to 100, then
                    // 500 raises max to 500.
                    if (0 == minTime) {
                        minTime = lesson.getStartTime();
                        maxTime = lesson.getStartTime();
                    } else if (lesson.getStartTime() > maxTime) {
                        maxTime = lesson.getStartTime();
                    } else if (lesson.getStartTime() < minTime) {
                        minTime = lesson.getStartTime();
                    }
                }

                courseClass.setStartTime(minTime);
                courseClass.setEndTime(maxTime);
                courseClass.setLessons(lessons);


                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        if (null == mClassList) {
            return 0;
        }
        return mClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view-holder reuse: the row is inflated and its views cached only when no
        // recycled view is supplied.
        if (null == convertView) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.b0, null);
            viewHolder.setTitleView(convertView.findViewById(R.id.a3));
            viewHolder.setTimeView(convertView.findViewById(R.id.X2));
            viewHolder.setActionView(convertView.findViewById(R.id.F2));
            viewHolder.setContentView(convertView.findViewById(R.id.s3));

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final CourseClass courseClass = mClassList.get(position);
        // setText resets the title on each bind, so the appended suffix does not pile up on
        // recycled rows.
        viewHolder.getTitleView().setText(courseClass.getTitle());

        // A start time of 0 means no lessons are scheduled, so a placeholder time and a fixed
        // suffix are shown. Otherwise the suffix contains the lesson count.
        if (0 == courseClass.getStartTime()) {
            viewHolder.getTimeView().setText(context.getString(R.string.K0));
            String lesson = context.getString(R.string.p0);
            viewHolder.getTitleView().append(SpanUtils.setColorSpan(0, lesson.length(),
                    lesson,
                    context.getResources().getColor(R.color.f)));
        } else {
            String lesson = context.getString(R.string.n0,
                    courseClass.getLessonCount());
            viewHolder.getTitleView().append(SpanUtils.setColorSpan(0, lesson.length(),
                    lesson,
                    context.getResources().getColor(R.color.f)));

            // Times are stored in seconds and converted to milliseconds; for example, 1000 s
            // becomes 1,000,000 ms.
            long fromTime = courseClass.getStartTime() * 1000L;
            long toTime = courseClass.getEndTime() * 1000L;
            // A class that falls on a single day shows only its start; otherwise the start and end
            // are both formatted.
            if (TimeUtil.isSameDay(fromTime, toTime)) {
                String date = FormatUtils.joinDateTime(TimeUtil.formatDate(fromTime), TimeUtil.formatTime(fromTime));
                viewHolder.getTimeView().setText(date);
            } else {
                viewHolder.getTimeView().setText(
                        context.getString(R.string.t0,
                                FormatUtils.joinDateTime(TimeUtil.formatDate(fromTime), TimeUtil.formatTime(fromTime)),
                                FormatUtils.joinDateTime(TimeUtil.formatDate(toTime), TimeUtil.formatTime(toTime))
                        ));
            }
        }

        viewHolder.getActionView().setVisibility(View.VISIBLE);
        // Listeners are set again on every bind so that a recycled row acts on its current class.
        viewHolder.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLessonTimeEditor(courseClass, v);
            }
        });

        viewHolder.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return confirmDeleteClass(courseClass, v);
            }
        });

        return convertView;
    }

    private void openLessonTimeEditor(CourseClass courseClass, View v) {
        // The context must be an Activity, because the editor is started for result with request
        // code 1007.
        CreateCourseClassLessonTimeActivity.start((Activity) context,
                courseClass.getCourseId(),
                courseClass.getClassId(),
                courseClass.getTitle(),
                selectedPosition,
                courseClass.getLessons(),
                1007);
    }

    /**
     * Caches the four row views so that findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView actionView;
        private View contentView;

        TextView getTitleView() {
            return titleView;
        }

        TextView getTimeView() {
            return timeView;
        }

        TextView getActionView() {
            return actionView;
        }

        View getContentView() {
            return contentView;
        }

        void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        void setActionView(TextView actionView) {
            this.actionView = actionView;
        }

        void setContentView(View contentView) {
            this.contentView = contentView;
        }
    }

    private boolean confirmDeleteClass(final CourseClass courseClass, View v) {
        // Deletion is asynchronous and runs only after confirmation. The row is removed only on
        // server success; on failure the message is shown as a toast.
        SDAlertDlg.showConfirm(context.getString(R.string.l0),
                (Activity) context, isOK -> {
                    if (isOK) {
                        CourseOperation.deleteCourseClass(context, courseClass.getCourseId(), courseClass.getClassId(), new CourseOperation.OnDeleteCourseClass() {
                            @Override
                            public void onSuccess() {
                                mClassList.remove(courseClass);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg) {
                                RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                            }
                        });
                    }
                });
        // Returning true consumes the long click so it is not also treated as a normal click.
        return true;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
