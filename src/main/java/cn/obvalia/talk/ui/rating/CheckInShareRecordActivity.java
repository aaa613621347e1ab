/*
 * Shows two tabs, a share page and a check-in ranking, and offers to buy missed check-ins from the
 * nav bar. initData fills the two titles, getViews builds the matching fragments, and initViews
 * wires up the indicator and a pager adapter that serves those fragments by position. The
 * indicator and the pager stay in step through their listeners. The buy flow queries the user's
 * missing check-ins and asks for confirmation, showing the price and a highlighted balance, before
 * calling CheckInApi.makeUp. If the balance falls short it opens RechargeActivity, and it reruns
 * the whole flow when that returns RESULT_OK.
 */
package cn.obvalia.talk.ui.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.q;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;

import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.web.PageKey;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.pay.RechargeActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.api.CheckInApi;
import cn.obvalia.talk.ui.utils.span.SpanUtils;
import cn.obvalia.talk.ui.widget.NavigationBar;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

public class CheckInShareRecordActivity extends BaseActivity {
  private ViewPagerFixed viewPager;
  private SimpleViewPagerIndicator indicator;
  /**
   * Both arrays have two slots. The fragments array and the adapter's count are both sized from
   * titles, so their indices must line up.
   */
  private String[] titles = new String[2];
  private q[] fragments = new q[titles.length];
  private z pagerAdapter;

  public static void start(Context context) {
    EventTracker.onEvent(context, "achievement", "页面进入");
    Intent intent = new Intent(context, CheckInShareRecordActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_share_check_in_record;
  }

  @Override
  protected boolean initData() {
    titles[0] = getString(R.string.my_activity_title);
    titles[1] = getString(R.string.rating_check_in);

    return true;
  }

  @Override
  protected void getViews() {
    indicator = (SimpleViewPagerIndicator) findViewById(R.id.svpiTitle);
    viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);

    fragments[0] = ShareFragment.newInstance("achievement");
    // The ranking page URL is built with String.format from the page key's pattern, the current
    // user id and the stored check-in count.
    fragments[1] = CheckInRankFragment.newInstance(String.format(PageKey.kCheckInRating.url(),
        AppContext.getInstance().getUserId(), AppConfig.getCheckInCount()));
  }

  @Override
  protected void initViews() {
    NavigationBar navBar = getMNavBar();
    if (navBar != null) {
      navBar.setRightTextColor(getResources().getColor(R.color.text_color_clickable));
      navBar.setRightText(getString(R.string.my_activity_buy_check_in));
    }

    indicator.setTitles(titles);
    indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));

    // The adapter hands out the fragments built in getViews rather than creating one per request,
    // so getViews must run first.
    pagerAdapter = new z(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return titles.length;
      }

      @Override
      public q a(int position) {
        return fragments[position];
      }
    };

    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0, true);
  }

  @Override
  protected void registerListeners() {
    indicator.setOnItemClick(new SimpleViewPagerIndicator.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The bounds check ignores clicks on indicator positions that have no page.
        if (pagerAdapter.getCount() > position) {
          viewPager.setCurrentItem(position, true);
        }
      }
    });

    viewPager.addOnPageChangeListener(new ViewPager.b_2() {
      @Override
      public void a(int position) {
        // The one-argument callback logs an event only when position 1, the ranking tab, is
        // reported.
        if (position == 1) {
          EventTracker.onEvent(CheckInShareRecordActivity.this, "achievement", "榜单Tab点击");
        }
      }

      @Override
      public void a(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator follows the swipe: halfway from page 0 to page 1 passes position 0 and
        // offset 0.5.
        indicator.setScrollProgress(position, positionOffset);
      }

      @Override
      public void b(int state) {

      }
    });
  }

  @Override
  protected void onNavBarRightViewClick() {
    EventTracker.onEvent(this, "achievement", "补打卡按钮点击");
    CheckInApi.queryCheckIn(AppContext.getInstance().getUserId(), new CheckInApi.CheckInCallback() {
      @Override
      public void onCheckInInfo(final int checkInCount, int price, int balance) {
        // A count of 0 means there is nothing to make up, so only a toast is shown.
        if (checkInCount == 0) {
          ToastUtil.show(R.string.my_activity_buy_check_in_good);
        } else {
          String prompt = getString(R.string.my_activity_buy_check_in_desc,
              StringUtils.formatMoney(price), checkInCount);
          String balanceStr = Integer.toString(balance);
          final String prompt2 = getString(R.string.my_activity_buy_check_in_desc2, balanceStr);
          // price is a plain parameter, so it is copied into a final local for the inner
          // callbacks; checkInCount is already final.
          final int finalPrice = price;
          String allPrompt = prompt + prompt2;
          // The balance is highlighted by its offset in the joined text: with a 20-character
          // prompt and balanceStr "35" first found at index 9 of prompt2, the span starts at 29
          // and is 2 long.
          SDAlertDlg.show(SpanUtils.colorSpan(
              prompt.length() + prompt2.indexOf(balanceStr),
              balanceStr.length(), allPrompt,
              getResources().getColor(R.color.main_yellow))
              , CheckInShareRecordActivity.this, new SDAlertDlg.OnAlertResultListener() {
                @Override
                public void onAlertResult(boolean confirm) {
                  if (confirm) {
                    CheckInApi.makeUp(AppContext.getInstance().getUserId(), checkInCount, finalPrice, new CheckInApi.CheckInResultCallback() {
                      @Override
                      public void onFailed(String hint) {
                        ToastUtil.show(hint);
                      }

                      @Override
                      public void onSuccess() {
                        EventTracker.onEvent(CheckInShareRecordActivity.this, "achievement", "补打卡成功");
                        // After a successful make-up, the check-in manager is told to refresh.
                        AppContext.getCheckInManager().refresh();
                      }

                      @Override
                      public void onNeedRecharge(String hint) {
                        SDAlertDlg.show(hint, CheckInShareRecordActivity.this, new SDAlertDlg.OnAlertResultListener() {
                          @Override
                          public void onAlertResult(boolean confirm) {
                            if (confirm) {
                              // Request code 1000 is what onActivityResult checks before retrying,
                              // and the price is passed along with it.
                              RechargeActivity.start(
                                  CheckInShareRecordActivity.this, finalPrice, 1000);
                            }
                          }
                        }).setConfirmText(getString(R.string.top_up)).setConfirmColor(R.color.main_green);
                      }
                    });
                  }
                }
              }).setConfirmColor(R.color.main_green);
        }
      }

      @Override
      public void onFailed(String error) {
        ToastUtil.show(error);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Retry the make-up after a successful top-up
    if (Activity.RESULT_OK == resultCode) {
      // Other request codes and non-OK results are ignored.
      if (requestCode == 1000) {
        onNavBarRightViewClick();
      }
    }
  }
}
