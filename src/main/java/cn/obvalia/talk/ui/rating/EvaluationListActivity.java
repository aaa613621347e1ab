/*
 * Shows the pending-evaluation list in a QueryListView, and keeps the nav bar title in the form
 * "title(count)" using the account status's pending count. Both the account status and the list
 * are shared objects taken from AppInstance, not created here. The activity listens to the account
 * status from registerListeners until onDestroy, and each status change rewrites the title.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.account.AccountStatus;
import cn.obvalia.talk.model.account.AccountStatusListener;
import cn.obvalia.talk.model.evaluation.PendingEvaluationList;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class EvaluationListActivity extends BaseActivity implements AccountStatusListener {
    private AccountStatus evaluationPresenter;
    private QueryListView evaluationList;
    private PendingEvaluationList lessonItems;

    public static void start(Context context) {
        // The event is logged on every call, before the activity is started.
        EventTracker.onEvent(AppConfig.getAppContext(), "evaluation", "\"未完成评测\"页面进入");
        Intent intent = new Intent(context, EvaluationListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onStatusChanged() {
        // With a pending count of 3, the title becomes the localized title followed by "(3)".
        mNavBar.setLeftText(getString(R.string.servicer_homepage_pending_evaluation_title)
                + "(" + evaluationPresenter.getPendingEvaluationCount() + ")");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evaluation_list;
    }

    @Override
    protected void getViews() {
        evaluationList = (QueryListView) findViewById(R.id.qvEvaluation);
    }

    @Override
    protected boolean initData() {
        evaluationPresenter = AppInstance.accountStatus();
        // A null account status ends setup with false; onDestroy keeps a null check to cover this
        // case.
        if (evaluationPresenter == null) {
            return false;
        }

        lessonItems = AppInstance.pendingEvaluationList();
        return true;
    }

    @Override
    protected void initViews() {
        mNavBar.setLeftText(getString(R.string.servicer_homepage_pending_evaluation_title)
                + "(" + evaluationPresenter.getPendingEvaluationCount() + ")");

        PendingEvaluationAdapter adapter = new PendingEvaluationAdapter(this, lessonItems);
        evaluationList.setLoaderAdapter(lessonItems, adapter);
        evaluationList.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (evaluationPresenter != null) {
            evaluationPresenter.unregisterListener(this);
        }
    }

    @Override
    protected void registerListeners() {
        // Requires initData to have set evaluationPresenter.
        evaluationPresenter.registerListener(this);
    }
}
