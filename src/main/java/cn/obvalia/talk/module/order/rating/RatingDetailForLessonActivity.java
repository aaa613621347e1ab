package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.g0.CourseCategory;
import cn.obvalia.talk.module.course.g0.CourseModel;
import cn.obvalia.talk.module.order.j0.c.RatingQueryModel;

import com.obvalia.talk.baseui.base.BaseApp;

import h.e.e.IdRes;
import h.e.e.LayoutRes;
import h.e.e.q.h.EventTracker;

/**
 * Lists ratings for one course, under a header built from the course's scores and teacher.
 */
public class RatingDetailForLessonActivity extends BaseActivity {

    private QueryListView listView;

    private RatingQueryModel queryModel;

    private RatingDetailLessonAdapter adapter;

    private String title;

    private CourseModel course;

    public static void start(Context context, CourseModel course, String title) {
        // The event category depends on whether the app runs in servicer mode.
        if (BaseApp.isServicer()) {
            EventTracker.track(context, "teacher_homepage", "点击进入详细评分");
        } else {
            EventTracker.track(context, "teacher_profile", "点击进入详细评分");
        }
        Intent intent = new Intent(context, RatingDetailForLessonActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_rating_detail_for_lesson;
    }

    @Override
    protected void getViews() {
        listView = findViewById(IdRes.qvServicerRating);
    }

    @Override
    protected boolean initData() {
        Object object = getIntent().getSerializableExtra("course");
        title = getIntent().getStringExtra("title");
        // Without a course extra, initData returns false.
        if (object != null) {
            course = (CourseModel) object;
            adapter = new RatingDetailLessonAdapter(this, course.getScores(), course.getTeacher());
            adapter.setCourse(course.getCourseId(), course.getCourseName());
            if (course.getTeacher() == null) {
                // A course without a teacher is queried with user id 0.
                queryModel = new RatingQueryModel(0L);
            } else {
                queryModel = new RatingQueryModel(course.getTeacher().getUserId());
            }
            queryModel.setFilter(course.getFilter());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initViews() {
        // The title is set only when non-empty. Otherwise the navigation bar keeps its default
        // text.
        if (!TextUtils.isEmpty(title) && getMNavBar() != null) {
            getMNavBar().setLeftText(title);
        }
        ListView lv = (ListView) listView.getRefreshableView();
        // The header is added before the query is bound, so it stays above the first rating.
        lv.addHeaderView(adapter.getHeaderView());

        RatingListPresenter presenter = new RatingListPresenter(this, queryModel);
        presenter.setOfficial(course.getCategory() == CourseCategory.kOfficial);

        listView.setLoadMoreOnLastItemVisible(true);
        listView.initView();
        listView.bindQuery(queryModel, presenter);
        // Binding only wires the list. This call starts the first load.
        queryModel.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
