/*
 * Shows the homework list in a QueryListView, loaded through a RatingScoreView built with false
 * and a HomeworkAdapter. The adapter's switch listener stores the chosen side in completed and
 * logs a matching event. onResume reloads the list only while completed is false.
 */
package cn.obvalia.talk.module.homework;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.base.BaseApp;

import lib.talk.app.R;
import lib.talk.app.stats.event.EventTracker;

public class HomeworkActivity extends BaseActivity {

    private QueryListView homeworkList;
    private RatingScoreView adapter;
    private HomeworkAdapter presenter;
    /**
     * Updated by the switch listener; while true, coming back to this screen does not refresh the
     * list.
     */
    private boolean completed;

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeworkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework;
    }

    @Override
    protected void getViews() {
        homeworkList = (QueryListView) findViewById(R.id.lvHomework);
    }

    @Override
    protected boolean initData() {
        adapter = new RatingScoreView(false);
        completed = false;

        EventTracker.onEvent(this, "Tasks_Page", "页面进入");

        return true;
    }

    @Override
    protected void initViews() {
        // presenter is created here and used in registerListeners, so it must exist before
        // listeners are registered.
        presenter = new HomeworkAdapter(this, adapter);
        homeworkList.setLoaderAdapter(adapter, presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!completed) {
            homeworkList.refresh();
        }
    }

    @Override
    protected void registerListeners() {
        presenter.setOnSwitchListener(new HomeworkAdapter.OnSwitchListener() {
            @Override
            public void onSwitch(boolean completed) {
                HomeworkActivity.this.completed = completed;
                if (completed) {
                    EventTracker.onEvent(BaseApp.getApplication(), "Tasks_Page", "点击已完成练习");
                } else {
                    EventTracker.onEvent(BaseApp.getApplication(), "Tasks_Page", "点击去完成练习");
                }
            }
        });
    }
}
