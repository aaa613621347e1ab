/*
 * Builds a two-tab moments screen: initData picks a first page by release mode and adds a followed
 * page, keeping titles and fragments in the same order, and initViews binds them to the indicator
 * and ViewPager. In standard release a server check of event eligibility turns the add button into
 * a direct video shortcut; otherwise adding opens a choice dialog. Publishing screens use request
 * code 1000 for video and 1001 for the moments-create route, and their results switch to the
 * followed tab. Followed-podcast push messages either refresh that tab or mark it with a red dot,
 * cleared when the tab is opened.
 */
package cn.obvalia.moments.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.obvalia.moments.R;
import cn.obvalia.moments.constants.MomentsSPConstants;
import cn.obvalia.moments.create.PodcastEditActivity;
import cn.obvalia.moments.databinding.MomentsFragmentMomentsBinding;
import cn.obvalia.moments.dialog.AddMomentsTipsPodCastDlg;
import cn.obvalia.moments.dialog.AddPodcastSuccessDlg;
import cn.obvalia.moments.list.FollowedMomentsFragment;
import cn.obvalia.moments.model.Podcast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseExportMethodFragment;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.FloatingViewConfig;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/moments/main/fragment")
public class MomentsFragment extends BaseFragment<MomentsFragmentMomentsBinding> implements
    ChatManager.MessageHandler {

  /**
   * Parallel to fragments: the title at index i labels page i in both the indicator and the pager.
   */
  private final ArrayList<String> titles = new ArrayList<>();
  /**
   * Filled once in initData; the adapter reads it by index, so its order fixes the page order.
   */
  private final ArrayList<Fragment> fragments = new ArrayList<>();
  private FragmentPagerAdapter pagerAdapter;

  /**
   * Stays false unless the server confirms eligibility; it decides whether the add button skips
   * the choice dialog.
   */
  private boolean canJoinEvent = false;
  /**
   * Holds the start timestamp after onStart, then is overwritten with the elapsed milliseconds in
   * onStop.
   */
  private long startTime;

  /**
   * A JSONException while building the body is only printed, so the request can still go out with
   * missing fields.
   */
  private void checkEventCanJoin() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("eventid", 202005220101L);
      jsonObject.put("uid", AccountHelper.INSTANCE.getAccount().getUid());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Tying the task to the activity's lifecycle lets it stop delivering results once that owner
    // is gone.
    new HttpTaskBuilder("/market/ba/event/user/canjoin")
        .setParams(jsonObject)
        .setLifecycleOwner(getActivity())
        .setListener(httpTask -> onCanJoinResult(httpTask))
        .execute();
  }

  /**
   * Runs on both success and failure; in each case the add group ends up visible.
   */
  private void onCanJoinResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      try {
        JSONObject eventJSON = httpTask.result.data.optJSONObject("ent");
        // A missing "ent" object means not eligible; a missing "ok" key throws and leaves the flag
        // false.
        canJoinEvent = eventJSON != null && eventJSON.getBoolean("ok");
        if (canJoinEvent) {
          getDataBindingView().imgAddMoments.setImageResource(R.drawable.w);
          getDataBindingView().textAddMoments.setText("发视频");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errMsg());
    }
    // Shown only after the check, so in standard release the add button appears once eligibility
    // is known.
    getDataBindingView().vgAddMoments.setVisibility(View.VISIBLE);
  }

  /**
   * Forwards only to the first page, and only when it can export methods; the return value is
   * false whether or not it forwarded.
   */
  @Override
  public boolean runFragmentMethod(Param param) {
    if (!fragments.isEmpty() && fragments.get(0) != null
        && fragments.get(0) instanceof BaseExportMethodFragment) {
      ((BaseExportMethodFragment) fragments.get(0)).runFragmentMethod(param);
    }

    return false;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.q;
  }

  @Override
  protected boolean initData() {
    // Standard release shows the "/moments/growup/fragment" page first, other builds
    // "/moments/allmoments/fragment"; the followed page is always second, so both lists hold
    // exactly two entries.
    if (BaseApp.isStandardRelease()) {
      UMAnalyticsHelper.reportEvent(getMActivity(), false, 1, Util.buildParams(),
          "1.2_A512480_page.2_Default_area.2_A512481_ele");
      titles.add(getString(R.string.x));
      fragments.add((Fragment) ARouter.getInstance().build("/moments/growup/fragment")
          .withBoolean("fragmentShowNavBar", false).navigation());
    } else {
      titles.add(getString(R.string.H));
      fragments.add((Fragment) ARouter.getInstance().build("/moments/allmoments/fragment")
          .withBoolean("fragmentShowNavBar", false).navigation());
    }

    titles.add(getString(R.string.w));
    fragments.add((Fragment) ARouter.getInstance().build("/moments/followed/fragment")
        .withBoolean("fragmentShowNavBar", false).navigation());

    // Only standard release has the add group, so only it needs the eligibility check.
    if (BaseApp.isStandardRelease()) {
      checkEventCanJoin();
    }

    // Registers the pager and nav bar listeners here, before initViews sets the adapter.
    registerListeners();
    loadFloatingAdvertise();
    return true;
  }

  @Override
  protected void initViews() {
    // Paired with the unregister in onDestroyView, so messages stop when the view is gone.
    ChatManager.instance().registerMessageHandler(ChatType.kDependablePushMessage, this);
    getDataBindingView().navBar.setVisibility(View.VISIBLE);
    getDataBindingView().navBar.setBackViewVisible(getShowNavigationBarNew());

    // Standard release hides the nav bar's right image and adds through the add group; other
    // builds hide the group and use the nav bar's right image, which opens the tips dialog.
    if (BaseApp.isStandardRelease()) {
      getDataBindingView().navBar.setRightImageResource(0);

      getDataBindingView().imgAddMoments.setOnClickListener(this::onAddMomentsClick);
      getDataBindingView().viewMine.setOnClickListener(this::onMineClick);
    } else {
      getDataBindingView().navBar.setRightImageResource(R.drawable.e, getString(R.string.moments_add));
      getDataBindingView().vgAddMoments.setVisibility(View.GONE);
    }

    getDataBindingView().indicator.setTitles(titles.toArray(new String[]{}));
    getDataBindingView().indicator.setIndicatorColor(getResources().getColor(R.color.j));

    // Item ids equal positions and every item reports POSITION_UNCHANGED, so the adapter never
    // re-creates or moves pages; that holds because the list does not change after initData.
    pagerAdapter = getFragmentAdapter(new FragmentSelector() {
      @Override
      public int getCount() {
        return fragments.size();
      }

      @Override
      public Fragment getItem(int i) {
        return fragments.get(i);
      }

      @Override
      public long getItemId(int i) {
        return i;
      }

      @Override
      public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_UNCHANGED;
      }
    });

    getDataBindingView().viewPager.setAdapter(pagerAdapter);
    getDataBindingView().viewPager.setCurrentItem(0, true);

    // Restores the red dot on the followed tab from the stored flag, which onPageSelected clears.
    if (MomentsSPConstants.INSTANCE.getHasNewConcernedMoments()) {
      getDataBindingView().indicator.setRedPointPosition(getFollowedFragmentIndex());
    }
  }

  private void onAddMomentsClick(View view) {
    clickAddMoments();
  }

  private void onMineClick(View view) {
    openProfile();
  }

  @Override
  public View getNavBar() {
    return dataBindingView.navBar;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (getActivity() == null || getActivity().isDestroyed()) {
      return;
    }
    // Only accepted results from the two publishing screens switch to the followed tab; any other
    // result is just passed on below.
    if (resultCode == Activity.RESULT_OK
        && data != null
        && (requestCode == 1001
        || requestCode == 1000)) {
      getDataBindingView().viewPager.setCurrentItem(getFollowedFragmentIndex(), true);

      if (BaseApp.isStandardRelease()) {
        // Expects the publishing screen to return a serializable Podcast under "live"; a missing
        // extra gives a null podcast to the dialog.
        final Podcast podcast = (Podcast) data.getSerializableExtra("live");
        new AddPodcastSuccessDlg(getActivity(), podcast).show();
      }
    }

    // Every result, accepted or not, goes on to the followed fragment when one is present.
    if (getFollowedFragment() != null) {
      getFollowedFragment().onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Finds the followed page by type, not position; returns null if none of the pages is that type.
   */
  private FollowedMomentsFragment getFollowedFragment() {
    for (Fragment fragment : fragments) {
      if (fragment instanceof FollowedMomentsFragment) {
        return (FollowedMomentsFragment) fragment;
      }
    }
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle", "页面进入");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Done here rather than in onDestroy, matching registration in initViews, which runs once per
    // view.
    ChatManager.instance().unregisterMessageHandler(ChatType.kDependablePushMessage, this);
  }

  /**
   * Returns true to mark followed-podcast messages handled; all other message types are left for
   * other handlers.
   */
  @Override
  public boolean onMessage(ChatMessage chatMessage) {
    if (ChatMessageType.kFollowedPodcastMessage == chatMessage.type()) {
      // On the followed tab the list reloads at once; on any other tab only the red dot is set,
      // and the reload waits until that tab is opened.
      if (getDataBindingView().viewPager.getCurrentItem() == getFollowedFragmentIndex()) {
        refreshFollowedMoments();
      } else {
        getDataBindingView().indicator.setRedPointPosition(getFollowedFragmentIndex());
      }
      return true;
    }
    return false;
  }

  @Override
  public void onStart() {
    super.onStart();
    startTime = System.currentTimeMillis();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Example: onStart at 10000 and onStop at 13500 report 3500 as "client_ts".
    startTime = System.currentTimeMillis() - startTime;
    UMAnalyticsHelper.reportEvent(getMActivity(), false, 7, Util.buildParams(
        "refer_url", "unknown",
        "client_ts", startTime), "1.2_A512480_page.2_Default_area.2_A514856_ele");
  }

  /**
   * Ignores indices at or past the page count, so an indicator click outside the range does
   * nothing.
   */
  private void setCurrentPage(int index) {
    if (pagerAdapter.getCount() > index) {
      getDataBindingView().viewPager.setCurrentItem(index, true);
    }
  }

  private void onRightImageClick(View view) {
    onNavBarRightViewClick();
  }

  /**
   * Prefers the fragment transactor for going back; falls back to the activity's back handling
   * when the transactor is absent.
   */
  private void onBackClick(View view) {
    if (getMFragmentTransactor() != null) {
      getMFragmentTransactor().transactBack(-1, null);
    } else if (getMActivity() != null) {
      getMActivity().onBackPressed();
    }
  }

  /**
   * Scans by type and returns -1 when no followed page exists; with the lists built in initData it
   * is 1.
   */
  private int getFollowedFragmentIndex() {
    for (int i = 0; i < fragments.size(); i++) {
      if (fragments.get(i) instanceof FollowedMomentsFragment) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Clearing the red dot first keeps the marker off while the followed page reloads.
   */
  private void refreshFollowedMoments() {
    getDataBindingView().indicator.setRedPointPosition(-1);
    if (getFollowedFragment() != null) {
      getFollowedFragment().refresh();
    }
  }

  private void openProfile() {
    UMAnalyticsHelper.reportEvent(getMActivity(), false, 2, Util.buildParams(),
        "1.2_A512480_page.2_Default_area.2_A512489_ele");
    UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle", "我的按钮点击");

    ProfileService service =
        (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
    service.openProfile(getActivity(), new MemberInfo(CustomerAccountProfile.getInstance()));
  }

  /**
   * Hides the nav bar's right prompt on every tap, whichever path follows.
   */
  private void clickAddMoments() {
    UMAnalyticsHelper.reportEvent(getMActivity(), false, 2,
        Util.buildParams(),
        "1.2_A512480_page.2_Default_area.2_A512488_ele");

    getDataBindingView().navBar.setRightPromptVisible(false);

    String momentsString = getString(R.string.E);
    final String videoString = getString(R.string.n0);
    // Eligible users go straight to the video editor with code 1000; others choose between the two
    // publishing types.
    if (canJoinEvent) {
      UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle",
          "发视频按钮点击_活动");
      PodcastEditActivity.start(getActivity(), Podcast.Type.kVideo,
          1000);
    } else {
      // The dialog rows are these two strings, and the choice is later matched back by string
      // equality.
      final CharSequence[] items = {momentsString, videoString};
      AlertDialog dlg = new AlertDialog.Builder(getActivity()).setItems(items,
          (dialog, which) -> onAddMomentsChoice(items, videoString, momentsString, dialog, which)
      ).create();
      dlg.show();
    }
    UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle", "发圈 ICON 点击");
  }

  private void loadFloatingAdvertise() {
    if (AppInstanceHelper.getInstance().isFloatingAdvertiseEnabled()) {
      AdvertiseService service = (AdvertiseService) ARouter.getInstance()
          .build("/advertise/service/getposter").navigation();
      service.showFloatingAdvertise(this, 3001,
          new FloatingViewConfig.Builder(getContext()).build());
    }
  }

  private void onAddMomentsChoice(CharSequence[] items, String videoString, String momentsString,
                                  DialogInterface dialog, int which) {
    // Passes the tapped row's text instead of its index, so matching depends on the two strings
    // being different.
    onPublishTypeSelected(videoString, momentsString, items[which].toString());
  }

  /**
   * Moments opens the create route with code 1001 and video opens the editor with code 1000; text
   * matching neither does nothing.
   */
  private void onPublishTypeSelected(String videoString, String momentsString, String item) {
    if (item.equals(momentsString)) {
      UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle",
          "发图文按钮点击");
      ARouter.getInstance().build("/moments/moments/create").navigation(getActivity(),
          1001);
    } else if (item.equals(videoString)) {
      UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle", "发视频按钮点击");
      PodcastEditActivity.start(getActivity(), Podcast.Type.kVideo,
          1000);
    }
  }

  private void onNavBarRightViewClick() {
    // Gives the tips dialog the same two request codes, so its results reach onActivityResult like
    // the other publishing paths.
    new AddMomentsTipsPodCastDlg(getMActivity(), 1000,
        1001).show();
  }

  private void registerListeners() {
    getDataBindingView().viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
        // Keeps the indicator's underline in step with the pager while it scrolls.
        getDataBindingView().indicator.onScrolled(i, v);
      }

      @Override
      public void onPageSelected(int i) {
        // Compares against the type-based index, so the check follows the followed page wherever
        // it sits.
        if (i == getFollowedFragmentIndex()) {
          UMAnalyticsHelper.onEvent(getActivity(), "FriendCircle",
              "关注 TAB 进入");
          MomentsSPConstants constants = MomentsSPConstants.INSTANCE;
          // The reload happens only when the stored flag was set, and clearing the flag keeps the
          // red dot off on later visits.
          if (constants.getHasNewConcernedMoments()) {
            constants.setHasNewConcernedMoments(false);
            getDataBindingView().indicator.setRedPointPosition(-1);
            if (getFollowedFragment() != null) {
              getFollowedFragment().refresh();
            }
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

    // Indicator taps go through the range check in setCurrentPage before changing the page.
    getDataBindingView().indicator.setOnItemClick(index -> setCurrentPage(index));
    getDataBindingView().navBar.setOnRightImageClick(this::onRightImageClick);
    getDataBindingView().navBar.setBackViewClickListener(this::onBackClick);
  }
}
