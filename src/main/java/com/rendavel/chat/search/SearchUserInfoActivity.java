/*
 * Lists the user's single and group chats from ChatManager and lets the user narrow them by name
 * from the nav bar's search field. initData copies the qualifying chats into chatInfoList, and
 * initViews hands that list to SearchUserInfoAdapter and wires the search bar. Each text change is
 * forwarded to the adapter's filter. Tapping a row is handled by the adapter, which opens the chat
 * and finishes this screen.
 */
package com.rendavel.chat.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatType;

import com.rendavel.chat.R;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;

import java.util.ArrayList;

public class SearchUserInfoActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> {
    private SearchBar searchBar;
    private ListView listView;
    private ArrayList chatInfoList;
    private SearchUserInfoAdapter adapter;

    /**
     * Static entry point that starts this activity from any Context with a plain intent carrying
     * no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SearchUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected void getViews() {
        // The search bar is the activity's nav bar, so it is captured only when the base class
        // supplied a SearchBar.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = findViewById(R.id.V0);
    }

    @Override
    protected boolean initData() {
        ChatManager manager = ChatManager.instance();

        chatInfoList = new ArrayList();

        // Other chat types held by ChatManager are skipped, so only one-to-one and group chats can
        // be searched.
        for (int i = 0; i < manager.itemCount(); i++) {
            ChatInfo chatInfo = manager.itemAt(i);

            if (chatInfo.chatType() == ChatType.kSingleChat
                    || chatInfo.chatType() == ChatType.kGroupChat) {
                chatInfoList.add(chatInfo);
            }
        }

        return true;
    }

    @Override
    protected void initViews() {
        // The adapter is built over chatInfoList, so initData must have filled that list before
        // this runs.
        adapter = new SearchUserInfoAdapter(this, chatInfoList);
        listView.setAdapter(adapter);
        searchBar.setHint(getString(R.string.L0));
        searchBar.setSearchEnabled(true);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null sequence becomes the empty string, which makes the adapter restore the
                // full list.
                adapter.filter(s == null ? "" : s.toString());

                // The right image is set only while there is search text, and reset with 0 once
                // the field is empty.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.a);
                } else {
                    searchBar.setRightImageResource(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.setOnClickListener(this::onSearchBarClick);
    }

    @Override
    protected void registerListeners() {

    }

    private void onSearchBarClick(View view) {
        searchBar.focusSearchInput();
    }
}
