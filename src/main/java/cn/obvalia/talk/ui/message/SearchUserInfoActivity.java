/*
 * Searches the user's existing conversations. At setup it copies the single and group chats from
 * the shared ChatList into its own list and shows them through MemberAdapter. Each change to the
 * search bar text re-filters that adapter. The copy is not refreshed later, so conversations that
 * arrive while the screen is open do not appear.
 */
package cn.obvalia.talk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatList;
import cn.weldalor.im.chat.ChatType;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstances;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.widget.SearchBar;

import java.util.ArrayList;

public class SearchUserInfoActivity extends BaseActivity {

    /**
     * Plain launch with no extras; the screen needs nothing from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchUserInfoActivity.class);
        context.startActivity(intent);
    }

    private SearchBar searchBar;
    private ListView memberList;
    private MemberAdapter memberAdapter;
    /**
     * Filled once in initData and never updated afterwards.
     */
    private ArrayList<ChatInfo> chats;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_at_member_list;
    }

    @Override
    protected boolean initData() {
        ChatList chatList = AppInstances.getChatList();

        chats = new ArrayList<>();
        // Any chat whose type is neither single nor group is skipped; with three chats of which
        // one is another type, two are listed.
        for (int i = 0; i < chatList.getCount(); i++) {
            ChatInfo chatInfo = chatList.getItem(i);
            if (chatInfo.getChatType() == ChatType.kSingleChat || chatInfo.getChatType() == ChatType.kGroupChat){
                chats.add(chatInfo);
            }
        }
        return true;
    }

    @Override
    protected void getViews() {
        // searchBar is assigned only when the nav bar is a SearchBar, yet initViews uses it
        // without a check, so this layout's nav bar must be a SearchBar.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }

        memberList = (ListView) findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected void initViews() {
        memberAdapter = new MemberAdapter(this, chats);
        memberList.setAdapter(memberAdapter);

        searchBar.setHint(getString(R.string.search_name));
        searchBar.setCancelVisible(true);
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, and a null text is passed as an empty string.
                memberAdapter.filter(s == null? "" : s.toString());
                if (!TextUtils.isEmpty(s)) {
                    // The close icon shows only while there is text; resource 0 clears the image.
                    searchBar.setRightImageResource(R.mipmap.close);
                } else {
                    searchBar.setRightImageResource(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the bar moves focus to its input.
                searchBar.focus();
            }
        });
    }

    @Override
    protected void registerListeners() {

    }
}
