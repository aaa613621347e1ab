/*
 * Shows a ShareFragment and calls CheckInManager.markShareSuccess. start logs an entry event.
 * getViews creates the fragment with the "table_share_check_in" tag. initViews needs that
 * fragment: it sets the title and places the fragment in the container.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;

import cn.obvalia.talk.R;
import cn.obvalia.talk.common.checkin.CheckInManager;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.NavigationBar;

public class CheckInShareSuccessActivity extends BaseActivity {
  private ShareFragment fragment;

  public static void start(Context context) {
    EventTracker.onEvent(context, "table_share_check_in", "页面进入");
    Intent intent = new Intent(context, CheckInShareSuccessActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_share_check_in_success;
  }

  @Override
  protected boolean initData() {
    return true;
  }

  @Override
  protected void getViews() {
    fragment = ShareFragment.newInstance("table_share_check_in");
  }

  @Override
  protected void initViews() {
    NavigationBar navBar = getMNavBar();
    if (navBar != null) {
      navBar.setLeftText(getString(R.string.rating_share_check_in));
    }
    // This runs each time the views are set up, so every creation of the screen calls
    // markShareSuccess again.
    CheckInManager.getInstance().markShareSuccess();
    getSupportFragmentManager().a().b(R.id.flFragmentContainer, fragment).b();
  }

  @Override
  protected void registerListeners() {

  }
}
