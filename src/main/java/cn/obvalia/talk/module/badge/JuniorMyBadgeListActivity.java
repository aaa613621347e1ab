/*
 * Lists the signed-in user's badges in a grid whose header view comes from BadgeListPresenter. The
 * badge list is fetched from the server in onCreate and handed to BadgeListAdapter. Tapping a
 * badge opens BadgeDetailDialog and logs an analytics event for its earned or unearned status;
 * sharing from that dialog goes through BadgeShareManager with JuniorShareCallback. The activity
 * registers with the account for profile updates in registerListeners and unregisters in
 * onDestroy. Profile changes and presenter changes both just redraw the adapter.
 */
package cn.obvalia.talk.module.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.LoadingDialogUtil;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.badge.dialog.BadgeDetailDialog;
import cn.obvalia.talk.module.badge.dialog.CertificationDetailDialog;
import cn.obvalia.talk.module.badge.api.BadgeShareManager;

import com.obvalia.talk.profile.account.Account;
import com.obvalia.talk.profile.account.AccountListener;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;
import app.common.web.WebViewUtils;
import app.talk.main.IdRes;
import app.talk.main.LayoutRes;
import app.talk.main.analytics.event.EventTracker;

import lib.talk.share.ShareChannel;
import lib.talk.net.http.HttpResponse;
import lib.talk.business.badge.model.Badge;
import lib.talk.business.common.share.ShareDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JuniorMyBadgeListActivity extends BaseActivity implements AccountListener.ProfileUpdateListener,
        BadgeListAdapter.OnBadgeClickListener, WebViewUtils.WebShareCallback, BadgeListPresenter.PresenterCallback {

    private GridViewWithHeaderAndFooter gridView;
    private BadgeListAdapter adapter;
    private BadgeListPresenter presenter;

    private Account account;
    ShareDialog shareHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, JuniorMyBadgeListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBadgeClick(final Badge badge) {
        // The lambda runs only when the dialog triggers sharing. It logs the click, shows a
        // loading dialog and starts the share request for this badge.
        BadgeDetailDialog dlg = BadgeDetailDialog.show(this, () -> {
            EventTracker.track(this, "My_Achivments", "徽章分享点击");
            LoadingDialogUtil.show(this);
            BadgeShareManager.share(badge.getId(), new JuniorShareCallback(this));
        });

        // show can return null, in which case no badge or user is set on the dialog.
        if (null != dlg) {
            dlg.setBadge(badge);
            dlg.setUser(this.account);
        }

        // Status 0 is logged as not earned and anything else as earned, the same split
        // BadgeActivity uses for its styling.
        if (badge.getStatus() == 0) {
            EventTracker.track(this, "My_Achivments", "徽章点击未获得");
        } else {
            EventTracker.track(this, "My_Achivments", "徽章点击已获得");
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_badge_list_junior;
    }

    @Override
    protected void getViews() {
        gridView = (GridViewWithHeaderAndFooter) findViewById(IdRes.gvBadges);
        presenter = new BadgeListPresenter(this, gridView);
    }

    @Override
    protected boolean initData() {
        // Without an account, setup reports failure before the share dialog is created.
        this.account = (Account) AppInstances.getAccount();
        if (null == this.account) {
            return false;
        }

        this.shareHelper = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);
        return true;
    }

    @Override
    protected void initViews() {
        // A full-width, 1-pixel-high empty footer. The adapter starts with a null badge list, and
        // the data arrives later from the request in onCreate.
        TextView textView1 = new TextView(this);
        textView1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        gridView.addHeaderView(presenter.getHeaderView());
        gridView.addFooterView(textView1);

        this.adapter = new BadgeListAdapter(this, null, 2,
                AndroidVersion.dp(15, this));
        this.adapter.setOnBadgeClickListener(this);
        this.gridView.setAdapter(this.adapter);
    }

    @Override
    public void onBackPressed() {
        // An open certification dialog is closed first; the screen is left only when none was
        // open.
        if (CertificationDetailDialog.dismiss(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already marked destroyed once base setup is done, neither the badge
        // request nor the presenter load is started.
        if (isDestroy()) {
            return;
        }

        LoadingDialogUtil.show(this);
        BadgeShareManager.requestBadges(this, AppInstances.getMemberInfo().getId(), badgeWrap -> {
            LoadingDialogUtil.dismiss(this);
            HttpResponse response = badgeWrap.response;
            // The list is parsed only when the response has "ent". A missing "badges" array
            // returns quietly, with the loading dialog already dismissed. Each entry becomes a
            // Badge through parseJson. The adapter null check covers the case where initViews did
            // not create one.
            if (response.success) {
                if (response.json.has("ent")) {
                    JSONArray badges = badgeWrap.response.json.optJSONObject("ent").optJSONArray("badges");
                    if (null == badges) {
                        return;
                    }

                    ArrayList<Badge> badgeArrayList = new ArrayList<>();
                    for (int i = 0; i < badges.length(); i++) {
                        JSONObject badgeJson = badges.optJSONObject(i);
                        badgeArrayList.add(new Badge().parseJson(badgeJson));
                    }

                    if (null != adapter) {
                        adapter.setBadges(badgeArrayList);
                    }
                }
            } else {
                ToastUtil.show(response.getErrorMessage());
            }
        });

        // The presenter starts loading straight away, without waiting for the badge request.
        presenter.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // account is null when initData failed; unregistering happens only when one was found.
        if (null != account) {
            account.unregister(this);
        }
    }

    @Override
    public void onProfileUpdate() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShareReturn(boolean success, ShareChannel channel) {
        if (success) {
            EventTracker.track(this, "My_Achivments", "徽章分享成功");
        }
    }

    @Override
    public void onDataChanged() {
        if (null != this.adapter) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Uses shareHelper and account from initData, so this must run only after that has succeeded.
     */
    @Override
    protected void registerListeners() {
        this.shareHelper.setListener(this);
        this.account.register(this);
        this.presenter.setCallback(this);
    }

    @Override
    public void onShareClick(ShareChannel channel) {

    }
}
