/*
 * Shows a refreshable list of picture-book reading tasks and keeps each task's status in step with
 * submissions made elsewhere. getViews looks up the list view and initData creates the task model.
 * initViews relies on both of those fields, then binds the model and adapter to the view and
 * starts the first load. When a TaskSubmitSuccess event arrives, the model marks the task whose id
 * is carried in the event as WaitingReview, so the list can show the new status without reloading.
 */
package cn.obvalia.talk.module.picturebooktask;

import android.content.Context;
import android.content.Intent;

import app.talk.main.IdRes;
import app.talk.main.LayoutRes;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.picturebooktask.model.PictureBookTaskDetail;
import cn.obvalia.talk.module.picturebooktask.model.PictureBookTaskList;

import com.obvalia.utils.EventMessage;

import common.reading.book.task.event.TaskEvents;

public class ReadPictureBookTaskActivity extends BaseActivity {

  private QueryListView taskListView;
  private PictureBookTaskList taskList;
  private PictureBookTaskAdapter taskAdapter;

  public static void start(Context context) {
    Intent intent = new Intent(context, ReadPictureBookTaskActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_read_picture_book_task_list;
  }

  @Override
  protected void getViews() {
    taskListView = (QueryListView) findViewById(IdRes.lvTask);
  }

  @Override
  protected boolean initData() {
    taskList = new PictureBookTaskList();
    return true;
  }

  @Override
  protected void initViews() {
    taskAdapter = new PictureBookTaskAdapter(this, taskList);
    // The same taskList instance serves as the view's loader and as the adapter's data, so status
    // changes made through taskList reach what the adapter shows.
    taskListView.setLoaderAdapter(taskList, taskAdapter);
    taskListView.refresh();
  }

  @Override
  protected void registerListeners() {

  }

  @Override
  public void onEventMainThread(EventMessage message) {
    super.onEventMainThread(message);
    if (TaskEvents.EventType.TaskSubmitSuccess == message.getEventType()) {
      // Guards against an event that arrives before initData has created the model.
      if (taskList != null) {
        // The event payload must be the submitted task's id boxed as a Long. Any other payload
        // type fails the cast.
        taskList.updateTaskStatus((Long) message.getData(),
            PictureBookTaskDetail.TaskStatus.WaitingReview);
      }
    }
  }
}
