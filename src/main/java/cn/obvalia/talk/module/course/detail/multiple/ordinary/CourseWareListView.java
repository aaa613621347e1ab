/*
 * Wraps a ListView in a FrameLayout: the constructor inflates view_course_ware_list into this
 * frame and keeps the ListView it finds, which callers reach through getListCourseWare to attach
 * an adapter.
 */
package cn.obvalia.talk.module.course.detail.multiple.ordinary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class CourseWareListView extends FrameLayout {

    private ListView listCourseWare;

    /**
     * XML inflation constructor; it passes a zero default style attribute so both constructors run
     * the same inflation.
     */
    public CourseWareListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListView getListCourseWare() {
        return listCourseWare;
    }

    public CourseWareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the inflated children sit directly under this frame and the
        // findViewById below can find the list.
        LayoutInflater.from(context).inflate(LayoutRes.view_course_ware_list, this, true);
        listCourseWare = (ListView) findViewById(IdRes.listCourseWare);
    }
}
