/*
 * Shows a paged list of one course's class history. start() passes the course id as an extra, and
 * initData builds a CourseWareList query from it against a fixed endpoint. initViews then hands
 * that same query object to both the adapter and the QueryListView and triggers the first load, so
 * the query must exist before initViews runs.
 */
package cn.obvalia.talk.module.course.detail.multiple.ordinary;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.list.CourseWareList;

import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class ClassCourseHistoryActivity extends BaseActivity {
    private QueryListView historyListView;
    private CourseWareList historyQuery;
    private CourseHistoryAdapter historyAdapter;

    public static void start(Context context, long courseId) {
        Intent intent = new Intent(context, ClassCourseHistoryActivity.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_class_course_history;
    }

    @Override
    protected void getViews() {
        historyListView = (QueryListView) findViewById(IdRes.qvClassHistory);
    }

    @Override
    protected boolean initData() {
        // A missing extra falls back to course id 0, and the two trailing arguments are passed as
        // zero.
        historyQuery = new CourseWareList("/ugc/curriculum/class/list", getIntent().getLongExtra("course_id", 0L), 0L, 0L);
        historyQuery.setQueryMode(2);
        return true;
    }

    @Override
    protected void initViews() {
        historyAdapter = new CourseHistoryAdapter(this, historyQuery);
        historyListView.setLoaderAdapter(historyQuery, historyAdapter);
        // Starts the first fetch; without this call nothing is loaded when the screen opens.
        historyListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
