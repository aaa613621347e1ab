/*
 * Wraps a ListView inflated from its own layout, so a course-ware picker can be placed as one view
 * and its list reached through getListCourseWare.
 */
package cn.obvalia.talk.ui.course.detail.multiple.ordinary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.obvalia.talk.R;

public class CourseWareListView extends FrameLayout {

    private ListView listCourseWare;

    public CourseWareListView(Context context) {
        this(context, null);
    }

    public CourseWareListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated into this view and the list is looked
     * up once, whether the view is built in code or from XML.
     */
    public CourseWareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_course_ware_list, this, true);
        listCourseWare = (ListView) findViewById(R.id.listCourseWare);
    }

    public ListView getListCourseWare() {
        return listCourseWare;
    }

}
