/*
 * Searches lessons as the user types. Each text change passes the query to a LessonSearchQuery and
 * the same keyword to a ServicerCourseAdapter, and the query's item count decides whether the list
 * or the empty prompt shows. initData reads the starting filter and registers the activity for
 * both the query-finished and list-update callbacks, and both lead to onListUpdate. onDestroy
 * removes those registrations. The filter is placed in the bar only after the text watcher is
 * attached.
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
import cn.obvalia.talk.module.course.adapter.list.ServicerCourseAdapter;
import cn.obvalia.talk.module.course.category.CategoryDetailActivity;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.search.LessonSearchQuery;

import com.obvalia.talk.baseui.widgets.SearchBar;

import common.base.data.list.query.OnQueryFinishedListener;
import common.base.data.list.update.CourseSelectCallback;
import common.talk.main.R;
import common.talk.main.analytics.event.EventTracker;

public class SearchLessonActivity extends BaseActivity implements OnQueryFinishedListener,
        CourseSelectCallback {
    private SearchBar searchBar;
    private QueryListView listView;
    private LessonSearchQuery queryData;
    private ServicerCourseAdapter lessonAdapter;
    private TextView promptView;
    private String filter;

    public static void start(Context context, String filter, String popupCode) {
        // The entry event is logged only when a popup code is given, and a null or empty code
        // skips it.
        if (!TextUtils.isEmpty(popupCode)) {
            EventTracker.onEvent(context, popupCode, "页面进入");
        }
        Intent intent = new Intent(context, SearchLessonActivity.class);
        intent.putExtra("filter", filter);
        // Carried in the intent, so each page's own caller decides the event id chosen in
        // initViews.
        intent.putExtra("fromCategory", context instanceof CategoryDetailActivity);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = findViewById(R.id.qvSearchTeacher);
        promptView = findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        // This is null when the caller put no filter in the intent.
        filter = getIntent().getStringExtra("filter");
        queryData = new LessonSearchQuery();
        queryData.registerOnQueryFinishListener(this);
        queryData.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        searchBar.enableSearch(true);
        searchBar.setHint(getString(R.string.servicer_search_course));
        // The prompt starts hidden, and onListUpdate later decides which of the list and the
        // prompt to show.
        promptView.setVisibility(View.GONE);
        lessonAdapter = new ServicerCourseAdapter(this, queryData,
                CourseChannel.kSearch);
        String popupCode;
        // Opened from a category page gives Lesson_Search_Page. Any other caller gives
        // search_filter.
        if (getIntent().getBooleanExtra("fromCategory", false)) {
            popupCode = "Lesson_Search_Page";
        } else {
            popupCode = "search_filter";
        }
        lessonAdapter.setEventInfo(popupCode, "点击搜索课程结果");
        listView.setQueryList(queryData, lessonAdapter);
        listView.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queryData.unregisterOnQueryFinishedListener(this);
        queryData.unregisterOnListUpdateListener(this);
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Query and keyword are updated together so the adapter's keyword matches the
                // running search. An empty field searches with "" and resource 0 drops the clear
                // icon.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.close);
                    queryData.search(s.toString());
                    lessonAdapter.setKeyword(s.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    queryData.search("");
                    lessonAdapter.setKeyword("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.onViewClick(view);
                // Tapping the bar records the click and then clears the query.
                searchBar.clearText();
            }
        });
        // The intent's filter goes into the bar last, after the text watcher has been added.
        searchBar.setText(filter);
    }

    @Override
    public void onQueryFinished(boolean succeed, boolean noMore, String info) {
        // A finished query, whether it succeeded or failed, refreshes visibility the same way a
        // list update does.
        onListUpdate();
    }

    @Override
    public void onListUpdate() {
        // Zero items, for example after an empty or failed search, shows the prompt in place of
        // the list, and one or more items shows the list.
        if (queryData.itemCount() == 0) {
            listView.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.GONE);
        }
    }
}
