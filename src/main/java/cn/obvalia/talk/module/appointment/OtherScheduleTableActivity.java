/*
 * Hosts a single ScheduleFragment for booking with the servicer named in a ScheduleOption, which
 * arrives as a serializable extra. Both start and initData reject an option that has no servicer.
 * initViews adjusts the navigation bar in the junior app and shows the option's notice if it has
 * one. It then installs a one-page pager whose fragment is created on the first request and kept.
 * A refund-lesson event closes the page.
 */
package cn.obvalia.talk.module.appointment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.module.appointment.fragment.ScheduleFragment;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.event.CourseEvent;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.event.EventListener;

import core.talk.app.R;
import core.talk.app.util.analytics.EventTracker;

public class OtherScheduleTableActivity extends BaseActivity implements EventListener {
    private ViewPagerFixed viewPager;
    private q pagerAdapter;
    private NavigationBarNew navBar;
    private ScheduleFragment scheduleFragment;
    private ScheduleOption option;

    /**
     * When the option has no servicer, this returns without logging or navigating.
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above any instance of this page already in the
     * task.
     */
    public static void start(Context context, @NonNull ScheduleOption option) {
        if (option.servicer == null) {
            return;
        }

        EventTracker.onEvent(context, "reserve_teacher", "页面进入");
        Intent intent = new Intent(context, OtherScheduleTableActivity.class);
        intent.putExtra("option", option);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_schedule_table;
    }

    @Override
    protected void getViews() {
        viewPager = findViewById(R.id.viewPager);
        navBar = findViewById(R.id.cl_nav_bar);
    }

    @Override
    protected boolean initData() {
        // Repeats the servicer check from start, so an option without a servicer makes this return
        // false.
        option = (ScheduleOption) getIntent().getSerializableExtra("option");
        return option != null && option.servicer != null;
    }

    @Override
    protected void initViews() {
        // In the junior app the base navigation bar is hidden and this layout's own bar is shown.
        // The pager is anchored below that bar; the cast assumes the pager's parent is a
        // RelativeLayout.
        if (BaseApp.isJuniorApp()) {
            if (getMNavBar() != null) {
                getMNavBar().setVisibility(View.GONE);
            }
            navBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.cl_nav_bar);
            }
        }

        if (!TextUtils.isEmpty(option.notice)) {
            // The notice dialog cannot be cancelled and is given no listener, so confirming it
            // only acknowledges the notice.
            AlertDialogUtil dlg = AlertDialogUtil.show(option.notice,
                    this, null);
            dlg.setCancelable(false);
            dlg.setConfirmText(getString(R.string.dialog_button_i_see));
            dlg.setConfirmColor(R.color.main_green);
        }

        // d returns 1, and t returns one fragment that it builds on the first call from the
        // option's course, kid and servicer fields. Later calls return that same cached instance.
        pagerAdapter = new q(getSupportFragmentManager()) {

            @Override
            public int d() {
                return 1;
            }

            @Override
            public Fragment t(int i) {
                if (scheduleFragment == null) {
                    scheduleFragment =  ScheduleFragment.Companion.newInstance(option.courseId,
                            option.kid, option.courseType, option.courseName, option.servicer);
                }

                return scheduleFragment;
            }
        };

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == CourseEvent.kEventRefundLesson) {
            finish();
        } else {
            // Any event other than a lesson refund goes to the base class handling.
            super.onEventMainThread(event);
        }
    }
}
