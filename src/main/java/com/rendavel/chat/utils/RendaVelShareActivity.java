/*
 * Sends a RendaVelShareContent taken from the intent to one or more of the user's single and group
 * chats. initData reads the content and the transmit flag and builds the adapter over those chats.
 * initViews attaches the adapter and captures the nav bar's SearchBar, and registerListeners then
 * needs both to wire search and the adapter's selection callback. The transmit flag decides
 * whether a send forwards the content as text or picture or posts a share message; it defaults to
 * true when the extra is absent.
 */
package com.rendavel.chat.utils;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.chat.R;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.SearchBar;

import java.util.ArrayList;

/**
 * Picks chats to receive the RendaVelShareContent. A row tap sends to that chat at once. The right
 * nav button switches to multi-select, then sends to all checked chats.
 */
@Route(path = "/message/activity/rendavel/share")
public class RendaVelShareActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> {
    /**
     * Filled by name from the route; initData also reads the same extras directly, overwriting
     * these fields.
     */
    @Autowired(name = "object")
    RendaVelShareContent mContent;
    @Autowired(name = "transmit")
    boolean bIsTransmit;
    private ListView listView;
    private RendaVelShareChatInfoAdapter adapter;
    private SearchBar searchBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.O0);
    }

    @Override
    protected boolean initData() {
        mContent = (RendaVelShareContent) getIntent().getSerializableExtra("object");
        bIsTransmit = getIntent().getBooleanExtra("transmit", true);

        // Without content there is nothing to send, so initData returns false before any adapter
        // is built.
        if (mContent == null) {
            return false;
        }

        ArrayList showItems = new ArrayList();
        for (int i = 0; i < ChatManager.instance().itemCount(); i++) {
            ChatInfo chatInfo = ChatManager.instance().itemAt(i);
            if (chatInfo.chatType() == ChatType.kGroupChat || chatInfo.chatType() == ChatType.kSingleChat) {
                showItems.add(chatInfo);
            }
        }

        adapter = new RendaVelShareChatInfoAdapter(this, showItems);
        // Starts in single-tap mode, where tapping a row acts right away.
        adapter.setSelectable(false);

        return true;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView.setAdapter(adapter);
    }

    /**
     * The right button cycles three states. From single-tap it enters multi-select. In
     * multi-select with nothing checked it goes back to single-tap. With checked chats it sends to
     * them, through share messages when not transmitting and through direct text or picture sends
     * otherwise.
     */
    @Override
    protected void onNavBarRightViewClick() {
        if (adapter == null) {
            return;
        }

        if (!adapter.isSelectable()) {
            adapter.setSelectable(true);
            searchBar.setRightText(getString(R.string.P0));
            return;
        }

        if (adapter.getSelectedItems().isEmpty()) {
            adapter.setSelectable(false);
            searchBar.setRightText(getString(R.string.w0));
            return;
        }

        if (!bIsTransmit) {
            shareToChats();
            return;
        }

        sendToChats(adapter.getSelectedItems());
    }

    @Override
    protected void registerListeners() {
        searchBar.setHint(getString(R.string.K0));
        searchBar.setSearchEnabled(true);
        searchBar.setRightText(getString(R.string.w0));
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter by chat name.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter calls this after every check change, passing the full selected list and the
        // current mode.
        adapter.setOnItemClickListener(this::onSelectionChanged);
    }

    private void onSelectionChanged(ArrayList items, boolean isSelectable) {
        // In multi-select, the right button text only reports the count; with two checked chats,
        // R.string.M0 is formatted with 2.
        if (isSelectable) {
            if (items.isEmpty()) {
                searchBar.setRightText(getString(R.string.P0));
            } else {
                searchBar.setRightText(getString(R.string.M0, items.size()));
            }
            return;
        }

        // In single-tap mode a row tap checks that row, so items holds that chat first. A
        // non-transmit share opens that chat's screen with the content passed as share_content,
        // and the picker closes either way.
        if (!bIsTransmit) {
            if (items.size() > 0) {
                Param param = new Param();
                param.put("chat_info", items.get(0));
                param.put("share_content", mContent);
                param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
                RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
            }

            finish();
            return;
        }

        // When transmitting, only the first selected chat is sent to, reusing the same path as the
        // multi-select send.
        ArrayList selectedList = new ArrayList();

        if (items.size() > 0) {
            selectedList.add(items.get(0));
        }

        sendToChats(selectedList);
    }

    /**
     * Posts one share message per checked chat, passing the content's message type, extra content
     * and main content, then closes without a toast.
     */
    private void shareToChats() {
        ArrayList selectedItems = adapter.getSelectedItems();
        for (int i = 0; i < selectedItems.size(); i++) {
            ChatInfo tmp = (ChatInfo) selectedItems.get(i);
            Chat chat = ChatManager.instance().getChatWithChatInfo(tmp);
            chat.sendShareMessage(mContent.getChatMessageType(), mContent.getExtraContent(), mContent.getContent(), 1);
        }
        finish();
    }

    /**
     * Forwards the content to each chat. Text is sent as text, and pictures are transmitted with
     * their extra content. Other message types send nothing, and the toast and close still follow
     * the loop.
     */
    private void sendToChats(ArrayList items) {
        for (ChatInfo tmp : (ArrayList<ChatInfo>)items) {
            Chat chat = ChatManager.instance().getChatWithChatInfo(tmp);

            if (mContent.getChatMessageType() == ChatMessageType.kText) {
                chat.sendText(mContent.getContent(), 1);
            } else if (mContent.getChatMessageType() == ChatMessageType.kPicture) {
                chat.transmitPicture(mContent.getContent(), mContent.getExtraContent(), 1);
            }
        }
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.N0);
        finish();
    }
}
