/*
 * Shows a refreshable list of homework tasks for the signed-in user. The user id from the shared
 * account seeds a HomeworkTaskData, and that one object is shared by the list view and its
 * adapter. The list starts loading as soon as the views are set up. A permission answer for
 * request code 1 is passed to the adapter when granted, and shows a recording-permission tip when
 * refused.
 */
package cn.obvalia.talk.module.homeworktask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homeworktask.model.HomeworkTaskData;

public class HomeworkTaskActivity extends BaseActivity {
    private QueryListView taskList;
    private HomeworkTaskData taskData;
    private HomeworkTaskAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeworkTaskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_homework_task;
    }

    @Override
    protected boolean initData() {
        // Created in initData so the same instance already exists when initViews hands it to both
        // the adapter and the list.
        taskData = new HomeworkTaskData(AppInstances.getAccount().getUserId());
        return true;
    }

    @Override
    protected void getViews() {
        taskList = (QueryListView) findViewById(AppResources.IdRes.lvTask);
    }

    @Override
    protected void initViews() {
        adapter = new HomeworkTaskAdapter(this, taskData);
        // The list gets the same data object the adapter reads, and refresh then starts the first
        // load.
        taskList.init(taskData, adapter);
        taskList.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; other codes get just the base handling.
        if (requestCode == 1) {
            // A grant counts only when at least one result came back and the first one is granted.
            // An empty array, as on a cancelled request, shows the tip. The null check covers an
            // answer that arrives before initViews has created the adapter.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (adapter != null) {
                    adapter.onRecordPermissionGranted();
                }
            } else {
                ToastUtil.show(AppResources.StringRes.record_audio_permission_tip_content);
            }
        }
    }
}
