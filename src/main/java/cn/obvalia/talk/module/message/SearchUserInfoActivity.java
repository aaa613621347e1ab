/*
 * Search screen over existing conversations. initData takes a one-time snapshot of the single and
 * group chats held by the ConversationManager. initViews hands that snapshot to the adapter, which
 * is filtered on every text change. Nothing here listens for later conversation changes, so the
 * snapshot is not updated.
 */
package cn.obvalia.talk.module.message;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListView;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.widgets.SearchBar;

import core.im.chat.message.ConversationItem;
import core.im.chat.message.ConversationManager;
import core.im.chat.message.MessageType;
import core.talk.main.IconRes;
import core.talk.main.IdRes;
import core.talk.main.LayoutRes;
import core.talk.main.StringRes;

import java.util.ArrayList;

public class SearchUserInfoActivity extends BaseActivity implements com.obvalia.utils.event.EventListener {

    private SearchBar searchBar;
    private ListView listView;
    private SearchUserAdapter adapter;
    /**
     * Holds only single and group chats, copied once in initData.
     */
    private ArrayList<ConversationItem> allMembers;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_at_member_list;
    }

    @Override
    protected void getViews() {
        // searchBar is set only when the nav bar is a SearchBar. initViews uses it without a
        // check, so the layout's nav bar must be one.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = (ListView) findViewById(IdRes.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        ConversationManager manager = AppInstances.getConversationManager();
        allMembers = new ArrayList<>();
        // Only single and group chats can be searched
        for (int i = 0; i < manager.itemCount(); i++) {
            ConversationItem item = manager.itemAt(i);
            // Other chat types are skipped.
            if (item.getChatType() == MessageType.kSingleChat || item.getChatType() == MessageType.kGroupChat) {
                allMembers.add(item);
            }
        }
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new SearchUserAdapter(this, allMembers);
        listView.setAdapter(adapter);
        searchBar.setHint(getString(StringRes.search_name));
        searchBar.setEditable(true);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null text is turned into an empty string, so the adapter always gets a non-null
                // query.
                adapter.filter(s == null ? "" : s.toString());
                // The close icon shows while there is text; 0 is passed in its place once the text
                // is empty.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(IconRes.close);
                } else {
                    searchBar.setRightImageResource(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clicking anywhere on the bar clears the typed query.
        searchBar.setOnClickListener((view) -> searchBar.clearInput());
    }

    @Override
    protected void registerListeners() {
    }
}
