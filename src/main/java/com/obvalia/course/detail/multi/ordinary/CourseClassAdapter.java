/*
 * List adapter that shows the classes of a BaseList as rows, each with title and student count, a
 * date or date range, a detail button and a check icon. A tap on a row goes through
 * onClassSelected, which stores the chosen class, redraws the list and tells the
 * OnCourseClassSelected listener. setSelectedClassId sets the same state without telling the
 * listener. A non-zero highlight id narrows getCount and getItem to that one class when it is
 * present. Whenever exactly one row is shown and it isn't selected, drawing it simulates a tap, so
 * a lone class is chosen automatically.
 */
package com.obvalia.course.detail.multi.ordinary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.obvalia.course.R;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.dialog.CourseClassDetailDialog;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;

public class CourseClassAdapter extends BaseListAdapter<CourseClass> {

    /**
     * Matched by reference in getItemView to set the check icon's selected state.
     */
    private CourseClass selectedClass = null;
    /**
     * When false, check icons are hidden and row taps are ignored.
     */
    private boolean selectable = true;
    private OnCourseClassSelected listener;
    /**
     * 0 means no highlight. Otherwise this is the class that getCount and getItem reduce the list
     * to, and it may be picked even when full.
     */
    private long highlightClassId = 0;

    /**
     * Row views found once per inflated row and stored as the row's tag.
     */
    private static class ViewHolder {
        private ImageView checkIcon;
        private TextView detailButton;
        private TextView titleView;
        private TextView timeView;
        private View selectRow;

        static ImageView getCheckIcon(ViewHolder viewHolder) {
            return viewHolder.checkIcon;
        }

        static TextView getDetailButton(ViewHolder viewHolder) {
            return viewHolder.detailButton;
        }

        static TextView getTitleView(ViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        static TextView getTimeView(ViewHolder viewHolder) {
            return viewHolder.timeView;
        }

        static View getSelectRow(ViewHolder viewHolder) {
            return viewHolder.selectRow;
        }

        static void setCheckIcon(ViewHolder viewHolder, ImageView checkIcon) {
            viewHolder.checkIcon = checkIcon;
        }

        static void setDetailButton(ViewHolder viewHolder, TextView detailButton) {
            viewHolder.detailButton = detailButton;
        }

        static void setTitleView(ViewHolder viewHolder, TextView titleView) {
            viewHolder.titleView = titleView;
        }

        static void setTimeView(ViewHolder viewHolder, TextView timeView) {
            viewHolder.timeView = timeView;
        }

        static void setSelectRow(ViewHolder viewHolder, View selectRow) {
            viewHolder.selectRow = selectRow;
        }
    }

    public CourseClassAdapter(Context context, BaseList baseList) {
        super(context, baseList);
    }

    private void showClassDetail(CourseClass cc, View v) {
        // The dialog needs an Activity; with any other context the tap does nothing.
        if (this.mContext instanceof Activity) {
            UMAnalyticsHelper.onEvent(this.mContext, "Mini_Class", "点击查看课程安排（老师小班课）");
            CourseClassDetailDialog.show((Activity) this.mContext, cc.getClassId(), null);
        }
    }

    private void onClassSelected(CourseClass courseClass, View view) {
        // Accepts a row only while selection is enabled, and only when the class is not full or the
        // row is the highlighted class. The redraw updates the check icons.
        if (this.selectable && (courseClass.getMaxStudents() != courseClass.getStudentCount() || courseClass.getClassId() == this.highlightClassId)) {
            // Example: a class with a maximum of 8 and 8 students is ignored unless its id is the
            // highlight id; with 7 students it is taken.
            this.selectedClass = courseClass;
            this.notifyDataSetChanged();
            if (this.listener != null) {
                this.listener.onCourseClassSelected(courseClass);
            }
        }
    }

