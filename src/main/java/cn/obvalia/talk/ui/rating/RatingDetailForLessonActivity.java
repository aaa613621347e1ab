/*
 * Shows the rating breakdown and a paged review list for one course. The course and an optional
 * title arrive as intent extras. initData builds the header from the course's scores, average and
 * count, and creates a loader keyed by the teacher's user id plus the course id. initViews puts
 * the header above the list, attaches the loader and adapter, and starts the first load.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.course.ClassType;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.order.OrderScore;
import cn.obvalia.talk.model.rating.RatingLoader;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingDetailForLessonActivity extends BaseActivity{

    private String title;
    private Course course;
    private ArrayList<OrderScore> scores;

    private QueryListView ratingList;
    private LessonRatingHeader header;
    private RatingListAdapter adapter;
    private RatingLoader loader;

    public static void launch(Context context, Course course, String title) {
        // The tracking category depends on whether the current app user is a teacher; the event is
        // sent before the screen starts.
        if (AppConfig.isTeacher()) {
            //老师主页 查看详细评分 点击
            EventTracker.trackEvent(context, "teacher_homepage",
                    "点击进入详细评分");
        } else {
            //老师详情界面 查看详细评分 点击
            EventTracker.trackEvent(context, "teacher_profile",
                    "点击进入详细评分");
        }
        Intent intent = new Intent(context, RatingDetailForLessonActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_rating_detail_for_lesson;
    }

    @Override
    protected boolean initData() {
        Serializable s = getIntent().getSerializableExtra("course");
        title = getIntent().getStringExtra("title");
        // A missing course makes initData return false; any non-null extra is cast straight to
        // Course.
        if (null != s) {
            course = (Course) s;
            scores = course.getScores();
            header = new LessonRatingHeader(this, scores, course.getServicer());
            header.bind(course.getAverageScore(), course.getRatingCount());
            // Without a servicer, the loader gets user id 0 and the header gets a null servicer.
            // The course id is set on the loader in both cases.
            if (course.getServicer() == null) {
                loader = new RatingLoader(0L);
            } else {
                loader = new RatingLoader(course.getServicer().getUserId());
            }
            loader.setCourseId(course.getCourseId());
            return true;
        }
        return false;
    }

    @Override
    protected void getViews() {
        ratingList = (QueryListView) findViewById(AppResources.Id.qvServicerRating);
    }

    @Override
    protected void initViews() {
        // An empty or missing title keeps the nav bar's default text.
        if (!TextUtils.isEmpty(title)) {
            getMNavBar().setLeftText(title);
        }
        ListView lvReviews = ratingList.getRefreshableView();
        // The header is added to the inner ListView before the loader and adapter are attached
        // below.
        lvReviews.addHeaderView(header.getView());
        adapter = new RatingListAdapter(RatingDetailForLessonActivity.this, loader);
        // Only the kOfficial class type switches the adapter to official mode.
        adapter.setOfficial(course.getClassType() == ClassType.kOfficial);
        // Reaching the last item triggers the next page. prepare runs before the loader and
        // adapter are attached, and load fetches the first page.
        ratingList.setLoadMoreOnLastItemVisible(true);
        ratingList.prepare();
        ratingList.setLoaderAndAdapter(loader, adapter);
        loader.load();
    }

    @Override
    protected void registerListeners() {

    }
}
