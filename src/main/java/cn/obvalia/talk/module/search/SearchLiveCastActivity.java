/*
 * Searches live casts in a two-column grid reached through the router path
 * "/talk/search/livecast", with the starting filter injected into mFilterString during initData.
 * The grid panel and its search helper come from a LiveCastService looked up by router path. When
 * that lookup yields null, liveCastHelper stays null, text changes run no search, and
 * updateEmptyState shows the prompt. The service's callback calls updateEmptyState, which switches
 * between grid and prompt based on the helper's item count.
 */
package cn.obvalia.talk.module.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.talk.module.base.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.service.LiveCastService;
import com.obvalia.talk.baseui.utils.query.QueryGridHelper;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.AndroidVersion;

import common.talk.main.R;

@Route(path = "/talk/search/livecast")
public class SearchLiveCastActivity extends BaseActivity {

  private SearchBar searchBar;
  private TextView promptView;
  private QueryGridHelper liveCastHelper;
  private QueryGridView gridView;

  @Autowired(name = "filter")
  String mFilterString;

  public static void open(Context context, String filter) {
    // The filter travels as the "filter" string extra, the name the Autowired field reads.
    ARouter.getInstance().build("/talk/search/livecast").withString("filter", filter).navigation();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_search_live_cast;
  }

  @Override
  protected void getViews() {
    if (getMNavBar() instanceof SearchBar) {
      searchBar = (SearchBar) getMNavBar();
    }
    gridView = findViewById(R.id.qvLiveCast);
    promptView = findViewById(R.id.tvPrompt);
  }

  @Override
  protected boolean initData() {
    // Fills mFilterString from the intent extra, and registerListeners later puts it into the
    // search bar.
    ARouter.getInstance().inject(this);
    return true;
  }

  @Override
  protected void initViews() {

    searchBar.enableSearch(true);
    searchBar.setHint(getString(R.string.direct_broadcasting_search_hint));
    promptView.setVisibility(View.GONE);

    HeaderGridView realView = (HeaderGridView) gridView.getRefreshableView();
    // One 15dp value sets both cell gaps and the left and right padding, so the outer margin
    // equals the gutter, and top and bottom padding stay zero.
    int margin = AndroidVersion.dpToPx(15, this);

    realView.setHorizontalSpacing(margin);
    realView.setVerticalSpacing(margin);
    realView.setPadding(margin, 0, margin, 0);

    realView.setNumColumns(2);
    // Column widths stretch so the two columns share the leftover width.
    realView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

    // A full-width header view 2dp tall adds a small gap above the first row.
    View view = new View(this);
    view.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            AndroidVersion.dpToPx(2, this)));
    ((HeaderGridView) gridView.getRefreshableView()).addHeaderView(view);

    LiveCastService service = (LiveCastService) ARouter.getInstance()
        .build("/livecast/service/live").navigation();
    if (service != null) {
      liveCastHelper = service
          .createLiveCastGridPanel(this, gridView,
              "/ugc/livecast/search", "s_live_list_page", "搜索结果点击",
              livecast -> {
                updateEmptyState();
                return null;
              });
    }
  }

  public void updateEmptyState() {
    // A missing helper counts as empty, so the prompt also shows when the service was not found.
    if (liveCastHelper != null && liveCastHelper.getCount() != 0) {
      gridView.setVisibility(View.VISIBLE);
      promptView.setVisibility(View.GONE);
    } else {
      gridView.setVisibility(View.GONE);
      promptView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void registerListeners() {
    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
          searchBar.setRightImageResource(R.mipmap.close);
          // Both branches check the helper because it stays null when the service lookup returned
          // nothing.
          if (liveCastHelper != null) {
            liveCastHelper.search(s.toString());
          }
        } else {
          searchBar.setRightImageResource(0);
          if (liveCastHelper != null) {
            liveCastHelper.search("");
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Tapping the bar clears the query.
    searchBar.setOnClickListener(view -> searchBar.clearText());
    // This is null when the route carried no filter.
    searchBar.setText(mFilterString);
  }
}
