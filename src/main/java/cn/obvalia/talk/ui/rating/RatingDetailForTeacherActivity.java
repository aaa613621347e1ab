/*
 * Shows a teacher's score breakdown and a paged review list, either for a passed profile or, when
 * none is passed, for the logged-in user. launch passes the score list and profile as extras.
 * initData builds the header and a loader keyed by the chosen user id, and binds the average score
 * and rating count from that same source. initViews adds the header, wires the loader and adapter,
 * and starts loading.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.account.User;
import cn.obvalia.talk.model.order.OrderScore;
import cn.obvalia.talk.model.rating.RatingLoader;
import cn.obvalia.talk.model.rating.ServicerProfile;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingDetailForTeacherActivity extends BaseActivity{

    private ArrayList<OrderScore> scores;
    private ServicerProfile owner;

    private QueryListView listView;
    private TeacherRatingHeader header;
    private RatingListAdapter adapter;
    private RatingLoader loader;

    public static void launch(Context context, ArrayList<OrderScore> scores, ServicerProfile owner) {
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
        Intent intent = new Intent(context, RatingDetailForTeacherActivity.class);
        intent.putExtra("scores", scores);
        intent.putExtra("owner", owner);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_rating_detail_for_teacher;
    }

    @Override
    protected boolean initData() {
        Serializable s = getIntent().getSerializableExtra("scores");
        owner = (ServicerProfile) getIntent().getSerializableExtra("owner");
        // Only an ArrayList extra is accepted, and its elements are taken as OrderScore without a
        // check. Anything else makes initData return false.
        if (null != s && s instanceof ArrayList) {
            scores = (ArrayList<OrderScore>) s;
            header = new TeacherRatingHeader(this, scores, owner);
            // A null owner means the current user's own ratings: both the loader id and the header
            // figures then come from AppContext.getUser().
            if (null == owner) {
                User user = AppContext.getUser();
                loader = new RatingLoader(user.getUserId());
                header.bind(user.getAverageScore(), user.getRatingCount());
            } else {
                loader = new RatingLoader(owner.getUserId());
                header.bind(owner.getAverageScore(), owner.getRatingCount());
            }
            return true;
        }
        return false;
    }

    @Override
    protected void getViews() {
        listView = (QueryListView) findViewById(AppResources.Id.qvServicerRating);
    }

    @Override
    protected void initViews() {
        ListView lvReviews = listView.getRefreshableView();
        lvReviews.addHeaderView(header.getView());
        adapter = new RatingListAdapter(RatingDetailForTeacherActivity.this, loader);
        // Paging triggers on the last visible item. The header is already in place before the
        // adapter is attached, and load fetches the first page.
        listView.setLoadMoreOnLastItemVisible(true);
        listView.prepare();
        listView.setLoaderAndAdapter(loader, adapter);
        loader.load();
    }

    @Override
    protected void registerListeners() {

    }
}
