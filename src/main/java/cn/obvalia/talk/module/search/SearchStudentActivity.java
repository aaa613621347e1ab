/*
 * Searches students as the user types. Each text change goes to a StudentSearchQuery on the
 * student search endpoint and, as the keyword, to a StudentSearchAdapter. Both the finished-query
 * and the list-update callbacks lead to onListUpdate, which shows the list when it has items and
 * the prompt otherwise. Listeners registered in initData are removed in onDestroy. The filter
 * passed to open is put into the bar once the text watcher is attached.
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
import cn.obvalia.talk.module.search.model.StudentSearchQuery;

import com.obvalia.talk.baseui.widgets.SearchBar;

import common.base.data.list.query.OnQueryFinishedListener;
import common.base.data.list.update.CourseSelectCallback;
import common.talk.main.R;

public class SearchStudentActivity extends BaseActivity
    implements OnQueryFinishedListener, CourseSelectCallback {
  private SearchBar searchBar;
  private QueryListView listView;
  private StudentSearchQuery queryData;
  private StudentSearchAdapter adapter;
  private TextView promptView;
  private String filter;

  public static void open(Context context, String filter) {
    Intent intent = new Intent(context, SearchStudentActivity.class);
    intent.putExtra("filter", filter);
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
    filter = getIntent().getStringExtra("filter");
    // Registering for both callbacks refreshes the view state when a query completes and on any
    // later change to the list.
    queryData = new StudentSearchQuery("/account/search/student");
    queryData.registerOnQueryFinishListener(this);
    queryData.registerOnListUpdateListener(this);
    return true;
  }

  @Override
  protected void initViews() {
    searchBar.enableSearch(true);
    searchBar.setHint(getString(R.string.servicer_search_student_hint));
    promptView.setVisibility(View.GONE);
    adapter = new StudentSearchAdapter(this, queryData, true);
    listView.setQueryList(queryData, adapter);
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
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text still searches with "" and clears the adapter keyword, so the query and the
        // keyword stay in step.
        if (!TextUtils.isEmpty(s)) {
          searchBar.setRightImageResource(R.mipmap.close);
          queryData.search(s.toString());
          adapter.setKeyword(s.toString());
        } else {
          searchBar.setRightImageResource(0);
          queryData.search("");
          adapter.setKeyword("");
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
        ClickTracker.onViewClick(view);
        // Tapping the bar records the click and then clears the query.
        searchBar.clearText();
      }
    });
    // This is null when open was called without a filter.
    searchBar.setText(filter);
  }

  @Override
  public void onQueryFinished(boolean succeed, boolean noMore, String info) {
    // A finished query, successful or not, goes through the same visibility check as a list
    // update.
    onListUpdate();
  }

  @Override
  public void onListUpdate() {
    // Zero items, including after a failed query, swaps the list for the prompt. For example, a
    // search returning 3 students shows the list and hides the prompt.
    if (queryData.itemCount() == 0) {
      listView.setVisibility(View.GONE);
      promptView.setVisibility(View.VISIBLE);
    } else {
      listView.setVisibility(View.VISIBLE);
      promptView.setVisibility(View.GONE);
    }
  }
}
