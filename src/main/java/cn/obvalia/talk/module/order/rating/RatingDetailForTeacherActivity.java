/*
 * Shows a teacher's rating details: a header with the per-category scores and count, above a paged
 * list of individual ratings. start passes the score list and the owner as serializable extras and
 * logs a servicer- or profile-specific event. initData requires an ArrayList of scores. It takes
 * the owner from the intent, or from the logged-in account profile when no owner is given. That
 * same source supplies the header adapter, the query's user id and the rating count. initViews
 * attaches the header, binds the query and presenter to the list view, and refreshes.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.order.j0.c.RatingQueryModel;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.profile.account.ServerAccountProfile;

import h.e.e.IdRes;
import h.e.e.LayoutRes;
import h.e.e.q.h.EventTracker;

import i.u.k.d.e.RatingOwner;
import i.u.k.d.f.RatingScore;

import java.util.ArrayList;

public class RatingDetailForTeacherActivity extends BaseActivity {

    private QueryListView listView;

    private RatingQueryModel queryModel;

    private RatingDetailTeacherAdapter adapter;

    public static void start(Context context,
                             ArrayList<RatingScore> scores,
                             @NonNull RatingOwner owner) {
        if (BaseApp.isServicer()) {
            EventTracker.track(context, "teacher_homepage", "点击进入详细评分");
        } else {
            EventTracker.track(context, "teacher_profile", "点击进入详细评分");
        }
        Intent intent = new Intent(context, RatingDetailForTeacherActivity.class);
        intent.putExtra("scores", scores);
        intent.putExtra("owner", owner);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_rating_detail_for_teacher;
    }

    @Override
    protected void getViews() {
        listView = findViewById(IdRes.qvServicerRating);
    }

    @Override
    protected boolean initData() {
        Object object = getIntent().getSerializableExtra("scores");
        // The owner is read before the scores check and is null when the extra is absent.
        RatingOwner ratingOwner = (RatingOwner) getIntent().getSerializableExtra("owner");
        // A missing or non-ArrayList scores extra returns false, so no adapter or query is built.
        if (object != null && object instanceof ArrayList) {
            // Java cannot check the element type of this cast, so the list is taken as holding
            // RatingScore items.
            @SuppressWarnings("unchecked") ArrayList<RatingScore> scores = (ArrayList<RatingScore>) object;
            // without an explicit owner, show the logged-in account's ratings
            if (ratingOwner == null) {
                ServerAccountProfile ratingOwner1 = AppInstances.getAccountProfile();
                adapter = new RatingDetailTeacherAdapter(this, scores, ratingOwner1);
                queryModel = new RatingQueryModel(ratingOwner1.getUserId());
                // The header count comes from the same profile whose user id keys the query.
                adapter.setCount(ratingOwner1.getCount());
            } else {
                adapter = new RatingDetailTeacherAdapter(this, scores, ratingOwner);
                queryModel = new RatingQueryModel(ratingOwner.getUserId());
                adapter.setCount(ratingOwner.getCount());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initViews() {
        ListView lv = (ListView) listView.getRefreshableView();
        // The header is added before the query and presenter are bound to the list.
        lv.addHeaderView(adapter.getHeaderView());

        RatingListPresenter presenter = new RatingListPresenter(this, queryModel);
        listView.setLoadMoreOnLastItemVisible(true);
        listView.initView();
        listView.bindQuery(queryModel, presenter);
        // Triggers the first page load for the chosen owner's user id.
        queryModel.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
