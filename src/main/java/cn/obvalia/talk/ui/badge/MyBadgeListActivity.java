/*
 * Shows the signed-in user's own badges in a grid, with a header from BadgeManager that shows the
 * achieved count and user details, and offers a paid make-up check-in from the nav bar. onCreate
 * fetches the badge list, fills the adapter and sums the badge counts into the header. Tapping an
 * earned badge fetches and shows a share image; tapping an unearned one opens the detail dialog.
 * The check-in flow loads pricing, asks for confirmation, buys the check-in and, when the balance
 * is short, opens recharge and retries once that returns with RESULT_OK.
 */
package cn.obvalia.talk.ui.badge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.cydevex.net.HttpTask;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.image.ImageLoader;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.weldalor.core.share.ShareContent;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.core.AppContext;
import cn.obvalia.talk.core.profile.UserChangeObserver;
import cn.obvalia.talk.core.profile.UserProfile;
import cn.obvalia.talk.core.badge.BadgeData;
import cn.obvalia.talk.core.net.CommonParams;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.BadgeDetailDialog;
import cn.obvalia.talk.ui.dialog.BadgeShareDialog;
import cn.obvalia.talk.ui.pay.RechargeActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.span.SpanUtils;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.api.BadgeApi;
import cn.obvalia.talk.ui.utils.api.CheckInApi;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgeListActivity extends BaseActivity implements UserChangeObserver.Listener, BadgeAdapter.OnBadgeClickListener {
    /**
     * Profile whose change listener is registered here and whose refreshData is called after a
     * successful make-up check-in.
     */
    private UserProfile user;
    private GridViewWithHeaderAndFooter gridView;
    private BadgeAdapter adapter;
    /**
     * Supplies the grid header view and receives both the user and the achieved-badge total.
     */
    private BadgeManager badgeManager;

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_badge_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the badges only if the activity is still alive once the base setup has run. The
        // waiting dialog is dismissed on both the success and the failure path.
        if (!isFinishing()) {
            DialogUtil.showWaitingDialog(this);
            BadgeApi.loadBadges(this, AppContext.getInstance().getCurrentUser(), new HttpTask.OnTaskFinishListener() {
                @Override
                public void onTaskFinish(HttpTask httpTask) {
                    DialogUtil.dismissWaitingDialog(MyBadgeListActivity.this);
                    if (httpTask.result.success) {
                        if (httpTask.result.json.has("ent")) {
                            // Badges sit under "ent"."badges". A missing array leaves the grid
                            // empty without any message.
                            JSONArray jsonArray = httpTask.result.json.optJSONObject("ent").optJSONArray("badges");
                            if (jsonArray != null) {
                                ArrayList<BadgeData> badgeDatas = new ArrayList<>();
                                // Sum of every badge's count, not the number of distinct badges.
                                // For example, counts 2, 0 and 1 give 3.
                                int temCount = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BadgeData badgeData = new BadgeData().parse(jsonArray.optJSONObject(i));
                                    temCount += badgeData.getCount();
                                    badgeDatas.add(badgeData);
                                }
                                // Null checks keep the callback from failing if the views were
                                // never set up.
                                if (adapter != null) {
                                    adapter.setBadges(badgeDatas);
                                }
                                if (badgeManager != null) {
                                    badgeManager.setAchievedCount(temCount);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(httpTask.result.errorMessage());
                    }
                }
            });
        }
    }

    @Override
    protected boolean initData() {
        // Returning false here signals to the base class that setup failed when no profile is
        // available.
        user = (UserProfile) AppContext.getUserProfile();
        badgeManager = new BadgeManager(this);
        return user != null && badgeManager != null;
    }

    @Override
    protected void getViews() {
        gridView = findViewById(AppResources.Id.gvBadges);
    }

    @Override
    protected void initViews() {
        // The right nav-bar text starts the make-up check-in flow in onNavBarRightViewClick.
        getMNavBar().setRightText(getString(AppResources.StringRes.my_activity_buy_check_in));
        getMNavBar().setRightTextColor(getResources().getColor(AppResources.ColorRes.text_color_clickable));
        // Starts with no data. The network callback in onCreate supplies the list through
        // setBadges.
        adapter = new BadgeAdapter(this, null);
        adapter.setOnBadgeClickListener(this);
        if (badgeManager != null) {
            // The header must be added before setAdapter so the grid includes it.
            gridView.addHeaderView(badgeManager.getHeaderView());
        }
        gridView.setAdapter(adapter);
        // Fills the header from the current profile before any badge data arrives.
        badgeManager.update(user);
    }

    @Override
    protected void registerListeners() {
        // Paired with the removal in onDestroy so the profile does not keep a reference to a
        // destroyed activity.
        user.addOnChangeListener((UserChangeObserver.Listener) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (user != null) {
            user.removeOnChangeListener((UserChangeObserver.Listener) this);
        }
    }

    /**
     * Updates only the header from the user and redraws the grid. The badge list itself is not
     * fetched again.
     */
    @Override
    public void refresh() {
        if (badgeManager != null) {
            badgeManager.update(user);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share dialog and leaves the activity only when none was
        // showing.
        if(!BadgeShareDialog.hideIfShowing(this)){
            super.onBackPressed();
        }
    }

    @Override
    public void onBadgeClick(final BadgeData badgeData) {
        // A positive count marks an earned badge, which gets a share image. A count of zero or
        // less opens the detail dialog.
        if (badgeData.getCount() > 0) {
            EventTracker.trackEvent(MyBadgeListActivity.this, "achievement", "已点亮徽章点击");
            JSONObject j = new JSONObject();
            try {
                j.put("key", badgeData.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtil.showWaitingDialog(this);
            // Requests the share payload for this badge key. Its "ent"."img" string holds the
            // share content.
            CommonParams.request("/honour/badge/info/share/img", j, new HttpTask.OnTaskFinishListener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    DialogUtil.dismissWaitingDialog(MyBadgeListActivity.this);
                    if (task.result.success) {
                        String resultStr = task.result.json.optJSONObject("ent").optString("img");
                        if (!TextUtils.isEmpty(resultStr)) {
                            // The image is downloaded before the dialog opens. If the load fails,
                            // nothing is shown and no message appears.
                            final ShareContent shareContent = new ShareContent().parse(resultStr);
                            final String url = shareContent.getImageUrl();
                            AppContext.getInstance().getImageLoader().loadImage(url, new ImageLoader.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(boolean success, Bitmap bitmap, String hashKey) {
                                    if (success) {
                                        BadgeShareDialog.showBadgeShare(MyBadgeListActivity.this).setShareImage(bitmap, shareContent, url);
                                    }
                                }
                            });
                        }
                    }

                }
            });
        } else {
            EventTracker.trackEvent(MyBadgeListActivity.this, "achievement", "未点亮徽章点击");
            BadgeDetailDialog dialog = BadgeDetailDialog.showBadgeDetail(this);
            if (dialog != null) {
                dialog.setBadge(badgeData).setUser(user);
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.trackEvent(MyBadgeListActivity.this, "achievement", "补打卡按钮点击");
        // Gets the number of check-ins that can be bought, their price and the user's budget. A
        // count of zero means there is nothing to buy.
        CheckInApi.loadCheckInInfo(AppContext.getInstance().getCurrentUser(), new CheckInApi.CheckInCallback() {
            @Override
            public void onInfo(final int count, final int price, int budget) {
                if (count == 0) {
                    ToastUtil.showToast(AppResources.StringRes.my_activity_buy_check_in_good);
                } else {
                    // The first part shows the formatted price and the count. The second part
                    // includes the budget, which is shown in yellow.
                    String part1 = getString(AppResources.StringRes.my_activity_buy_check_in_desc, StringUtils.formatPrice(price), count);
                    String spanText2Color = Integer.toString(budget);
                    String part2 = getString(AppResources.StringRes.my_activity_buy_check_in_desc2, spanText2Color);
                    String allText = part1 + part2;
                    // The colour starts at the budget's first position within part2, shifted by
                    // part1's length into allText. For example, with a part1 length of 20, a part2
                    // of "Balance 35" and a budget of "35", indexOf gives 8, so the colour covers
                    // offsets 28 to 29.
                    SDAlertDlg.show(SpanUtils.colorSpan(part1.length() + part2.indexOf(spanText2Color), spanText2Color.length(), allText, getResources().getColor(AppResources.ColorRes.main_yellow)), MyBadgeListActivity.this, new SDAlertDlg.OnDlgClickListener() {
                        @Override
                        public void onDlgButtonClick(boolean confirm) {
                            if (confirm) {
                                CheckInApi.checkIn(AppContext.getInstance().getCurrentUser(), count, price, new CheckInApi.CheckInResultCallback() {
                                    @Override
                                    public void onError(String errorMsg) {
                                        ToastUtil.showToast(errorMsg);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        EventTracker.trackEvent(MyBadgeListActivity.this, "achievement", "补打卡成功");
                                        // Refreshing the profile updates the data that the header
                                        // and the badge state depend on.
                                        user.refreshData();
                                    }

                                    @Override
                                    public void onNeedTopUp(String errorMsg) {
                                        SDAlertDlg.show(errorMsg, MyBadgeListActivity.this, new SDAlertDlg.OnDlgClickListener() {
                                            @Override
                                            public void onDlgButtonClick(boolean confirm) {
                                                if (confirm) {
                                                    // Request code 1000 is matched in onActivityResult.
                                                    // The check-in price is passed as the amount to
                                                    // recharge.
                                                    RechargeActivity.start(MyBadgeListActivity.this, price, 1000);
                                                }
                                            }
                                        }).setConfirmText(getString(AppResources.StringRes.top_up)).setConfirmColor(AppResources.ColorRes.main_green);
                                    }
                                });
                            }
                        }
                    }).setConfirmColor(AppResources.ColorRes.main_green);
                }

            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry the make-up check-in once the top-up has succeeded
        if (RESULT_OK == resultCode) {
            // Re-running the click handler loads fresh pricing and asks for confirmation again
            // rather than buying at once.
            if (requestCode == 1000) {
                onNavBarRightViewClick();
            }
        }
    }
}
