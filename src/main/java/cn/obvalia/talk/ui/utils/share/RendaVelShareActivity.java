/*
 * Lets the user pick one or more single or group chats and forwards a ShareContent, passed in the
 * launch Intent, to them. initData reads the content and the transmit flag and builds a
 * ShareChatAdapter over the chats. The SearchBar filters that adapter as its text changes, and its
 * right-hand text both toggles multi-select mode and, once chats are chosen, sends. Taps come back
 * through the adapter's selection listener: in single-select mode one tap finishes the share at
 * once, while in multi-select mode a tap only updates the right-hand label. With transmit false a
 * single tap opens ChatActivity with the content; otherwise the content is sent from here.
 */
package cn.obvalia.talk.ui.utils.share;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import cn.cydevex.util.ToastUtil;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatSession;
import cn.weldalor.im.chat.ChatType;
import cn.weldalor.im.chat.MessageType;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.widget.SearchBar;

import java.util.ArrayList;

/**
 * 分享联系人列表
 *
 */
public class RendaVelShareActivity extends BaseActivity {

    private ListView listView;
    private SearchBar searchBar;
    private ShareChatAdapter chatAdapter;
    private ShareContent shareContent;
    /**
     * When true the content is sent from this screen. When false, a single pick hands it to
     * ChatActivity and a multi pick sends it through the generic sendMessage path.
     */
    private boolean transmit;


    /**
     * Launches with transmit false, so a single tap opens the chosen chat rather than sending at
     * once.
     */
    public static void start(Context context, ShareContent object) {
        start(context, object, false);
    }

    public static void start(Context context, ShareContent object, boolean transmit) {
        Intent intent = new Intent(context, RendaVelShareActivity.class);
        intent.putExtra("object", object);
        intent.putExtra("transmit", transmit);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat_infos;
    }

    @Override
    protected boolean initData() {
        shareContent = (ShareContent) getIntent().getSerializableExtra("object");
        // Falls back to true only when the extra is missing; both start overloads always put it.
        transmit = getIntent().getBooleanExtra("transmit", true);
        // Without share content no adapter is built and false is returned to the base class.
        if (shareContent != null) {
            ArrayList<ChatInfo> chatInfos = new ArrayList<>();
            for (int i = 0; i < AppContext.getChatManager().getChatCount(); i++) {
                ChatInfo chatInfo = AppContext.getChatManager().getChatInfo(i);
                // Only group and single chats are offered, and any other chat type in the
                // manager's list is skipped. The manager is asked for the count on each pass of
                // the loop.
                if (chatInfo.getChatType() == ChatType.kGroupChat ||
                        chatInfo.getChatType() == ChatType.kSingleChat) {
                    chatInfos.add(chatInfo);

                }
            }
            chatAdapter = new ShareChatAdapter(this, chatInfos);
            // Starts in single-select mode, so the first tap shares immediately.
            chatAdapter.setMultiSelectMode(false);
            return true;
        }
        return false;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvMessage);
    }

    @Override
    protected void initViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView.setAdapter(chatAdapter);
    }

    @Override
    protected void registerListeners() {
        searchBar.setHint(getString(R.string.search));
        searchBar.setSearchEnabled(true);
        searchBar.setRightText(getString(R.string.multi_selection));

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke with the full current text, not just the changed
                // part.
                chatAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        chatAdapter.setOnSelectionChangeListener(new ShareChatAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(ArrayList<ChatInfo> arrayList, boolean isInMultiSelectMode) {
                // In multi-select mode a tap only changes the label. An empty selection offers the
                // way back to single selection; otherwise the label shows the send count, so three
                // picks give the send_num string formatted with 3.
                if (isInMultiSelectMode) {
                    if (arrayList.isEmpty()) {
                        searchBar.setRightText(getString(R.string.single_selection));
                    } else {
                        searchBar.setRightText(getString(R.string.send_num, arrayList.size()));
                    }
                } else {
                    // In single-select mode the list is read as holding the tapped chat at index
                    // 0.
                    if (!transmit) {
                        ChatActivity.startWithShare(
                                RendaVelShareActivity.this, arrayList.get(0), shareContent);
                        finish();
                    } else {
                        // The one tapped chat is wrapped in a new list, so sendMessages serves
                        // both single and multi picks.
                        ArrayList<ChatInfo> chatInfoArrayList = new ArrayList<>();
                        chatInfoArrayList.add(arrayList.get(0));
                        sendMessages(chatInfoArrayList);
                    }
                }
            }
        });
    }

    /**
     * Text goes out with sendText, and pictures with sendPicture, which also gets the extra field.
     * Any other message type reaches the toast and finish without a send call.
     */
    private void sendMessages(ArrayList<ChatInfo> chatInfoArrayList) {
        for (ChatInfo chatInfo : chatInfoArrayList) {
            ChatSession chatSession = AppContext.getChatManager().getChatSession(chatInfo);
            if (shareContent.getType() == MessageType.kText) {
                chatSession.sendText(shareContent.getContent(), 1);
            } else if (shareContent.getType()== MessageType.kPicture){
                chatSession.sendPicture(
                        shareContent.getContent(),
                        shareContent.getExtra(),
                        1);
            }
        }
        ToastUtil.show(R.string.send_success);
        finish();
    }

    private void sendSelectedMessages() {
        // Used in multi-select mode when transmit is false. Each selected chat gets the type,
        // extra and content through one generic sendMessage call, with no toast.
        for (ChatInfo chatInfo : chatAdapter.getSelectedChatInfos()) {
            AppContext.getChatManager().getChatSession(chatInfo).sendMessage(
                    shareContent.getType(),
                    shareContent.getExtra(),
                    shareContent.getContent(),
                    1);

        }
        finish();
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (chatAdapter == null) {
            return;
        }

        // The right-hand text works in three steps. Outside multi-select it enters multi-select.
        // Inside it with nothing selected it returns to single select. Inside it with chats
        // selected it sends to all of them.
        if (!chatAdapter.isMultiSelectMode()) {
            chatAdapter.setMultiSelectMode(true);
            searchBar.setRightText(getString(R.string.single_selection));

        } else {
            if (chatAdapter.getSelectedChatInfos().isEmpty()) {
                chatAdapter.setMultiSelectMode(false);
                searchBar.setRightText(getString(R.string.multi_selection));
            } else {
                if (!transmit) {
                    sendSelectedMessages();
                } else {
                    sendMessages(chatAdapter.getSelectedChatInfos());
                }
            }
        }
    }

}
