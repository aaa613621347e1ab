/*
 * Message tab screen that lists conversations from the shared ConversationManager. initViews uses
 * the manager stored by initData, so the base activity must call initData first. A header row
 * carries the search entry and, in the junior app, an advertising slot. The empty-state tip
 * follows the manager's item count through onListUpdate. Pull-to-refresh only offers to clear
 * unread counts. onDestroy removes the list and push listeners that registerListeners added.
 */
package cn.obvalia.talk.module.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.refresh.RefreshableView;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.message.group.GroupDiscoverActivity;

import com.obvalia.talk.baseui.advertise.OperationView;
import com.obvalia.talk.baseui.advertise.model.Advertisement;
import com.obvalia.talk.baseui.advertise.loader.AdvertiseLoader;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Event;

import core.base.course.select.callback.CourseSelectCallback;
import core.im.chat.message.ConversationAction;
import core.im.chat.message.ConversationManager;
import core.im.chat.message.EventMessage;
import core.im.chat.message.EventType;
import core.im.chat.message.MessageType;
import core.talk.main.IdRes;
import core.talk.main.LayoutRes;
import core.talk.main.StringRes;
import core.talk.main.stat.event.EventTracker;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.jetbrains.annotations.NotNull;

public class MessageActivity extends cn.obvalia.talk.module.base.BaseActivity
        implements RefreshableView.OnRefreshListener,
        ConversationManager.OnListUpdateListener, CourseSelectCallback, com.obvalia.utils.event.EventListener {

    private QueryListView messageList;
    private ConversationManager conversationManager;
    private MessageAdapter adapter;
    private TextView newGrowUpText;

    /**
     * Custom top bar, shown only in the junior app in place of the base activity's nav bar.
     */
    private ConstraintLayout navBar;
    private ImageView searchIcon;
    private ImageView groupIcon;

    /**
     * Called once from initViews and again on every list update. A count of zero shows the tip and
     * marks the list empty; any other count hides the tip.
     */
    private void refreshEmptyState() {
        if (conversationManager.itemCount() == 0) {
            findViewById(IdRes.ll_no_message_tip).setVisibility(View.VISIBLE);
            messageList.markEmpty();
        } else {
            findViewById(IdRes.ll_no_message_tip).setVisibility(View.GONE);
            messageList.markNotEmpty();
        }
    }

    /**
     * Inflated with no parent because the view is attached as a ListView header. Clicking it
     * tracks and launches the same search as the junior bar's search icon.
     */
    private View createHeaderView() {
        View titleView = LayoutInflater.from(this).inflate(LayoutRes.view_search_title, null);
        ((TextView) titleView.findViewById(IdRes.searchViewTitle)).setText(StringRes.message_search_contacts);
        newGrowUpText = titleView.findViewById(IdRes.text_new_grow_up);
        titleView.setOnClickListener((view) -> {
            EventTracker.trackEvent(this, "message_tab", "点击搜索");
            SearchUserInfoActivity.launch(this);
        });

        View groupSearchView = titleView.findViewById(IdRes.view_group_search);
        // LinearLayout params are used because the group-search row sits in a LinearLayout. Its
        // height is 48dp converted to pixels.
        groupSearchView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AndroidVersion.dp2px(48, this)));
        OperationView operationView = titleView.findViewById(IdRes.ov_operation);
        operationView.setOnClick(() -> {
            EventTracker.trackEvent(this, "message_tab", "消息页面点击星币商城数据（消息页点击运营位)");
        });
        // In the junior app the group-search row is hidden and advertising slot 1 is requested.
        // The operation view's visibility is decided only when the request calls back.
        if (BaseApp.isJuniorApp()) {
            groupSearchView.setVisibility(View.GONE);
            AdvertiseLoader.loadAdvertise(1, new AdvertiseLoader.Callback() {
                @Override
                public void onError(String errMsg) {
                    operationView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(@NotNull ArrayList<Advertisement> list) {
                    // The callback can arrive after the screen is gone, so it returns without
                    // touching views.
                    if (MessageActivity.this.isDestroy()) {
                        return;
                    }
                    if (list.isEmpty()) {
                        operationView.setVisibility(View.GONE);
                    } else {
                        operationView.setVisibility(View.VISIBLE);
                        operationView.setAdvertise(list.get(0));
                    }
                }
            });
        }

        return titleView;
    }

    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // The spinner is stopped straight away through post, so it runs after the current
        // callback. The gesture itself only opens a confirm dialog.
        messageList.post(() -> messageList.onRefreshComplete());
        AlertDialogUtil alertDialogUtil =
                AlertDialogUtil.showConfirmDialog(getString(StringRes.message_refresh_unread_count),
                        this, (clickConfirm) -> {
                            if (clickConfirm) {
                                // Unread counts are cleared only when the user confirms;
                                // cancelling changes nothing.
                                conversationManager.clearUnreadCount();
                            }
                        });
        alertDialogUtil.setPositiveText(getString(StringRes.ok));
    }

    @Override
    public boolean filter(EventMessage item) {
        // Accepts only followed-podcast events; every other item type is rejected.
        return item.getType() == EventType.kFollowedPodcastMessage;
    }

    @Override
    public void onLoadMore(RefreshableView view) {

    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_message;
    }

    @Override
    protected void getViews() {
        messageList = findViewById(IdRes.qvMessages);
        navBar = findViewById(IdRes.cl_nav_bar);
        searchIcon = findViewById(IdRes.img_search);
        groupIcon = findViewById(IdRes.img_group);
    }

    @Override
    protected boolean initData() {
        conversationManager = AppInstances.getConversationManager();
        return true;
    }

    @Override
    protected void initViews() {
        // Junior app: the base nav bar is hidden and the custom bar with its own back button is
        // shown. On notched devices the bar grows by the status bar height and is padded down by
        // the same amount. For example, 48dp at density 2 is 96px, and with a 50px status bar the
        // bar becomes 146px with 50px top padding.
        if (BaseApp.isJuniorApp()) {
            if (getMNavBar() != null) {
                getMNavBar().setVisibility(View.GONE);
            }
            navBar.setVisibility(View.VISIBLE);
            findViewById(IdRes.img_back).setOnClickListener(view -> onBackPressed());
            if (FeatureFlags.DeviceInfo.hasNotch()) {
                int statusHeight = AndroidVersion.getStatusBarHeight(getActivity());
                ViewGroup.LayoutParams params = navBar.getLayoutParams();
                if (params != null) {
                    params.height = AutoSizeUtils.dp2px(getActivity(), 48) + statusHeight;
                    navBar.setPadding(0, statusHeight, 0, 0);
                }
            }
        } else {
            // In the other apps the base nav bar is used, and for customers its right text is
            // blanked.
            if (getMNavBar() != null) {
                getMNavBar().setVisibility(View.VISIBLE);
                if (BaseApp.isCustomer()) {
                    getMNavBar().setRightText("");
                }
            }
            navBar.setVisibility(View.GONE);
        }
        adapter = new MessageAdapter(this, conversationManager);
        ((ListView) messageList.getRefreshableView()).addHeaderView(createHeaderView());
        adapter.setClickEvent("message_tab", "点击【播客评论】");
        ((ListView) messageList.getRefreshableView()).setAdapter(adapter);

        searchIcon.setOnClickListener((view) -> {
            EventTracker.trackEvent(this, "message_tab", "点击搜索");
            SearchUserInfoActivity.launch(this);
        });
        // The group icon reuses the nav bar's right-click handler, which opens group discovery.
        groupIcon.setOnClickListener(view -> onNavBarRightViewClick());
        // Sets the initial empty state before any list update arrives.
        refreshEmptyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is non-null only if initViews ran, so the list listener and adapter are
        // released only in that case.
        if (adapter != null) {
            conversationManager.unregisterOnListUpdateListener(this);
            adapter.release();
        }
        // Matches the push registration in registerListeners.
        AppInstances.getConversationManager().unregisterPushListener(MessageType.kDependablePushMessage, this);
    }

    @Override
    public void onEventMainThread(@NotNull Event msg) {
        super.onEventMainThread(msg);
        // Only the set-top action is tracked; the application context is used for it.
        if (msg.getAction() == ConversationAction.kSetTop) {
            EventTracker.trackEvent(BaseApp.getApplication(), "message_tab", "置顶成功");
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.trackEvent(this, "message_tab", "点击搜索群");
        GroupDiscoverActivity.Companion.launch(this);
    }

    @Override
    protected void registerListeners() {
        // Subscribes this screen to kDependablePushMessage pushes; onDestroy removes the
        // subscription.
        AppInstances.getConversationManager().registerPushListener(MessageType.kDependablePushMessage, this);
        messageList.setOnRefreshListener(this);
        conversationManager.registerOnListUpdateListener(this);
    }

    @Override
    public void onListUpdate() {
        // Only the empty state is recomputed here.
        refreshEmptyState();
    }

}
