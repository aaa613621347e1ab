/*
 * Shows one course's ratings as a paged list with a summary header. start logs an event, which
 * differs for servicers and other users, and passes the course id and title. initData requires a
 * nonzero course id and builds the header adapter from the score and count extras. It also builds
 * a RatingQueryList keyed by the owner id and the course id. When the screen is opened through
 * start, the official, score, count and owner extras fall back to false or 0. initViews attaches
 * the header, binds the list to the query with a RatingAdapter, and triggers the first load.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.rendavel.rating.R;
import com.rendavel.rating.student.RatingAdapter;
import com.rendavel.rating.student.model.RatingQueryList;

@Route(path = "/rating/activity/detail/lesson")
public class RatingDetailForLessonActivity extends RendaVelBaseActivity {

    private QueryListView listView;

    private RatingQueryList queryModel;

    private RatingDetailLessonAdapter adapter;

    private String title;

    private boolean official;

    public static void start(Context context, long courseId, String title) {
        if (BaseApp.isServicer()) {
            UMAnalyticsHelper.onEvent(context, "teacher_homepage", "点击进入详细评分");
        } else {
            UMAnalyticsHelper.onEvent(context, "teacher_profile", "点击进入详细评分");
        }
        Intent intent = new Intent(context, RatingDetailForLessonActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rating_detail_for_lesson;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.qvServicerRating);
    }

    @Override
    protected boolean initData() {
        // The callers pass the course's owner, id, scores and rating count as extras.
        long courseId = getIntent().getLongExtra("courseid", 0);
        title = getIntent().getStringExtra("title");
        // A missing "courseid" extra reads as 0 and is rejected here.
        if (courseId != 0) {
            official = getIntent().getBooleanExtra("isofficial", false);
            adapter = new RatingDetailLessonAdapter(this, getIntent().getFloatExtra("coursescore", 0),
                    getIntent().getFloatExtra("teacherscore", 0), getIntent().getIntExtra("commitcount", 0));
            // A course without an owner is queried with user id 0.
            queryModel = new RatingQueryList(getIntent().getLongExtra("ownerid", 0L));
            queryModel.setCourseId(courseId);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initViews() {
        if (!TextUtils.isEmpty(title) && getMNavBar() != null) {
            getMNavBar().setLeftText(title);
        }
        ListView lv = listView.getRefreshableView();
        // The header is added before the loader adapter is set on the list.
        lv.addHeaderView(adapter.getHeaderView());

        RatingAdapter presenter = new RatingAdapter(this, queryModel);
        // The official flag read in initData is passed to each row adapter.
        presenter.setShowTeacher(official);

        listView.setLoadMoreOnLastItemVisible(true);
        listView.setUp();
        listView.setLoaderAdapter(queryModel, presenter);
        // Starts the first page load, and later pages load as the last item becomes visible.
        queryModel.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
