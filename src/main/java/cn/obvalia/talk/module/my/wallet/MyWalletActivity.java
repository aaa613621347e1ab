/*
 * Shows the wallet screen: a header with profile balance and salary account sits above a paged
 * list of wallet entries. initData builds the header helper, account manager, data source and
 * salary view model, and initViews and registerListeners rely on those fields, so they must run
 * after it. The header is refreshed from three sources: profile updates, list updates, and the
 * salary account LiveData. Each onResume reloads the list, asks for a fresh profile and fetches
 * the salary account. For junior builds, an online config flag adds a nav bar action that opens
 * the withdrawal page in the app's web route.
 */
package cn.obvalia.talk.module.my.wallet;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountViewViewModel;
import cn.obvalia.talk.module.my.wallet.model.WalletDataSource;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.profile.account.AccountListener;

import core.base.route.RouteManager;
import core.base.talk.common.url.WebUrlType;
import core.base.talk.common.viewmodel.AppViewModels;

import lib.talk.main.R;
import lib.talk.main.util.stats.EventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyWalletActivity extends BaseActivity implements AccountListener.ProfileUpdateListener {

    private NavigationBarNew navBar;
    private AccountListener accountManager;
    private QueryListView detailListView;
    private WalletDataSource walletData;
    /**
     * Header view holder; it takes the profile and salary account and is refreshed whenever the
     * entry list or profile changes.
     */
    private WalletHeaderHelper presenter;
    private SalaryAccountViewViewModel salaryViewModel;

    /**
     * Starts the screen with no extras; nothing in the intent is read by initData.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void getViews() {
        navBar = findViewById(R.id.cl_nav_bar);
        detailListView = findViewById(R.id.qlDetail);
    }

    @Override
    protected boolean initData() {
        presenter = new WalletHeaderHelper(this);

        accountManager = AppInstances.getAccountManager();
        presenter.setProfile(accountManager.getProfile());

        walletData = new WalletDataSource();

        // The view model comes from AppViewModels for this activity. Its getSalaryAccount LiveData
        // is observed in initViews and filled by loadWithdrawAccount in onResume.
        salaryViewModel = AppViewModels.Companion.get(getApplication(), this, SalaryAccountViewViewModel.class);
        EventTracker.onEvent(this, "my_wallet", "页面进入");
        return true;
    }

    /**
     * Copies the account manager's current profile into the header; used on first display and on
     * each profile update.
     */
    private void loadBalance() {
        presenter.setProfile(accountManager.getProfile());
    }

    @Override
    protected void initViews() {
        loadBalance();

        ((ListView) detailListView.getRefreshableView()).addHeaderView(presenter.getView());

        // The adapter and loader share the same WalletDataSource, so reloads and list updates go
        // through one object.
        WalletListAdapter adapter = new WalletListAdapter(this, walletData);
        detailListView.setLoaderAdapter(walletData, adapter);

        // The observer is tied to this activity's lifecycle; the null check guards the header
        // helper before it writes the salary data.
        salaryViewModel.getSalaryAccount()
                .observe(this, data -> {
                    if (presenter != null) {
                        presenter.setSalaryAccount(data);
                    }
                });

        // Only the exact value 1 together with a junior build shows the button; any other value
        // leaves the nav bar unchanged.
        int disableWalletWithdrawal = AppInstances.getOnlineConfig().getConfig().optInt("disable_wallet_withdrawal");
        if (BaseApp.isJuniorApp() && disableWalletWithdrawal == 1) {
            navBar.setRightText("提现");
            navBar.setRightTextColor(getResources().getColor(R.color.c_5a73ff));
            navBar.setOnRightTextClick(v->{
                try {
                    // The withdrawal URL is percent-encoded so its own '?' or '&' become %3F or
                    // %26 and stay inside the single url parameter of the /web route.
                    RouteManager.instance().route(MyWalletActivity.this, "/web?url=" + URLEncoder.encode(
                            WebUrlType.kWithdrawal.url(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by the JVM, so this branch only logs.
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected void registerListeners() {
        // Paired with the unregister in onDestroy; without it the account manager keeps a
        // reference to a finished activity.
        accountManager.registerProfileUpdateListener(this);
        walletData.registerOnListUpdateListener(() -> {
            // List updates can arrive after the screen is gone, so a destroyed activity ignores
            // them.
            if (isDestroy()) {
                return;
            }
            if (null != presenter) {
                presenter.refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountManager.unregisterProfileUpdateListener(this);
    }

    @Override
    public void onProfileUpdate() {
        loadBalance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reload order: entries first, then a profile request whose result reaches the header
        // through onProfileUpdate, then an immediate header refresh from cached data.
        detailListView.reload();
        accountManager.refreshProfile();
        presenter.refresh();
        // 拉取薪资账户信息
        salaryViewModel.loadWithdrawAccount(this);
    }
}
