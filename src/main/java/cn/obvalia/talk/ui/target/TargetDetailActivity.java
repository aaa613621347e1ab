/*
 * Shows one teaching target as a list header above recommended lessons that match the target's
 * category and level. The target detail is fetched from the server when the screen is created,
 * after a request-1000 result comes back OK, and whenever a lesson is bought or a target change
 * succeeds. Each lesson list update shows or hides the lessons part of the header, depending on
 * whether any lessons loaded. The right nav button opens an edit and delete action sheet, and its
 * image is cleared for anyone but the target's owner.
 */
package cn.obvalia.talk.ui.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.cydevex.SessionEvent;
import cn.cydevex.data.list.DataRefreshListener;
import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.course.list.RecommendLessonList;
import cn.obvalia.talk.model.profile.ServicerProfile;
import cn.obvalia.talk.model.target.TeachingTarget;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.course.BuyLessonHelper;
import cn.obvalia.talk.ui.course.adapter.RecommendLessonAdapter;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.request.TargetServerHelper;

import java.util.ArrayList;

public class TargetDetailActivity extends BaseActivity implements DataRefreshListener {

    TeachingTarget target;
    TargetDetailHeader targetAdapter;

    private QueryListView lessonList;
    private RecommendLessonList lessonsQuery;

    public static void start(Context context, TeachingTarget target) {
        EventTracker.onEvent(context, "target_detail", "页面进入");

        Intent intent = new Intent(context, TargetDetailActivity.class);
        intent.putExtra("target", target);
        context.startActivity(intent);
    }

    private void loadTargetDetail() {
        // Needs target to be set; the result goes to TargetDetailListener.
        ProgressHud.showLoading(this, true);
        TargetServerHelper.getTargetDetail(this, target.getId(),
                new TargetDetailListener(this));
    }

    @Override
    public void onListUpdate() {
        if (targetAdapter != null) {
            // Zero lessons hides the lessons part and one or more shows it; the null check covers
            // updates arriving when no header exists.
            targetAdapter.setLessonsVisible(lessonsQuery.itemCount() > 0);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_detail;
    }

    @Override
    protected void getViews() {
        lessonList = (QueryListView) findViewById(R.id.qvLessons);
    }

    @Override
    protected boolean initData() {
        target = (TeachingTarget) getIntent().getSerializableExtra("target");
        // Without a target, initData returns false and neither the header nor the lesson query is
        // created.
        if (target == null) {
            return false;
        }

        targetAdapter = new TargetDetailHeader(this, target);
        lessonsQuery = new RecommendLessonList(target.getCategory(),
                target.getLevel());
        return true;
    }

    @Override
    protected void initViews() {
        // For a viewer who is not the owner, resource 0 clears the right image, which is the entry
        // point to the edit and delete sheet.
        if (target.getOwnerId() != AppInstance.account().userId()) {
            mNavBar.setRightImageResource(0);
        }
        RecommendLessonAdapter adapter = new RecommendLessonAdapter(this,
                lessonsQuery, CourseChannel.kCategoryRecommend);
        adapter.setAnalyticsEvent("tab_recommend_lessons", "点击课程");

        ((ListView) lessonList.getRefreshableView()).addHeaderView(targetAdapter.getView());
        lessonList.setLoaderAdapter(lessonsQuery, adapter);
        lessonList.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 1000 reloads the target, 1001 brings back the selected teacher
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            loadTargetDetail();
        } else if (Activity.RESULT_OK == resultCode && requestCode == 1001
                && data != null && targetAdapter != null) {
            // Both the data and the header must exist; the chosen teacher goes straight into the
            // header view.
            targetAdapter.setTeacher((ServicerProfile) data.getSerializableExtra("selected_teacher"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // target must already be set by this point, because loadTargetDetail reads its id.
        loadTargetDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lessonsQuery.unregisterListener(this);
    }

    @Override
    public void onEventMainThread(SessionEvent e) {
        super.onEventMainThread(e);
        // A bought lesson and a successful target change both lead to the same reload; other event
        // types go only to the base class.
        if (BuyLessonHelper.kEventBuyLesson == e.getType()) {
            loadTargetDetail();
        } else if (TargetEditHelper.kChangeTargetSuccess == e.getType()) {
            loadTargetDetail();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        ArrayList<String> actionList = new ArrayList<>();
        String modifyBtn = getString(R.string.target_edit);
        String deleteBtn = getString(R.string.target_delete);
        // A finished target offers only delete, and an unfinished one offers edit then delete.
        // Both labels are passed to the listener so it can match the picked entry.
        if (!target.isFinished()) {
            actionList.add(modifyBtn);
        }
        actionList.add(deleteBtn);
        XCActionSheet.show(this, actionList, new TargetActionSheetListener(this, modifyBtn, deleteBtn));

    }

    @Override
    protected void registerListeners() {
        // Pairs with the unregister in onDestroy.
        lessonsQuery.registerListener(this);
    }
}
