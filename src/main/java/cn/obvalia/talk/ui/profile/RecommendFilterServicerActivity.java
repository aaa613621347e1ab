/*
 * Shows a three-column, paginated grid of servicers filtered by the single label passed in through
 * start. initData turns the label's id into a one-element JSON array set on a ServicerFilterList,
 * and initViews sets the nav bar from the label's name and binds that filter to the grid with a
 * ServicerGridAdapter.
 */
package cn.obvalia.talk.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.cydevex.util.LocaleUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.servicer.ServicerFilterList;
import cn.obvalia.talk.common.user.ServicerLabel;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.homepage.ServicerGridAdapter;

import org.json.JSONArray;

public class RecommendFilterServicerActivity extends BaseActivity {
  private QueryGridView gridView;
  private ServicerFilterList filter;
  private ServicerLabel label = null;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_servicer_list;
  }

  @Override
  protected boolean initData() {
    label = (ServicerLabel) getIntent().getSerializableExtra("label");
    // start omits the extra for a null label, so that case also ends here, returning false before
    // any filter is built.
    if (label == null) {
      return false;
    }
    JSONArray array = new JSONArray();
    array.put(label.getId());

    filter = new ServicerFilterList();
    filter.setLabels(array);
    return true;
  }

  @Override
  protected void getViews() {
    gridView = (QueryGridView) findViewById(R.id.qvServicerRecommend);
  }

  @Override
  protected void initViews() {
    // Relies on initData having returned true, so label is non-null here.
    getMNavBar().setLeftText(label.getName());
    getMNavBar().setRightImageResource(0);
    getMNavBar().setBackViewVisible(true);

    getMNavBar().getBackView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the soft keyboard first, then runs the normal back handling.
        LocaleUtil.hideSoftInput(RecommendFilterServicerActivity.this);
        onBackPressed();
      }
    });

    // 2dp is converted to pixels for the current screen and used for both the horizontal and the
    // vertical gap; for example it gives 4px at density 2.
    int columnSpace = LocaleUtil.dpToPx(2.0F, this);
    HeaderGridView view = (HeaderGridView) gridView.getRefreshableView();
    view.setNumColumns(3);
    view.setHorizontalSpacing(columnSpace);
    view.setVerticalSpacing(columnSpace);

    ServicerGridAdapter serviceListAdapter = new ServicerGridAdapter(this, filter);
    serviceListAdapter.setStatEvent("teacher_tab", "点击老师");
    gridView.bind(filter, serviceListAdapter);
    // Loading of the next page is tied to the last grid item becoming visible, after the filter
    // and adapter are bound.
    gridView.setLoadMoreOnLastItemVisible(true);
  }

  @Override
  protected void registerListeners() {

  }

  /**
   * 带上推荐分类
   * @param context 上下文
   * @param label 推荐分类
   */
  public static void start(Context context, ServicerLabel label) {
    Intent intent = new Intent(context, RecommendFilterServicerActivity.class);
    if (null != label) {
      intent.putExtra("label", label);
    }
    context.startActivity(intent);
  }
}