    /**
     * Selects the listed class with this id, as a tap would without telling the listener; an id not
     * in the list clears the selection.
     */
    public void setSelectedClassId(long classId) {
        this.selectedClass = null;
        for (int i = 0; i < this.mList.itemCount(); i++) {
            CourseClass cl = this.mList.itemAt(i);
            // The loop doesn't stop at a match, so with duplicate ids the last one wins.
            if (cl.getClassId() == classId) {
                this.selectedClass = cl;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setOnCourseClassSelectedListener(OnCourseClassSelected l) {
        this.listener = l;
    }

    public void setHighlightClassId(long highlightClassId) {
        // 0 removes the highlight; the redraw makes getCount and getItem check the list again.
        this.highlightClassId = highlightClassId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When a highlighted class is present in the list, only that class is shown
        if (highlightClassId != 0) {
            for (int i = 0; i < this.mList.itemCount(); i++) {
                CourseClass cl = this.mList.itemAt(i);
                if (highlightClassId == cl.getClassId()) {
                    return 1;
                }
            }
        }

        // A highlight id that isn't in the list falls back to the full count.
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        // With the highlight found, the same class is returned for any position, matching the
        // count of 1.
        if (highlightClassId != 0) {
            for (int i = 0; i < this.mList.itemCount(); i++) {
                CourseClass cl = this.mList.itemAt(i);
                if (highlightClassId == cl.getClassId()) {
                    return this.mList.itemAt(i);
                }
            }
        }

        return super.getItem(position);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.Z, null);
            ViewHolder.setTimeView(holder, convertView.findViewById(R.id.o1));
            ViewHolder.setTitleView(holder, convertView.findViewById(R.id.n1));
            ViewHolder.setDetailButton(holder, convertView.findViewById(R.id.m1));
            ViewHolder.setCheckIcon(holder, convertView.findViewById(R.id.X));
            ViewHolder.setSelectRow(holder, convertView.findViewById(R.id.k4));
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Goes through this.getItem so the highlight override applies.
        CourseClass item = (CourseClass) this.getItem(position);

        ViewHolder.getTitleView(holder).setText(item.getTitle());
        ViewHolder.getTitleView(holder).append("  ");
        // Below 6, the student count is formatted into R.string.r0; from 6 upward, R.string.r1 is
        // shown instead.
        if (item.getStudentCount() < 6) {
            ViewHolder.getTitleView(holder).append(this.mContext.getString(R.string.r0, item.getStudentCount()));
        } else {
            ViewHolder.getTitleView(holder).append(this.mContext.getString(R.string.r1));
        }
        // Start and end are in seconds and are multiplied by 1000 for the millisecond time
        // helpers. A start of 0 shows the R.string.K0 text instead of a date.
        if (item.getStartTime() == 0L) {
            ViewHolder.getTimeView(holder).setText(this.mContext.getString(R.string.K0));
            ViewHolder.getDetailButton(holder).setOnClickListener(null);
        } else if (TimeUtil.isSameDay(item.getStartTime() * 1000L, item.getEndTime() * 1000L)) {
            // A class that starts and ends on the same day shows one month-day; otherwise both
            // month-days are formatted into R.string.t0.
            ViewHolder.getTimeView(holder).setText(FormatUtils.formatMonthDay(TimeUtil.getMonth(item.getStartTime() * 1000L),
                    TimeUtil.getDayOfMonth(item.getStartTime() * 1000L)));
        } else {
            ViewHolder.getTimeView(holder).setText(
                    this.mContext.getString(R.string.t0,
                            FormatUtils.formatMonthDay(TimeUtil.getMonth(item.getStartTime() * 1000L), TimeUtil.getDayOfMonth(item.getStartTime() * 1000L)),
                            FormatUtils.formatMonthDay(TimeUtil.getMonth(item.getEndTime() * 1000L), TimeUtil.getDayOfMonth(item.getEndTime() * 1000L))));
        }

        ViewHolder.getDetailButton(holder).setOnClickListener(btn -> showClassDetail(item, btn));
        if (this.selectable) {
            ViewHolder.getCheckIcon(holder).setVisibility(View.VISIBLE);
            // Reference comparison: only the exact selected object shows as checked.
            ViewHolder.getCheckIcon(holder).setSelected(item == this.selectedClass);
        } else {
            ViewHolder.getCheckIcon(holder).setVisibility(View.GONE);
        }
        // Row taps go through onClassSelected's rules; the detail button opens the dialog instead.
        ViewHolder.getSelectRow(holder).setOnClickListener(btn -> onClassSelected(item, btn));

        // A lone row clicks itself so it is selected without a tap. If that selection is accepted,
        // the redraw it triggers finds the item equal to selectedClass and doesn't click again.
        if (this.getCount() == 1 && item != this.selectedClass) {
            ViewHolder.getSelectRow(holder).performClick();
        }
        return convertView;
    }

    public void setSelectable(boolean selectable) {
        // Toggles the check icons and whether row taps are accepted; the current selection is
        // kept.
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    /**
     * Told of each class accepted by onClassSelected, including a lone row's automatic selection.
     */
    public interface OnCourseClassSelected {
        void onCourseClassSelected(CourseClass courseClass);
    }
}
