/*
 * Shows the signed-in teacher's own badges in a grid, fetched from the network when the activity
 * is created. There is no summary header and no achieved-count total, only 1-pixel spacer views
 * around the grid. Every badge tap opens the detail dialog for the teacher profile, and the
 * analytics event depends on whether the badge was earned.
 */
package cn.obvalia.talk.ui.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.net.HttpTask;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.core.AppContext;
import cn.obvalia.talk.core.profile.TeacherProfile;
import cn.obvalia.talk.core.badge.BadgeData;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.BadgeDetailDialog;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.api.BadgeApi;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;

public class TeacherMyBadgeListActivity extends BaseActivity implements BadgeAdapter.OnBadgeClickListener {
    private TeacherProfile teacher;
    private GridViewWithHeaderAndFooter gridView;
    private BadgeAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, TeacherMyBadgeListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // Uses a separate layout from the student screen but looks up the same gvBadges grid id.
        return AppResources.Layout.activity_badge_list_teacher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch is skipped if the base setup already finished the activity, for example when
        // no teacher profile exists.
        if (!isFinishing()) {
            DialogUtil.showWaitingDialog(this);
            BadgeApi.loadBadges(this, AppContext.getInstance().getCurrentUser(), new HttpTask.OnTaskFinishListener() {
                @Override
                public void onTaskFinish(HttpTask httpTask) {
                    DialogUtil.dismissWaitingDialog(TeacherMyBadgeListActivity.this);
                    if (httpTask.result.success) {
                        if (httpTask.result.json.has("ent")) {
                            // Badges are read from "ent"."badges". Unlike the student screen, the
                            // counts are not summed.
                            JSONArray jsonArray = httpTask.result.json.optJSONObject("ent").optJSONArray("badges");
                            if (jsonArray != null) {
                                ArrayList<BadgeData> badgeDatas = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    badgeDatas.add(new BadgeData().parse(jsonArray.optJSONObject(i)));
                                }
                                // The adapter exists only after initViews. The check keeps a
                                // callback that arrives earlier from failing.
                                if (adapter != null) {
                                    adapter.setBadges(badgeDatas);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(httpTask.result.errorMessage());
                    }
                }
            });
        }
    }

    @Override
    protected boolean initData() {
        teacher = AppContext.getTeacherProfile();
        // A missing teacher profile makes setup fail in the base class.
        return teacher != null;
    }

    @Override
    protected void getViews() {
        gridView = findViewById(AppResources.Id.gvBadges);
    }

    @Override
    protected void initViews() {
        addHeaderAndFooter();
        // Starts empty until the network callback in onCreate calls setBadges.
        adapter = new BadgeAdapter(this, null);
        adapter.setOnBadgeClickListener(this);
        gridView.setAdapter(adapter);
    }

    /**
     * The 1-pixel header and footer act as spacers and must be added before setAdapter.
     */
    private void addHeaderAndFooter() {
        TextView header = new TextView(this);
        TextView footer = new TextView(this);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        gridView.addHeaderView(header);
        gridView.addFooterView(footer);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail dialog and leaves the activity only when none was
        // showing.
        if (!BadgeDetailDialog.hideIfShowing(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBadgeClick(BadgeData badgeData) {
        // The dialog opens for every badge whatever its count. The count only picks the analytics
        // label below.
        BadgeDetailDialog dialog = BadgeDetailDialog.showBadgeDetail(TeacherMyBadgeListActivity.this);
        if (dialog != null) {
            dialog.setBadge(badgeData).setUser(teacher);
        }
        // A count of exactly zero is tracked as not obtained. Any other value, including a
        // negative one, is tracked as obtained.
        if (badgeData.getCount() == 0) {
            EventTracker.trackEvent(TeacherMyBadgeListActivity.this, "My_Milestone", "未获得徽章点击");
        } else {
            EventTracker.trackEvent(TeacherMyBadgeListActivity.this, "My_Milestone", "已获得徽章点击");
        }
    }
}
