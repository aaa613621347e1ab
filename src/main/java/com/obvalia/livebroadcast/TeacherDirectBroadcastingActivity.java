/*
 * Shows the live-broadcast list of the user whose id arrives in the "uid" extra, and lets that
 * user start creating a new broadcast. initData builds a list model for the list endpoint,
 * filtered by that id, and subscribes this activity to its updates. initViews binds the model and
 * an adapter to the query list view and adds a clickable prompt. Every resume and every deletion
 * event refreshes the list. onListUpdate then switches between the list and the prompt. The right
 * nav button is shown only on the user's own list, and it leads into the create flow.
 */
package com.obvalia.livebroadcast;

import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.livebroadcast.model.LiveCastEvent;
import com.obvalia.livebroadcast.model.LiveCastListModel;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.common.PromptUtil;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.event.EventListener;

import app.common.account.AccountManagerProvider;
import app.common.json.JsonResult;
import app.common.ui.base.activity.BaseActivity;
import app.common.ui.base.web.WebRouter;
import app.common.ui.base.web.WebUrlType;
import app.common.ui.base.presenter.BroadcastingPresenter;

import core.base.data.list.listener.CourseSelectCallback;

import java.util.ArrayList;

@Route(path = "/livecast/directbroadcasting/teacher", name = "老师的直播列表")
public class TeacherDirectBroadcastingActivity extends
        BaseActivity<BroadcastingPresenter, ViewDataBinding>
        implements CourseSelectCallback, EventListener {

    /**
     * Id whose broadcasts are listed. It is 0 when the extra is absent. initViews compares it with
     * the signed-in account to decide which nav bar controls to show.
     */
    private long teacherId;

    private QueryListView broadcastListView;
    private LiveCastListModel broadcastListModel;
    private TextView promptView;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.livecast_activity_my_direct_broadcasting;
    }

    @Override
    protected boolean initData() {
        teacherId = getIntent().getLongExtra("uid", 0);
        broadcastListModel = new LiveCastListModel("/ugc/livecast/get/list");
        broadcastListModel.setUserId(teacherId);
        // Makes onListUpdate fire when the model's data changes. onDestroy removes this
        // registration, so the model does not keep calling a destroyed activity.
        broadcastListModel.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void getViews() {
        broadcastListView = (QueryListView) findViewById(IdRes.qvDirectBroadcasting);
        promptView = (TextView) findViewById(IdRes.tvPrompt);
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            // Only the owner of the list gets the add button, whose click is handled in
            // onNavBarRightViewClick. Other viewers see a text label on the left instead.
            if (teacherId == AccountManagerProvider.getAccount().getUserId()) {
                getMNavBar().setRightImageResource(DrawableIds.livecast_group_add);
            } else {
                getMNavBar().setLeftText(getString(LiveStrings.direct_broadcasting_all));
            }
        }

        String prompt = getString(LiveStrings.create_direct_broadcasting_prompt);
        //获取可点击的颜色
        SpannableString promptSpan = SpanStyler.createClickableSpan(0, prompt.length(),
                prompt,
                getResources().getColor(ColorIds.text_color_clickable), false,
                view -> WebRouter.UrlOpener.open(this, WebUrlType.kCreateLivePrompt.value(),
                        new JsonResult()));

        // The newline puts the clickable prompt on its own line below the text the view already
        // holds.
        promptView.append("\n");
        promptView.append(promptSpan);

        ((ListView) broadcastListView.getRefreshableView()).addHeaderView(
                PromptUtil.createHeaderView(this, promptSpan)
        );

        TeacherBroadcastListAdapter adapter = new TeacherBroadcastListAdapter(this,
                broadcastListModel);
        // The tracking labels on the adapter depend on whether the screen was opened from a
        // profile, so list clicks are counted under a different source.
        if (getIntent().getBooleanExtra("start_from_profile", false)) {
            adapter.setClickEvent("teacher_profile", "点击直播");
        } else {
            adapter.setClickEvent("tab_my_live_cast", "点击直播列表");
        }
        broadcastListView.setLoaderAdapter(broadcastListModel,
                adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastListModel.unregisterOnListUpdateListener(this);
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        // Only deletion events force a refresh. All other events are left to the base class
        // handling above.
        if (eventMessage.getEventType() == LiveCastEvent.EventType.kDirectBroadcastingDelete) {
            broadcastListView.refresh();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // With no server profile there is nothing to check permissions against, so the button does
        // nothing.
        if (null == ServerAccountProfile.getInstance()) {
            return;
        }

        // Users who cannot run lesson lives skip the choice and go straight to creating an
        // ordinary (non-series) broadcast.
        if (!ServerAccountProfile.getInstance().canLessonLive()) {
            DirectBroadcastingCreateActivity.start(this, false);
            return;
        }

        String normal_live = getString(LiveStrings.ordinary_live);
        String series_live = getString(LiveStrings.series_live);

        ArrayList<String> actions = new ArrayList<>();
        actions.add(normal_live);
        actions.add(series_live);

        XCActionSheet.show(this,
                actions,
                action -> {
                    // The sheet reports the chosen label, so it is matched against the same
                    // strings that built the action list.
                    if (action.equals(normal_live)) {
                        DirectBroadcastingCreateActivity.start(this, false);
                    } else if (action.equals(series_live)) {
                        DirectBroadcastingCreateActivity.start(this, true);
                    }
                }).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in other screens show up in the
        // list.
        broadcastListView.refresh();
    }

    @Override
    public void onListUpdate() {
        // An empty list hides the list and shows the create prompt in its place. For example, 0
        // items makes the prompt visible and the list gone.
        if (broadcastListModel.itemCount() > 0) {
            promptView.setVisibility(View.GONE);
            broadcastListView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.VISIBLE);
            broadcastListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {

    }
}
