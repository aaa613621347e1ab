/*
 * Shows the result of a group-buy purchase and offers share channels for the group. Course and
 * group info arrive as serializable extras, and initData refuses to continue if either is missing.
 * A group with no places left gets the completion text. Otherwise a self-reposting runnable
 * rewrites the remaining time every 500 ms until onDestroy removes it. initViews configures the
 * ShareDialog through CourseShareHelper. Each share button then calls it with a fixed channel
 * number, and the nav bar's right view opens the group-buy rules page.
 */
package cn.obvalia.talk.module.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.GroupBuyInfo;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.utils.share.CourseShareHelper;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.TimeUtil;

import core.app.talk.R;
import core.app.talk.util.stat.EventTracker;

import lib.common.kit.config.url.WebUrlType;
import lib.common.kit.config.share.ShareDialog;

public class CourseGroupBuyShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView countView;
    private TextView timeView;
    private TextView tipView;
    private TextView rendaVelView;

    private GroupBuyInfo groupBuyInfo;
    private CourseModel course;
    private ShareDialog shareHelper;

    /**
     * The first run is posted on timeView, and later runs are reposted on countView. Removing
     * pending callbacks before postDelayed keeps at most one copy queued there.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            timeView.setText(getString(R.string.course_group_invite_time, formatRemainingTime()));
            countView.removeCallbacks(countdownRunnable);
            countView.postDelayed(countdownRunnable, 500);
        }
    };

    /**
     * Formats the time to or since getEndTime, which is in seconds and is scaled to milliseconds.
     * A day count comes first (plural unit above 1, singular unit for exactly 1, nothing for 0),
     * then hh:mm:ss within the day. Example: days 1 and a remainder of 3725 s give "
     * 1"+day_unit+"01:02:05". The hours field is omitted under an hour, so 125 s gives "02:05".
     */
    private String formatRemainingTime() {
        long now = System.currentTimeMillis();
        int days = TimeUtil.daysBetween(groupBuyInfo.getEndTime() * 1000L,
                now);
        String content = "";
        if (days > 1) {
            content += " " + days + getString(R.string.days_unit);
        } else if (days > 0) {
            content += " " + days + getString(R.string.day_unit);
        }

        // abs keeps the value positive after the end time has passed. Taking the result modulo
        // 86400000 ms drops whole days, and dividing by 1000 converts to seconds.
        long seconds = Math.abs(groupBuyInfo.getEndTime() * 1000L - now) % 86400000 / 1000;
        if (seconds >= 3600) {
            long hour = seconds / 3600;
            if (hour > 9) {
                content += hour + ":";
            } else {
                content += "0" + hour + ":";
            }
        }
        // Minutes always print, as "00:" when under 60 s. Single-digit fields are padded with a
        // leading zero.
        seconds %= 3600;
        if (seconds >= 60) {
            long minute = seconds / 60;
            if (minute > 9) {
                content += minute + ":";
            } else {
                content += "0" + minute + ":";
            }
        } else {
            content += "00:";
        }
        seconds %= 60;
        if (seconds > 9) {
            content += seconds;
        } else {
            content += "0" + seconds;
        }
        return content;
    }

    /**
     * Logs the page-entry event before launching. rspCode is used as the request code for
     * startActivityForResult.
     */
    public static void open(Activity activity, CourseModel course, GroupBuyInfo groupBuyInfo, int rspCode) {
        EventTracker.onEvent(activity, "Group_Invite", "页面进入");
        Intent intent = new Intent(activity, CourseGroupBuyShareActivity.class);
        intent.putExtra("group_buy_info", groupBuyInfo);
        intent.putExtra("course", course);
        activity.startActivityForResult(intent, rspCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_course_group_buy;
    }

    @Override
    protected void getViews() {
        titleView = findViewById(R.id.tvTitle);
        tipView = findViewById(R.id.tvTip);
        countView = findViewById(R.id.tvCount);
        timeView = findViewById(R.id.tvTime);
        rendaVelView = findViewById(R.id.tvShareRendaVel);
    }

    @Override
    protected boolean initData() {
        // Returns false if either serializable extra is missing, so later code can use course and
        // groupBuyInfo without null checks.
        course = (CourseModel) getIntent().getSerializableExtra("course");
        if (course == null) {
            return false;
        }
        groupBuyInfo = (GroupBuyInfo) getIntent().getSerializableExtra("group_buy_info");
        if (groupBuyInfo == null) {
            return false;
        }
        // Created here so that initViews can configure it and onClick can share through it.
        shareHelper = new ShareDialog(this);
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.course_group_title));
        getMNavBar().setRightTextColor(getResources().getColor(R.color.text_color_clickable));
        // A left count of 0 means the group is full: the time and count views are hidden and no
        // countdown starts.
        if (groupBuyInfo.getLeftCount() == 0) {
            titleView.setText(getString(R.string.course_group_success));
            tipView.setText(getString(R.string.course_group_success_tip));
            timeView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.course_group_buy_success));
            tipView.setText(getString(R.string.course_group_invite_tip));
            timeView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(getString(R.string.course_group_invite_left, groupBuyInfo.getLeftCount()));
            // Runs the first countdown tick as soon as the view's queue gets to it.
            timeView.post(countdownRunnable);
        }

        // INVISIBLE hides the copy-link entry but keeps its space in the layout.
        findViewById(R.id.tvShareCopyLink).setVisibility(View.INVISIBLE);
        CourseShareHelper.setupGroupBuyShare(shareHelper, "", course,
                groupBuyInfo == null ? 0L : groupBuyInfo.getGroupId());
        // Puts the app's round share logo above the text of that share option.
        rendaVelView.setCompoundDrawablesWithIntrinsicBounds(0, BaseApp.getInstance().appShareLogoRoundResId(), 0, 0);
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int resId = v.getId();
        // This event is logged for every click, even one that matches no share view.
        EventTracker.onEvent(this, "Group_Invite", "点击所有分享渠道");

        // Each share view maps to one fixed channel number passed to ShareDialog.share. An
        // unmatched id shares nothing.
        if (R.id.tvShareRendaVel == resId) {
            shareHelper.share(7);
        } else if (R.id.tvShareWeChatCircle == resId) {
            shareHelper.share(2);
        } else if (R.id.tvShareWeChatFriend == resId) {
            shareHelper.share(1);
        } else if (R.id.tvShareSina == resId) {
            shareHelper.share(3);
        } else if (R.id.tvShareQQZone == resId) {
            shareHelper.share(4);
        } else if (R.id.tvShareQQFriend == resId) {
            shareHelper.share(5);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.onEvent(this, "Group_Invite", "团购规则点击");
        WebViewActivity.open(this, WebUrlType.kGroupBuyRule.value());
    }

    @Override
    protected void onDestroy() {
        // Both views are cleared because the runnable may be queued on either one: the first post
        // goes to timeView and every repost to countView.
        if (timeView != null) {
            timeView.removeCallbacks(countdownRunnable);
        }
        if (countView != null) {
            countView.removeCallbacks(countdownRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void registerListeners() {
        // All six share views route to onClick.
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);
        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
    }
}
