/*
 * Lists reading tasks. A ReadTaskList serves as the query source for a QueryListView and its
 * adapter, and the first load starts as soon as the views are set up. The activity listens for
 * finished queries so that it can hide the loading indicator after a reload. When a
 * task-submit-success event arrives, it marks that task as waiting for review in the list it
 * already holds.
 */
package com.alvevel.reading.task.ui;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.Event;
import cn.cydevex.data.query.QueryList;
import cn.cydevex.ui.widget.LoadingIndicator;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;

import com.alvevel.reading.product.model.ProductManager;
import com.alvevel.reading.task.model.ReadTask;
import com.alvevel.reading.task.model.ReadTaskList;

public class ReadTaskActivity extends BaseActivity implements QueryList.OnQueryFinishedListener {
    private QueryListView taskList;
    private ReadTaskAdapter adapter;

    /**
     * Created in initViews and shared by the adapter and the list view; registerListeners and
     * onDestroy use it, so it must exist before they run.
     */
    private ReadTaskList taskManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReadTaskActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_read_task_list;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        taskList = (QueryListView) findViewById(R.id.lvTask);
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.read_picture_book));

        taskManager = new ReadTaskList();
        adapter = new ReadTaskAdapter(this, taskManager);
        taskList.init(taskManager, adapter);
        // Starts the first load at once instead of waiting for a pull.
        taskList.refresh();
    }

    @Override
    protected void registerListeners() {
        // Pairs with unregisterOnQueryFinishedListener in onDestroy.
        taskManager.registerOnQueryFinishedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskManager.unregisterOnQueryFinishedListener(this);
    }

    @Override
    public void onQueryFinished(boolean success, boolean reload, String tip) {
        // success and tip are ignored, so any reload, failed or not, hides the indicator; loads
        // that are not reloads leave it as it is.
        if (reload) {
            LoadingIndicator.hide(this);
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // Calling super first keeps the base activity's own event handling.
        super.onEventMainThread(event);
        if (ProductManager.EventType.TaskSubmitSuccess == event.getType()) {
            // The event data is cast to a Long task id. The status is set in place, and no refresh
            // is called here.
            taskManager.updateTaskStatus((Long) event.getData(), ReadTask.Status.WaitingReview);
        }
    }
}
