/*
 * Shows a refreshable list of classes. start logs an entry event and opens the screen, initData
 * creates an empty ClassList, and initViews binds that list through a ClassListAdapter to the
 * QueryListView and triggers the first load.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.ClassList;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class TeacherSchoolActivity extends BaseActivity {
    private ClassList classList;
    private QueryListView classListView;

    public static void start(Context context) {
        EventTracker.track(context, "TeacherClass", "页面进入");
        Intent intent = new Intent(context, TeacherSchoolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teacher_school;
    }

    @Override
    protected boolean initData() {
        classList = new ClassList();
        return true;
    }

    @Override
    protected void getViews() {
        classListView = (QueryListView) findViewById(R.id.qvClasses);
    }

    @Override
    protected void initViews() {
        ClassListAdapter classListAdapter = new ClassListAdapter(this, classList);
        // Item clicks are tracked under the same "TeacherClass" category as the entry event.
        classListAdapter.setClickEvent("TeacherClass", "点击学习内容");
        // Uses the classList created in initData, so initData must have run before this.
        classListView.setLoaderAdapter(classList, classListAdapter);
        classListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
