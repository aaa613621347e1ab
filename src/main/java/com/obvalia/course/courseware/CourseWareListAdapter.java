/*
 * Backs a ListView of course wares, showing each ware's lesson name and reporting taps to a single
 * OnCourseWareSelected listener. Rows reuse their inflated views through a ViewHolder stored in
 * the view tag.
 */
package com.obvalia.course.courseware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.course.R;

import java.util.ArrayList;

/**
 * 课件列表适配器
 */
public class CourseWareListAdapter extends BaseAdapter {

    private final ArrayList<CourseWare> wares;
    private final Context context;
    private OnCourseWareSelected listener;

    public CourseWareListAdapter(Context context, ArrayList<CourseWare> wares) {
        this.context = context;
        this.wares = wares;
    }

    private void onWareClicked(CourseWare ware, View view) {
        // Taps made before setListener is called are ignored, and the clicked view is not passed
        // on.
        if (null != listener) {
            listener.onWareSelected(ware);
        }
    }

    public void setListener(OnCourseWareSelected listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return null == wares ? 0 : wares.size();
    }

    @Override
    public Object getItem(int position) {
        return wares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressWarnings("ALL")
    static class ViewHolder {
        View view;
        TextView textView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder kept
        // in their tag.
        if (null == convertView) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_lesson_with_course_ware, null);
            viewHolder.view = convertView.findViewById(R.id.vgCourseWareItem);
            viewHolder.textView = convertView.findViewById(R.id.tvLessonName);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final CourseWare ware = (CourseWare) getItem(position);
        viewHolder.textView.setText(ware.getLessonName());
        // The click listener is replaced on every bind, so a recycled row reports the ware at its
        // current position rather than the one it first showed.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWareClicked(ware, v);
            }
        });

        return convertView;
    }

    public interface OnCourseWareSelected {
        void onWareSelected(CourseWare ware);
    }
}
