/*
 * Renders each Lesson in the list as a row showing its 1-based position and title. A scheduled
 * lesson also gets an MM-dd date and an HH:mm start–end range; an unscheduled one gets a fixed
 * placeholder string instead. Each row view is inflated once, and its four TextViews are cached in
 * a ViewHolder stored as the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.obvalia.course.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.obvalia.course.R;
import com.obvalia.course.base.Lesson;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.TimeUtil;

import java.util.Locale;

public class CourseClassLessonAdapter extends BaseListAdapter<Lesson> {

    public CourseClassLessonAdapter(Context context, BaseList<Lesson> list) {
        super(context, list);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and given a holder. A recycled convertView already carries
        // its holder in the tag, which the cast below depends on.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.L, null);
            ViewHolder.setIndex(viewHolder, (TextView) convertView.findViewById(R.id.E2));
            ViewHolder.setDate(viewHolder, (TextView) convertView.findViewById(R.id.v1));
            ViewHolder.setTime(viewHolder, (TextView) convertView.findViewById(R.id.X2));
            ViewHolder.setTitle(viewHolder, (TextView) convertView.findViewById(R.id.a3));
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Lesson lesson = (Lesson) getItem(position);
        ViewHolder.getTitle(viewHolder).setText(lesson.getTitle());
        // The index is the position plus one, so the first row shows "1". Formatting uses the
        // default locale's digits.
        ViewHolder.getIndex(viewHolder).setText(String.format(Locale.getDefault(), "%d", position + 1));

        // A start time of zero means the lesson is unscheduled. The time line is hidden and the
        // date view shows a fixed string resource in its place.
        if (lesson.getStartTime() == 0) {
            ViewHolder.getTime(viewHolder).setVisibility(View.GONE);
            ViewHolder.getDate(viewHolder).setText(mContext.getString(R.string.K0));
        } else {
            // Visibility is set back explicitly because a recycled row may still have the time
            // view hidden from an unscheduled lesson.
            ViewHolder.getTime(viewHolder).setVisibility(View.VISIBLE);
            // Start and end times are stored in seconds and multiplied by 1000L to get
            // milliseconds for formatting, so 1700000000 becomes 1700000000000. The L suffix keeps
            // the multiplication in long arithmetic.
            ViewHolder.getDate(viewHolder).setText(TimeUtil.formatTime(lesson.getStartTime() * 1000L, "MM-dd"));
            ViewHolder.getTime(viewHolder).setText(mContext.getString(R.string.t0,
                    TimeUtil.formatTime(lesson.getStartTime() * 1000L, "HH:mm"),
                    TimeUtil.formatTime(lesson.getEndTime() * 1000L, "HH:mm")));
        }

        return convertView;
    }

    /**
     * Caches a row's four TextViews. They are read and written only through the static accessors
     * below.
     */
    private static class ViewHolder {
        private TextView index;
        private TextView date;
        private TextView time;
        private TextView title;

        static TextView getIndex(ViewHolder viewHolder) {
            return viewHolder.index;
        }

        static TextView getDate(ViewHolder viewHolder) {
            return viewHolder.date;
        }

        static TextView getTime(ViewHolder viewHolder) {
            return viewHolder.time;
        }

        static TextView getTitle(ViewHolder viewHolder) {
            return viewHolder.title;
        }

        static void setIndex(ViewHolder viewHolder, TextView index) {
            viewHolder.index = index;
        }

        static void setDate(ViewHolder viewHolder, TextView date) {
            viewHolder.date = date;
        }

        static void setTime(ViewHolder viewHolder, TextView time) {
            viewHolder.time = time;
        }

        static void setTitle(ViewHolder viewHolder, TextView title) {
            viewHolder.title = title;
        }
    }
}
