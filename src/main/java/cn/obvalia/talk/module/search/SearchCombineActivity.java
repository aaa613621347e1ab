/*
 * Hosts a combined search screen. The nav bar supplies the query when it is a SearchBar, and a
 * CombineSearchView added full size into vgContent receives every text change through its search
 * method. getViews sets searchBar and searchFragment, and both initViews and registerListeners use
 * them. Pressing back first clears a non-empty query and leaves the screen only when the query is
 * empty.
 */
package cn.obvalia.talk.module.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.widgets.SearchBar;

import common.talk.main.R;
import common.talk.main.analytics.event.EventTracker;

public class SearchCombineActivity extends BaseActivity {

  private SearchBar searchBar;
  private CombineSearchView searchFragment;
  private ViewGroup contentContainer;

  public static void start(Context context) {
    // The tracking event is sent on every start call, before the activity is launched.
    EventTracker.onEvent(context, "teacher_tab", "点击搜索横条");
    Intent intent = new Intent(context, SearchCombineActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_combine_search;
  }

  @Override
  protected void getViews() {
    if (getMNavBar() instanceof SearchBar) {
      searchBar = (SearchBar) getMNavBar();
    }
    searchFragment = new CombineSearchView(this);
    contentContainer = findViewById(R.id.vgContent);
    // The view's content is added to fill the container in both width and height.
    contentContainer.addView(searchFragment.getContentView(),
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  protected boolean initData() {
    return true;
  }

  @Override
  protected void initViews() {
    if (getMRootView() != null) {
      // The background goes on the top of the view hierarchy that holds the root view, not only on
      // the activity's own root.
      getMRootView().getRootView().setBackgroundResource(R.color.bg_content);
    }
    searchBar.enableSearch(true);
    searchBar.setHint(getString(R.string.servicer_search_hint));
  }

  @Override
  public void onBackPressed() {
    // With text present, the first back press clears it, and a second press on the now empty bar
    // closes the activity.
    if (!TextUtils.isEmpty(searchBar.getText())) {
      searchBar.clearText();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void registerListeners() {
    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This logs only when text goes from empty to non-empty. Typing the first character
        // arrives with an empty s and after of 1, and later keystrokes do not log again until the
        // field is emptied.
        if (TextUtils.isEmpty(s) && after > 0) {
          EventTracker.onEvent(SearchCombineActivity.this, "search_filter", "搜索：搜索框有文字输入");
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text still calls search with "" so the combined view receives the cleared query
        // too, and resource 0 removes the clear icon.
        if (!TextUtils.isEmpty(s)) {
          searchBar.setRightImageResource(R.mipmap.close);
          searchFragment.search(s.toString());
        } else {
          searchBar.setRightImageResource(0);
          searchFragment.search("");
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
        // Tapping the bar records the click and then clears the query.
        ClickTracker.onViewClick(view);
        searchBar.clearText();
      }
    });
  }
}
