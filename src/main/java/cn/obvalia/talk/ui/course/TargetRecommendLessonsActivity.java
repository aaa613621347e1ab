/*
 * Shows the lessons recommended for one teaching target. start logs a page-entry event and passes
 * the target as a serializable extra. initData reads it back and creates a RecommendLessonList
 * from the target's id and type. initViews binds that list to a RecommendLessonAdapter under a
 * prompt header and triggers the first load.
 */
package cn.obvalia.talk.ui.course;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.course.list.RecommendLessonList;
import cn.obvalia.talk.model.target.TeachingTarget;
import cn.obvalia.talk.ui.course.adapter.RecommendLessonAdapter;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ListHeaderUtils;

/**
 * 目标对应的推荐课程列表
 */
public class TargetRecommendLessonsActivity extends cn.obvalia.talk.ui.base.BaseActivity {

    private QueryListView lessonsListView;
    private RecommendLessonList lessonList;
    private TeachingTarget target;

    /**
     * 启动此activity
     *
     * @param context 调用activity
     * @param target  {@link TeachingTarget}
     */
    public static void start(Context context, TeachingTarget target) {
        // The entry event is logged inside start, when the launch is requested, rather than when
        // the activity opens.
        EventTracker.onEvent(context, "tab_recommend_lessons", "页面进入");

        Intent intent = new  Intent(context, TargetRecommendLessonsActivity.class);
        intent.putExtra("target", target);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_recommend_lesson;
    }

    @Override
    protected void getViews() {
        lessonsListView = (QueryListView) findViewById(R.id.qvLessons);
    }

    @Override
    protected boolean initData() {
        target = (TeachingTarget) getIntent().getSerializableExtra("target");
        // Without a target there is nothing to query, so initData reports failure and lessonList
        // is left unset.
        if (null == target) {
            return false;
        }

        lessonList = new RecommendLessonList(target.getTargetId(), target.getTargetType());
        return  true;
    }

    @Override
    protected void initViews() {
        RecommendLessonAdapter lessonAdapter
                = new RecommendLessonAdapter(this, lessonList, CourseChannel.kCategoryRecommend);
        // Item clicks are logged under the same page key as the entry event.
        lessonAdapter.setEventInfo("tab_recommend_lessons", "点击课程");
        ((ListView)lessonsListView.getRefreshableView())
                .addHeaderView(ListHeaderUtils.createPromptHeader(this,
                        getString(R.string.recommend_lesson_prompt)));
        // The prompt header is added to the inner ListView before init() receives the adapter,
        // since older ListView versions reject headers added after an adapter is set.
        lessonsListView.init(lessonList, lessonAdapter);
        lessonsListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
