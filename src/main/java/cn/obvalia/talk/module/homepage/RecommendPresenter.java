/*
 * Keeps one selected course, compared by reference, on top of the shared list adapter.
 * onListUpdate picks the first course only while none is held, and it does so before the base
 * update runs. A row tap selects that row's course and redraws, so only the held course's row is
 * marked. A callback set after the first selection hears only later taps.
 */
package cn.obvalia.talk.module.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.talk.R;

import com.obvalia.course.base.Course;
import com.obvalia.network.data.list.BaseList;

import java.util.Locale;

/**
 * The rows of the newcomer's recommended courses: each course's title and price. The first course
 * loaded is the selected one until a row is tapped; each selection reports the course's title and
 * price (yuan, from the server's cents) to the callback.
 */
public class RecommendPresenter extends BaseListAdapter<Course> {

    public interface Callback {
        void onPriceLoaded(String name, String price);
    }

    private Callback callback;
    private Course selectedCourse;

    public RecommendPresenter(Context context, BaseList list) {
        super(context, list);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Course getSelectedCourse() {
        return selectedCourse;
    }

    @Override
    public void onListUpdate() {
        // Once a course is held it is kept, even if a reloaded list no longer contains it.
        if (selectedCourse == null && getCount() > 0) {
            select((Course) getItem(0));
        }
        super.onListUpdate();
    }

    private void select(Course course) {
        selectedCourse = course;
        if (callback != null) {
            // Price is divided by 100.0 and printed with two decimals; Locale.US forces a dot,
            // e.g. 1999 gives "19.99".
            callback.onPriceLoaded(course.getTitle(), String.format(Locale.US, "%.2f", course.getPrice() / 100.0));
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_course, parent, false);
        }
        Course course = (Course) getItem(position);
        ((TextView) view.findViewById(R.id.tvCourseTitle)).setText(course.getTitle());
        ((TextView) view.findViewById(R.id.tvCoursePrice)).setText(
                String.format(Locale.US, "￥%.2f", course.getPrice() / 100.0));
        // Compared by reference, so if a reload brings new Course objects, no row is marked until
        // one is tapped.
        view.setSelected(course == selectedCourse);
        view.setOnClickListener(v -> {
            select(course);
            // Redraws every row, so the previously selected row loses its selected state.
            notifyDataSetChanged();
        });
        return view;
    }
}
