/*
 * Binds CourseClass items to rows showing the title with its index, a start or start-to-end time,
 * a detail link and a status text. getItemView inflates a row and fills a ViewHolder through
 * static setters. onBindViewHolder reads it back through the matching static getters. Tapping the
 * detail view opens CourseClassDetailDialog for that class's id.
 */
package com.obvalia.course.create.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.obvalia.course.R;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.CourseClassStatus;
import com.obvalia.course.dialog.CourseClassDetailDialog;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;

public class CourseClassHistoryAdapter extends BaseListAdapter2<CourseClassHistoryAdapter.ViewHolder, CourseClass> {
    public CourseClassHistoryAdapter(Context context, BaseList<CourseClass> data) {
        super(context, data);
    }

    /**
     * Nothing happens when the adapter's context is not an Activity, because the dialog needs one.
     */
    private void openClassDetail(CourseClass courseClass, View view) {
        if (mContext instanceof Activity) {
            CourseClassDetailDialog.show((Activity) mContext, courseClass.getClassId(), null);
        }
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.c0, parent, false);
        ViewHolder.setTitle(holder, (TextView) view.findViewById(R.id.a3));
        ViewHolder.setTimeText(holder, (TextView) view.findViewById(R.id.X2));
        ViewHolder.setDetailView(holder, (TextView) view.findViewById(R.id.m1));
        ViewHolder.setStatusText(holder, (TextView) view.findViewById(R.id.Q2));
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        if (holder == null) {
            return;
        }

        CourseClass courseClass = getItem(position);

        // The title is set first and the index string then appended, so each bind rebuilds the
        // full text and does not keep text from an earlier bind.
        ViewHolder.getTitle(holder).setText(courseClass.getTitle());
        ViewHolder.getTitle(holder).append(mContext.getString(R.string.o0, courseClass.getClassIndex()));

        // Times arrive in seconds and are turned into milliseconds with a long multiply, so
        // 1,700,000,000 becomes 1,700,000,000,000. A start of 0 shows string K0 instead of a time.
        // When start and end fall on the same day, only the start date and time are shown.
        // Otherwise string t0 joins the formatted start and end.
        if (courseClass.getStartTime() == 0L) {
            ViewHolder.getTimeText(holder).setText(mContext.getString(R.string.K0));
        } else if (TimeUtil.isSameDay(courseClass.getStartTime() * 1000L, courseClass.getEndTime() * 1000L)) {
            long start = courseClass.getStartTime() * 1000L;
            ViewHolder.getTimeText(holder).setText(FormatUtils.formatDateTime(
                    TimeUtil.formatDate(start), TimeUtil.formatTime(start)));
        } else {
            long start = courseClass.getStartTime() * 1000L;
            long end = courseClass.getEndTime() * 1000L;
            ViewHolder.getTimeText(holder).setText(mContext.getString(R.string.t0,
                    FormatUtils.formatDateTime(
                            TimeUtil.formatDate(start), TimeUtil.formatTime(start)),
                    FormatUtils.formatDateTime(
                            TimeUtil.formatDate(end), TimeUtil.formatTime(end))));
        }

        // The listener is set again on each bind so it captures the class for this position.
        ViewHolder.getDetailView(holder).setOnClickListener(view -> openClassDetail(courseClass, view));

        // The status text is cleared only for classes outside the three sign-up statuses. For
        // kSignUp, kSignUpFailed and kSignUpSuccess it is left as it stands.
        if (courseClass.getStatus() != CourseClassStatus.kSignUp
                && courseClass.getStatus() != CourseClassStatus.kSignUpFailed
                && courseClass.getStatus() != CourseClassStatus.kSignUpSuccess) {
            ViewHolder.getStatusText(holder).setText("");
        }
    }

    /**
     * Each field is written once in getItemView and read in every bind through the static
     * accessors below.
     */
    static class ViewHolder {
        private TextView title;
        private TextView timeText;
        private TextView detailView;
        private TextView statusText;

        static TextView getDetailView(ViewHolder holder) {
            return holder.detailView;
        }

        static TextView getStatusText(ViewHolder holder) {
            return holder.statusText;
        }

        static TextView getTimeText(ViewHolder holder) {
            return holder.timeText;
        }

        static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

        static void setDetailView(ViewHolder holder, TextView detailView) {
            holder.detailView = detailView;
        }

        static void setStatusText(ViewHolder holder, TextView statusText) {
            holder.statusText = statusText;
        }

        static void setTimeText(ViewHolder holder, TextView timeText) {
            holder.timeText = timeText;
        }

        static void setTitle(ViewHolder holder, TextView title) {
            holder.title = title;
        }
    }
}
