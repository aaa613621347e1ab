/*
 * Hosts the junior home screen: a one-page pager holding a HomeFragment, a header with the
 * account's avatar, nickname and star counts, and a floating button that opens a chat with the
 * first member held by UserManager. getViews finds the views, initViews fills them and
 * registerListeners wires them. Listeners on the user profile and on UserManager keep the star
 * counts and the chat button current until onDestroy unregisters them. The chat button shows only
 * when there is at least one member and showServer, which HideServer and ShowServer events toggle,
 * is true. Both the static refreshHomeFragment and a RESULT_OK result for request code 1000 lead
 * to HomeFragment.refreshData.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.BaseList.OnDataLoadListener;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.user.account.Account;
import cn.cydevex.user.account.MemberInfo;
import cn.cydevex.util.TimeUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.course.trial.TaskResult;
import cn.obvalia.talk.model.profile.Profile.UserProfileListener;
import cn.obvalia.talk.model.profile.UserProfile;
import cn.obvalia.talk.model.server.DeviceCheckHelper;
import cn.obvalia.talk.model.service.UserManager;
import cn.obvalia.talk.model.url.PageKey;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.base.MainActivity;
import cn.obvalia.talk.ui.course.OfficialCourseFreeTrialJuniorActivity;
import cn.obvalia.talk.ui.gifts.GiftListActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.search.SearchStudentActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ProfileNavigator;
import cn.obvalia.talk.ui.utils.course.CourseTaskHelper;
import cn.obvalia.talk.ui.web.WebViewActivity;

import com.tencent.bugly.crashreport.CrashReport;

public class JuniorHomePageActivity extends BaseActivity implements UserProfileListener {

  /**
   * Has exactly one slot, which getViews fills with a HomeFragment. The pager adapter reads its
   * count and its items straight from this array, so adding a page means growing the array and
   * filling the new slot before initViews builds the adapter.
   */
  private Fragment[] fragments = new Fragment[1];
  private ViewPagerFixed viewPager;
  private z pagerAdapter;
  private ImageView connectServiceView;

  /**
   * Starts true and changes only on HideServer and ShowServer events. updateConnectServiceButton
   * needs it true as well as at least one member.
   */
  private boolean showServer = true;
  private ImageView avatarView;
  private TextView userNameView;
  private TextView starCountView;

  private View starCountLayout;
  private TextView ruleView;
  private TextView starCountNowView;
  private TextView starCountTotalView;
  private UserProfile userProfile;

  /**
   * Reaches the home fragment through the activity that BaseActivity.Companion reports as current.
   * It does nothing when that is another activity or when slot 0 holds no HomeFragment, so callers
   * need no reference to this activity.
   */
  public static void refreshHomeFragment() {
    Activity activity = BaseActivity.Companion.currentActivity();
    if (activity instanceof JuniorHomePageActivity) {
      JuniorHomePageActivity juniorHomePageActivity = (JuniorHomePageActivity) activity;
      if (juniorHomePageActivity.fragments[0] != null
          && juniorHomePageActivity.fragments[0] instanceof HomeFragment) {
        HomeFragment fragment = (HomeFragment) juniorHomePageActivity.fragments[0];
        fragment.refreshData();
      }
    }
  }

  /**
   * Runs on every UserManager load callback. Only a finished, successful load with at least one
   * member raises the stored login_times counter: a stored 19 becomes 20 and triggers the prompt,
   * while 20 becoming 21 does not. The chat button is re-checked on every callback, including
   * unfinished or failed ones.
   */
  private OnDataLoadListener loginListener = new OnDataLoadListener() {
    @Override
    public void onLoadFinished(boolean finish, boolean suc, String msg) {
      if (finish) {
        if (suc && UserManager.instance().itemCount() > 0) {
          int times =
              AppContext.getPreferences().getInt("login_times", 0) + 1;
          AppContext.getPreferences().edit().putInt("login_times", times).apply();
          // Ask for a market rating on certain login counts
          if (times == 20 || times == 50 || times == 100) {
            showOpenMarketDialog(500L, (MemberInfo) UserManager.instance().itemAt(0));
          }
        }
      }

      updateConnectServiceButton();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    EventTracker.onEvent(this, "Picbooks_Daily", "首页进入");

    // Starts a member reload, whose results reach loginListener once that listener is registered.
    UserManager.instance().refresh();

    // The free-trial query runs on each launch until one result arrives. The flag is stored on
    // that first result whatever its count, so later launches skip the query, and the trial page
    // opens only when the count is zero.
    if (!AppContext.getPreferences().getBoolean("has_check_free_trial", false)) {
      CourseTaskHelper.query(1, new CourseTaskHelper.TaskCallback() {
        @Override
        public void onResult(TaskResult result) {
          AppContext.getPreferences().edit().putBoolean("has_check_free_trial", true).apply();
          if (result.getCount() == 0) {
            OfficialCourseFreeTrialJuniorActivity.open(JuniorHomePageActivity.this, 0);
          }
        }
      });
    }


  }

  @Override
  protected void onResume() {
    // Lets the home fragment react to its host resuming. The null check covers a resume before
    // getViews has filled the slot.
    if (fragments[0] != null
        && fragments[0] instanceof HomeFragment) {
      HomeFragment fragment = (HomeFragment) fragments[0];
      fragment.onHostResume();
    }

    // When getHomePressDuration returns a positive value that TimeUtil.dayDiff puts more than 3
    // days from the current time, the home fragment is refreshed. A difference of 4 refreshes it;
    // a difference of exactly 3 does not.
    if (getHomePressDuration() > 0) {
      if (TimeUtil.dayDiff(System.currentTimeMillis(), getHomePressDuration()) > 3) {
        refreshHomeFragment();
      }
    }

    // viewPager stays null until getViews runs, so the tab-entry event is logged only once views
    // exist and page 0 is showing. registerListeners logs the same event on page changes.
    if (viewPager != null && viewPager.getCurrentItem() == 0) {
      EventTracker.onEvent(this, "teacher_tab", "页面进入");
    }

    // This activity is registered as a listener of the shared profile, so updated counts from this
    // reload can arrive in refreshUserInfo.
    AppContext.getUserProfile().refresh();
    super.onResume();
  }

  @Override
  protected int getLayoutResId() {
    return AppResources.Layout.activity_junior_home_page;
  }

  @Override
  protected boolean initData() {
    // Cached once, so the instance that registerListeners registers with is the same one onDestroy
    // unregisters from.
    userProfile = AppContext.getUserProfile();
    return true;
  }

  @Override
  protected void getViews() {
    viewPager = (ViewPagerFixed) findViewById(AppResources.Id.viewPager);
    connectServiceView = (ImageView) findViewById(AppResources.Id.imvConnectService);
    avatarView = (ImageView) findViewById(AppResources.Id.imvAvatar);
    userNameView = (TextView) findViewById(AppResources.Id.tvUserName);
    starCountView = (TextView) findViewById(AppResources.Id.tvStarCount);

    ruleView = (TextView) findViewById(AppResources.Id.tvRule);
    starCountNowView = (TextView) findViewById(AppResources.Id.tvStarCountNow);
    starCountTotalView = (TextView) findViewById(AppResources.Id.tvStarCountTotal);
    starCountLayout = findViewById(AppResources.Id.vgStarCount);

    // A new HomeFragment is created on each getViews call, and the adapter built in initViews
    // hands out exactly this instance.
    fragments[0] = HomeFragment.newInstance();
  }

  @Override
  protected void initViews() {
    AppContext.getImageLoader().loadAvatar(AppContext.getAccount().getAvatarUrl(), avatarView, AppResources.DrawableRes.default_avatar);
    userNameView.setText(AppContext.getAccount().getNickname());

    // Star counts are filled only when a profile exists; otherwise the layout's own text stays.
    if (null != userProfile) {
      starCountView.setText(Integer.toString(userProfile.getStarCount()));
      starCountNowView.setText(Integer.toString(userProfile.getStarCount()));
      starCountTotalView.setText(Integer.toString(userProfile.getTotalStarCount()));
    }

    // Anonymous adapter over the fragments array: getCount returns the array length and
    // a(position) returns the stored fragment, so the pager shows exactly the instances held
    // there.
    pagerAdapter = new z(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return fragments.length;
      }

      @Override
      public Fragment a(int position) {
        return fragments[position];
      }
    };

    viewPager.setAdapter(pagerAdapter);
    // With a single page, 0 is the only valid position.
    viewPager.setCurrentItem(0, true);

    // Sets the chat button from the member count UserManager already holds; loginListener updates
    // it when the reload started in onCreate reports back.
    updateConnectServiceButton();
    checkDeviceStatus();
  }

  /**
   * Called from initViews, loginListener and the server events. With at least one member and
   * showServer true, the button shows and gets a fresh click handler. That handler reads itemAt(0)
   * when clicked, so it uses whichever member is first at that moment. Otherwise the button is set
   * to GONE, which also frees its layout space.
   */
  private void updateConnectServiceButton() {
    if (UserManager.instance().itemCount() > 0 && showServer) {
      connectServiceView.setVisibility(View.VISIBLE);
      connectServiceView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "小耳机点击");
          ChatActivity.startWithMember(JuniorHomePageActivity.this,
              (MemberInfo) UserManager.instance().itemAt(0));
        }
      });
    } else {
      connectServiceView.setVisibility(View.GONE);
    }
  }

  @Override
  public void refreshUserInfo() {
    if (null != userProfile) {
      starCountView.setText(Integer.toString(userProfile.getStarCount()));
      starCountNowView.setText(Integer.toString(userProfile.getStarCount()));
      starCountTotalView.setText(Integer.toString(userProfile.getTotalStarCount()));
      CrashReport.setUserId(Long.toString(userProfile.getId()));
    }
  }

  @Override
  protected void registerListeners() {
    if (null != userProfile) {
      userProfile.registerListener((UserProfileListener) this);
    }

    UserManager.instance().registerListener(loginListener);

    // Only the one-argument a(position) callback does any work: landing on page 0 logs the same
    // tab-entry event that onResume logs.
    viewPager.addOnPageChangeListener(new ViewPager.b_2() {
      @Override
      public void a(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void a(int position) {
        if (position == 0) {
          EventTracker.onEvent(JuniorHomePageActivity.this, "teacher_tab", "页面进入");
        }
      }

      @Override
      public void b(int state) {

      }
    });

    findViewById(AppResources.Id.ivSearch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "搜索按钮点击");
        SearchStudentActivity.open(JuniorHomePageActivity.this, "");
      }
    });

    findViewById(AppResources.Id.ivGifts).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "兑换礼物点击");
        GiftListActivity.Companion.open(JuniorHomePageActivity.this);
      }
    });

    // Builds a MemberInfo for the signed-in account, passing the avatar URL for both image
    // arguments, and opens that profile.
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Account account = AppContext.getAccount();
        MemberInfo memberInfo = new MemberInfo(account.getUserId(), account.getNickname(),
            account.getAvatarUrl(), account.getAvatarUrl(),
            AppConfig.getUserRole());
        EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "我的头像点击");
        ProfileNavigator.openProfile(JuniorHomePageActivity.this, memberInfo);

      }
    });
    // Toggles the star detail panel. The tap event is logged only when the panel opens, and a tap
    // on the panel itself closes it.
    starCountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (starCountLayout.getVisibility() == View.VISIBLE) {
          starCountLayout.setVisibility(View.GONE);
        } else {
          EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "星星点击");
          starCountLayout.setVisibility(View.VISIBLE);
        }

      }
    });
    starCountLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        starCountLayout.setVisibility(View.GONE);
      }
    });
    ruleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.onEvent(JuniorHomePageActivity.this, "Home_Kid_Page", "星星规则点击");
        WebViewActivity.open(JuniorHomePageActivity.this, PageKey.kStarRule.getUrl());
      }
    });
  }

  @Override
  public void onEventMainThread(EventMessage eventMessage) {
    super.onEventMainThread(eventMessage);
    // BaseActivity's handler runs first, so event types not matched here still reach it.
    // HideServer and ShowServer change showServer and re-run the button check at once.
    if (MainActivity.MainEvent.kClickFilterMask == eventMessage.getEventType()) {
      onNavBarRightViewClick();
    } else if (HomeEvent.HideServer == eventMessage.getEventType()) {
      showServer = false;
      updateConnectServiceButton();
    } else if (HomeEvent.ShowServer == eventMessage.getEventType()) {
      showServer = true;
      updateConnectServiceButton();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    UserManager.instance().unregisterListener(loginListener);

    if (null != userProfile) {
      userProfile.unregisterListener((UserProfileListener) this);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1000 with RESULT_OK reloads the home fragment and is not passed on. Every other
    // result, including 1000 with a different result code, goes to each non-null fragment.
    if (null != fragments) {
      if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
        if (fragments[0] != null
            && fragments[0] instanceof HomeFragment) {
          HomeFragment fragment = (HomeFragment) fragments[0];
          fragment.refreshData();
        }
      } else {
        for (Fragment f : fragments) {
          if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
          }
        }
      }

    }
  }

  private void checkDeviceStatus() {
    DeviceCheckHelper.check(new DeviceCheckHelper.DeviceCheckCallback() {
      @Override
      public void onChecked(boolean isEquipment, String message) {
        // A dialog appears only when the device is reported as not equipment and a non-empty
        // message came back. It cannot be cancelled and offers only a confirm button.
        if (!isEquipment && !TextUtils.isEmpty(message)) {
          SDAlertDlg dlg = SDAlertDlg.showDlg(
              JuniorHomePageActivity.this.getString(AppResources.StringRes.device_check_title),
              message, JuniorHomePageActivity.this, null);
          dlg.setMessageGravity(1);
          dlg.setCancelable(false);
          dlg.setConfirmText(JuniorHomePageActivity.this.getString(AppResources.StringRes.dialog_button_i_see));
          dlg.setConfirmTextColor(AppResources.ColorRes.main_green);
          dlg.setCancelVisible(false);
        }
      }
    });
  }
}
