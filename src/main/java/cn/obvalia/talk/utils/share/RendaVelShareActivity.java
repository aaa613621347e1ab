/*
 * Lets the user pick single or group chats and send shared content to them. initData reads the
 * extras and builds a single-select adapter over the eligible chats, initViews binds the list, and
 * registerListeners wires search filtering and selection handling; the last needs searchBar and
 * shareAdapter already set. bIsTransmit chooses between forwarding (text or picture only, with a
 * toast) and sharing (any type through sendMessage, or opening the chat screen in single-select
 * mode).
 */
package cn.obvalia.talk.utils.share;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.share.core.content.model.ShareContent;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.ui.ToastUtil;

import lib.app.talk.IdRes;
import lib.app.talk.LayoutRes;
import lib.app.talk.StringRes;
import lib.im.chat.model.ChatInfo;
import lib.im.chat.model.ChatManager;
import lib.im.chat.model.ChatSession;
import lib.im.chat.model.ChatType;
import lib.im.chat.model.EventType;

import java.util.ArrayList;

@Route(path = "/talk/rendavel/share")
public class RendaVelShareActivity extends BaseActivity {
    private ListView listView;
    private SearchBar searchBar;
    private ShareContactAdapter shareAdapter;
    /**
     * True routes sends through forwardToChats, false through shareToSelectedChats or
     * ChatActivity.startWithShare.
     */
    @Autowired(name = "transmit")
    boolean bIsTransmit;

    @Autowired(name = "object")
    ShareContent mContent;

    /**
     * Only text and picture content is sent; other types are skipped, yet the success toast still
     * shows and the screen finishes, also for an empty list.
     */
    private void forwardToChats(ArrayList<ChatInfo> chats) {
        for (ChatInfo chat : chats) {
            final ChatSession chatMessage = ChatManager.instance().getSession(chat);
            if (mContent.getType()== EventType.kText) {
                chatMessage.sendText(mContent.getContent(), 1);
            } else if (mContent.getType() == EventType.kPicture) {
                chatMessage.sendPicture(mContent.getContent(), mContent.getExtra(), 1);
            }
        }

        ToastUtil.show(StringRes.send_success);
        finish();
    }

    /**
     * Sends every content type through sendMessage, with no toast.
     */
    private void shareToSelectedChats() {
        final ArrayList<ChatInfo> chats = shareAdapter.getSelectedChats();
        for (ChatInfo chat : chats) {
            final ChatSession chatMessage = ChatManager.instance().getSession(chat);
            chatMessage.sendMessage(mContent.getType(), mContent.getExtra(), mContent.getContent(), 1);
        }

        finish();
    }

    public static void launch(Context context, ShareContent shareContent, boolean bIsTransmit) {
        ARouter.getInstance().build("/talk/rendavel/share")
                .withBoolean("transmit", bIsTransmit)
                .withSerializable("object", shareContent)
                .navigation();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_chat_infos;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(IdRes.lvMessage);
    }

    @Override
    protected boolean initData() {
        mContent = (ShareContent) getIntent().getSerializableExtra("object");
        // Here a missing "transmit" defaults to true.
        bIsTransmit = getIntent().getBooleanExtra("transmit", true);
        // On false, no adapter is built and shareAdapter stays null, which onNavBarRightViewClick
        // checks for.
        if (mContent == null) {
            return false;
        }

        ArrayList<ChatInfo> datas = new ArrayList<>();
        for (int idx = 0; idx < ChatManager.instance().itemCount(); idx++) {
            ChatInfo chat = ChatManager.instance().itemAt(idx);
            // Only group and single chats are offered as targets.
            if (chat.getChatType() == ChatType.kGroupChat || chat.getChatType() == ChatType.kSingleChat) {
                datas.add(chat);
            }
        }
        shareAdapter = new ShareContactAdapter(this, datas);
        shareAdapter.setMultiSelect(false);
        return true;
    }

    @Override
    protected void initViews() {
        // searchBar is assigned only when the base nav bar is a SearchBar; later methods use it
        // directly.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView.setAdapter(shareAdapter);
    }

    /**
     * Cycles the right button: single-select switches to multi-select; multi-select with nothing
     * chosen switches back to single-select; multi-select with chats chosen sends to them.
     */
    @Override
    protected void onNavBarRightViewClick() {
        if (shareAdapter == null) {
            return;
        }

        if (!shareAdapter.isMultiSelect()) {
            shareAdapter.setMultiSelect(true);
            searchBar.setRightText(getString(StringRes.single_selection));
        } else {
            if (shareAdapter.getSelectedChats().isEmpty()) {
                shareAdapter.setMultiSelect(false);
                searchBar.setRightText(getString(StringRes.multi_selection));
            } else {
                if (!bIsTransmit) {
                    shareToSelectedChats();
                } else {
                    forwardToChats(shareAdapter.getSelectedChats());
                }
            }
        }
    }

    @Override
    protected void registerListeners() {
        searchBar.setHint(getString(StringRes.search));
        searchBar.showRightView(true);
        searchBar.setRightText(getString(StringRes.multi_selection));
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shareAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In multi-select mode a selection change only relabels the button, for example 3 chosen
        // gives send_num with 3. In single-select mode a tap acts at once on the first selected
        // chat.
        shareAdapter.setOnSelectionChangedListener((selectedChats, isMultipleSelect) -> {
            if (isMultipleSelect) {
                if (selectedChats.isEmpty()) {
                    searchBar.setRightText(getString(StringRes.single_selection));
                } else {
                    searchBar.setRightText(getString(StringRes.send_num, selectedChats.size()));
                }
                return;
            }

            if (!bIsTransmit) {
                if (selectedChats.size() > 0) {
                    ChatActivity.startWithShare(RendaVelShareActivity.this, selectedChats.get(0), mContent);
                }

                // Finishes even when nothing was selected.
                finish();
            } else {
                ArrayList<ChatInfo> chats = new ArrayList<>();
                if (selectedChats.size() > 0) {
                    chats.add(selectedChats.get(0));
                }
                forwardToChats(chats);
            }
        });
    }
}
