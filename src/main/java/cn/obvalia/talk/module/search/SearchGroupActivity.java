/*
 * Searches chat groups only on explicit request: a query is sent when the search IME action, the
 * Enter key or a tap on the bar reaches doSearch, not on each keystroke. A GroupListQuery on the
 * group search endpoint feeds the list through a GroupQueryAdapter. The activity listens for the
 * query to finish, so an empty result swaps the list for the no-match prompt. Both views start
 * hidden and are hidden again whenever the text becomes empty. registerListeners and onDestroy use
 * the query object created in initViews.
 */
package cn.obvalia.talk.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.group.model.GroupListQuery;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.AndroidVersion;

import common.base.data.list.query.OnQueryFinishedListener;
import common.talk.main.R;
import common.talk.main.analytics.event.EventTracker;

public class SearchGroupActivity extends BaseActivity implements OnQueryFinishedListener {

    private SearchBar searchBar;
    private QueryListView listView;
    private TextView promptView;
    /**
     * Despite its name, this field holds the query data source, while searchHelper is the adapter
     * handed to the list.
     */
    private GroupListQuery adapter;
    private GroupQueryAdapter searchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_group;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = findViewById(R.id.qvGroups);
        promptView = findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        promptView.setText(getString(R.string.search_group_no_match));

        adapter = new GroupListQuery("/im/group/search");
        searchHelper = new GroupQueryAdapter(this, adapter);
        searchHelper.setEventInfo("s_chat_group_page", "群详情进入_搜索结果");
        listView.setQueryList(adapter, searchHelper);

        // Nothing shows until a search runs, so an untouched screen stays blank instead of showing
        // the no-match text.
        listView.setVisibility(View.GONE);
        promptView.setVisibility(View.GONE);

        if (searchBar != null) {
            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either the keyboard's search action or a hardware Enter key starts a search.
                    // Returning true consumes the event, and any other action returns false for
                    // default handling.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                            || (event != null && event.getKeyCode() == KeyEvent
                            .KEYCODE_ENTER)) {
                        doSearch();
                        return true;
                    }

                    return false;
                }
            });

            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                @AutoClick
                public void onClick(View view) {
                    ClickTracker.onViewClick(view);
                    doSearch();
                }
            });

            searchBar.setHint(getString(R.string.im_group_search_hint));
        }

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field hides both views but does not search. Typing new text alone
                // never sends a query.
                if (TextUtils.isEmpty(s)) {
                    promptView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterOnQueryFinishedListener(this);
    }

    private void doSearch() {
        // An empty query is ignored, so the list and the prompt keep their current visibility.
        if (TextUtils.isEmpty(searchBar.getText())) {
            return;
        }
        AndroidVersion.hideSoftInput(this);
        // The list is shown before results arrive, and onQueryFinished hides it again if nothing
        // comes back.
        promptView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.search(searchBar.getText());
        EventTracker.onEvent(BaseApp.getApplication(), "s_chat_group_page", "点击搜索按钮");
    }

    @Override
    public void onQueryFinished(boolean success, boolean hasMore, String errmsg) {
        // This runs on every finish, successful or not, so a failed query with no items also shows
        // the no-match prompt. A non-empty result leaves the visibility that doSearch set.
        if (adapter.itemCount() < 1) {
            listView.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void registerListeners() {
        // Registered here and removed in onDestroy so callbacks stop once the activity is gone.
        adapter.registerOnQueryFinishListener(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(intent);
    }
}
