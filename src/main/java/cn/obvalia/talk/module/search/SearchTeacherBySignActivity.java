/*
 * Runs a search screen for teachers matched on their sign text. Input from the search bar becomes
 * the keyword of a TeacherSignSearchQuery, which a QueryListView shows through a
 * TeacherSignSearchAdapter. The activity listens to the query for finished loads and list updates,
 * and after each finished load it shows either the list or a prompt. getViews, initData, initViews
 * and registerListeners each rely on fields filled by the step before, so their order matters. The
 * text given to open is placed in the search bar last and is searched like typed input.
 */
package cn.obvalia.talk.module.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.queryview.QueryListView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.search.query.TeacherSignSearchQuery;

import com.obvalia.talk.baseui.widgets.SearchBar;

import modules.common.data.list.query.OnQueryFinishListener;
import modules.common.data.list.update.CourseSelectCallback;
import modules.talk.app.DrawableRes;
import modules.talk.app.IdRes;
import modules.talk.app.LayoutRes;
import modules.talk.app.StringRes;

public class SearchTeacherBySignActivity extends BaseActivity implements OnQueryFinishListener,
        CourseSelectCallback {
    private QueryListView listView;
    private TeacherSignSearchAdapter adapter;
    private TeacherSignSearchQuery query;
    private TextView promptView;
    private SearchBar searchBar;
    /**
     * Initial search text read from the "filter" extra. It is applied to the search bar only after
     * the text watcher exists.
     */
    private String filter;

    /**
     * Launches the screen. initData reads the value back under the same "filter" key.
     */
    public static void open(Context context, String filter) {
        Intent intent = new Intent(context, SearchTeacherBySignActivity.class);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    public void onQueryFinished(boolean succeeded, boolean noMore, String msg) {
        updateEmptyState();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_search;
    }

    @Override
    protected void getViews() {
        // The cast is guarded, so a nav bar of another type leaves searchBar null. Later setup
        // steps call methods on it without a check.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = (QueryListView) findViewById(IdRes.qvSearchTeacher);
        promptView = (TextView) findViewById(IdRes.tvPrompt);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        filter = intent.getStringExtra("filter");
        query = new TeacherSignSearchQuery();

        // These registrations are undone in onDestroy after super.onDestroy.
        query.registerOnQueryFinishListener(this);
        query.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        searchBar.setEditable(true);
        searchBar.setHint(getString(StringRes.servicer_search_teacher_sign_hint));
        promptView.setVisibility(View.GONE);

        // Built after initData has created query. The list view is bound to this adapter and the
        // same query.
        adapter = new TeacherSignSearchAdapter(this, query);
        adapter.setStatEvent("search_filter", "点击搜索简介结果");
        listView.bindQueryList(query, adapter);
        listView.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        query.unregisterOnQueryFinishedListener(this);
        query.unregisterOnListUpdateListener(this);
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the close icon and passes the text as both the keyword and
                // the highlight. Empty text passes "" to both and resource 0 for the icon.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(DrawableRes.close);
                    query.setKeyword(s.toString());
                    adapter.setHighlightKeyword(s.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    query.setKeyword("");
                    adapter.setHighlightKeyword("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.track(view);
                searchBar.focusInput();
            }
        });

        // Done after addTextChangedListener so that the initial filter triggers onTextChanged and
        // reaches the query and the adapter. Placed earlier, the watcher would miss it.
        searchBar.setText(filter);
    }

    @Override
    public void updateEmptyState() {
        // itemCount decides which view shows. Zero items shows only the prompt, and any results
        // show only the list.
        if (query.itemCount() == 0) {
            listView.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.GONE);
        }
    }
}
