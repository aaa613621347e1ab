/*
 * Lists past classes for one course. The course id arrives in the launch intent, initData builds a
 * CourseHistoryQuery for the class-list endpoint from it, and initViews binds that query with an
 * adapter to the query list view and refreshes it. start is the entry point that packs the id.
 */
package cn.obvalia.talk.ui.course.detail.multiple.ordinary;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.query.CourseHistoryQuery;
import cn.obvalia.talk.ui.base.BaseActivity;

public class ClassCourseHistoryActivity extends BaseActivity {

    private QueryListView courseList;
    private CourseHistoryAdapter historyAdapter;
    private CourseHistoryQuery historyQuery;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_class_course_history;
    }

    @Override
    protected boolean initData() {
        // A missing extra gives id 0, and a query is still built with it.
        long courseId = getIntent().getLongExtra("course_id", 0);
        historyQuery = new CourseHistoryQuery("/ugc/curriculum/class/list", courseId, 0, 0);
        historyQuery.setType(2);
        return true;
    }

    @Override
    protected void getViews() {
        courseList = (QueryListView) findViewById(R.id.qvClassHistory);
    }

    @Override
    protected void initViews() {
        // The adapter and the list view share the same query object.
        historyAdapter = new CourseHistoryAdapter(this, historyQuery);
        courseList.init(historyQuery, historyAdapter);
        courseList.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    public static void start(Context context, long courseId) {
        Intent intent = new Intent(context, ClassCourseHistoryActivity.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }
}
