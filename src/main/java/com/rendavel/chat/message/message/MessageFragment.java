package com.rendavel.chat.message.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView;
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.callbacks.IChatIdentifier;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.FragmentMessageBinding;
import com.rendavel.chat.group.GroupDiscoverActivity;
import com.rendavel.chat.search.SearchUserInfoActivity;
import com.obvalia.baselogic.arse.InterStudentHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.Util;
import com.obvalia.utils.dialog.SDAlertDlg;

import org.jetbrains.annotations.NotNull;

@Route(path = "/message/fragment/list", name = "老师端消息页面")
public class MessageFragment extends BaseFragment<FragmentMessageBinding>
        implements BaseRefreshRecyclerView.OnRefreshListener<LinearRecycleView>,
        ChatManager.MessageHandler, BaseList.OnListUpdateListener {

    private TextView emptyView;

    private ChatManager chatManager;
    private ChatInfoAdapter chatInfoAdapter;

    public MessageFragment() {
    }

    private void onRightTextClick(View view) {
        onNavBarRightViewClick();
    }

    private void finishPullDownRefresh() {
        dataBindingView.c.onRefreshComplete();
    }

    private void resetUnreadCount(boolean reset) {
        if (reset) {
            chatManager.resetAllUnreadMessageCount();
        }
    }

    private void finishPullUpRefresh() {
        dataBindingView.c.onRefreshComplete();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.E;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.b;
    }

    @Override
    protected boolean initData() {
        chatManager = ChatManager.instance();
        if (InterStudentHelper.INSTANCE.isInterStudent()) {
            ChatInfo chatInfo = chatManager.findChatInfo(new RendaVelTeamIdentifier());
            if (chatInfo != null) {
                chatManager.deleteChatInfo(chatInfo);
            }
        }
        return true;
    }

    @Override
    protected void initViews() {
        if (BaseApp.isJuniorVariantApp()) {
            UMAnalyticsHelper.reportTrack(getMActivity(), false, 1, Util.buildParams("refer_url", "unknown",
                    "client_ts", 0),
                    "1.2_A512447_page.2_Default_area.2_A512448_ele");
            dataBindingView.b.setRightImageResource(R.drawable.A, getString(R.string.navbar_search));
            dataBindingView.b.setRightText("");
        } else {
            dataBindingView.b.setRightImageResource(0);
            dataBindingView.b.setRightText(getString(R.string.v));
        }
        dataBindingView.b.setBackViewClickListener(this::onBackClick);
        chatInfoAdapter = new ChatInfoAdapter(getMActivity(), chatManager);
        dataBindingView.c.getRefreshableView().addHeaderView(createHeaderView());
        dataBindingView.c.getRefreshableView().setAdapter(chatInfoAdapter);
        dataBindingView.b.setOnRightTextClick(this::onRightTextClick);
        dataBindingView.b.setOnRightImageClick(this::onRightTextClick);
        updateEmptyView();
        registerListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatInfoAdapter != null) {
            chatManager.unregisterOnListUpdateListener(this);
            chatInfoAdapter.releaseListener();
        }
        ChatManager.instance().unregisterMessageHandler(ChatType.kDependablePushMessage, this);
    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        if (event.getType() == ChatEventType.kSetTop) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "message_tab", "置顶成功");
        }
    }

    private void registerListeners() {
        ChatManager.instance().registerMessageHandler(
                ChatType.kDependablePushMessage, this);
        dataBindingView.c.setOnRefreshListener(this);
        chatManager.registerOnListUpdateListener(this);
    }

    private void updateEmptyView() {
        if (chatManager.itemCount() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            dataBindingView.c.disablePullDownRefresh();
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            dataBindingView.c.enablePullDownRefresh();
        }
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(getMActivity())
                .inflate(R.layout.I, null);
        TextView titleView = view.findViewById(R.id.n1);
        titleView.setText(R.string.s0);
        emptyView = view.findViewById(R.id.s1);
        View searchBar = view.findViewById(R.id.h3);
        searchBar.setLayoutParams(new LinearLayout
                .LayoutParams(-1,
                AndroidPlatformUtil
                        .dpToPx(48.0f, getMActivity())));
        searchBar.setOnClickListener(this::onSearchClick);
        return view;
    }

    private void onSearchClick(View view) {
        UMAnalyticsHelper.onEvent(getMActivity(), "message_tab", "点击搜索");
        if (getMActivity() != null) {
            SearchUserInfoActivity.open(getMActivity());
        }
    }

    private void onNavBarRightViewClick() {

        if (BaseApp.isJuniorVariantApp()) {
            UMAnalyticsHelper.onEvent(getMActivity(), "message_tab", "点击搜索");
            if (getMActivity() != null) {
                SearchUserInfoActivity.open(getMActivity());
            }
        } else if (getMActivity() != null) {
            GroupDiscoverActivity.Companion.open(getMActivity());
        }
    }

    private void onBackClick(View view) {
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onListUpdate() {
        updateEmptyView();
    }

    @Override
    public boolean onMessage(ChatMessage msg) {
        return msg != null
                && msg.type() == ChatMessageType.kFollowedPodcastMessage;
    }

    @Override
    public void onPullDownToRefresh(BaseRefreshRecyclerView refreshView) {
        dataBindingView.c.post(this::finishPullDownRefresh);
        SDAlertDlg.show(getString(R.string.r0), getMActivity(),
                this::resetUnreadCount)
                .setConfirmText(getString(R.string.y0));
    }

    @Override
    public void onPullUpToRefresh(BaseRefreshRecyclerView refreshView) {
        dataBindingView.c.post(this::finishPullUpRefresh);
    }

    private static final class RendaVelTeamIdentifier implements IChatIdentifier {

        @Override
        public long chatId() {
            return 1;
        }

        @Override
        public ChatType chatType() {
            return ChatType.kSingleChat;
        }
    }

    private long startTimeMillis;

    @Override
    public void onStart() {
        super.onStart();
        if (BaseApp.isJuniorVariantApp()) {
            startTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BaseApp.isJuniorVariantApp()) {
            startTimeMillis = System.currentTimeMillis() - startTimeMillis;
            UMAnalyticsHelper.reportTrack(getMActivity(), false, 7, Util.buildParams("refer_url", "unknown",
                    "client_ts", startTimeMillis),
                    "1.2_A512447_page.2_Default_area.2_A608750_ele");
        }
    }
}
