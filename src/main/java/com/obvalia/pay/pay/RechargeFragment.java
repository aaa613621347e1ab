/*
 * Shows a recharge screen with five preset amount labels plus a free-entry amount label, and
 * starts Alipay, WeChat or PayPal payments for the chosen amount. The labels are first filled from
 * default configs, then refilled from the /topup/config response. Each fill preselects the first
 * preset that reaches the routed amount. The shared fields selectedAmount and selectedLabel are
 * changed by label clicks, typed input and config binding, and each change recomputes a greedy
 * reward hint. Alipay and WeChat report back through the sheet-status callbacks. PayPal first
 * needs a confirm dialog whose confirm button counts down three seconds. Profile updates close the
 * screen when an amount was routed in.
 */
package com.obvalia.pay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.input.DecimalCountInputFilter;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.model.Action;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.pay.R;
import com.obvalia.pay.databinding.FragmentRechargeBinding;
import com.obvalia.pay.pay.model.PaySheetBuilder;
import com.obvalia.pay.pay.model.TopUpConfig;
import com.obvalia.pay.pay.model.TopUpConfigResolver;
import com.obvalia.pay.pay.operation.PayOperation;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/pay/recharge/fragment")
public class RechargeFragment extends BaseFragment<FragmentRechargeBinding> implements
        View.OnClickListener, PayOperation.OnCheckSheetStatus, IAccountProfile.OnProfileUpdateListener {

    /**
     * 自動充值数量
     */
    @Autowired(name = "amount")
    double mAmountToRecharge = 0;

    /**
     * Index 0 to 4 feed labels slAmount1 to slAmount5, so the list must hold at least five entries
     * whenever it is bound or read.
     */
    private final ArrayList<TopUpConfig> topUpConfigs = new ArrayList<>();
    /**
     * The amount in currency units; payment calls multiply it by 100 and cast it to int, which
     * truncates, so 12.5 is sent as 1250.
     */
    private float selectedAmount = 0;
    private SelectLabel selectedLabel;
    private SDAlertDlg confirmDialog;
    private Handler handler;
    /**
     * Seconds left before PayPal confirmation is accepted; 0 means the confirm button is live.
     */
    private int countdownSeconds = 3;
    // Counts down once per second before the confirm button of the dialog becomes usable
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps only one pending tick, even if a tick was already
            // queued.
            handler.removeCallbacks(this);
            countdownSeconds--;
            updateConfirmButton();
            if (countdownSeconds > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Greedy split of the amount over the first five configs, largest amount first, using only
     * configs with a reward. For example, with presets 100 (reward 10) and 50 (reward 5) and an
     * amount of 230: two 100s give 20 and leave 30, then 50 no longer fits, so the hint shows a
     * reward of 20. The hint is cleared first and stays empty when the total reward is 0.
     */
    private void updateRewardHint(float amount) {
        dataBindingView.tvRewardHint.setText("");
        // subList(0, 5) throws if fewer than five configs are loaded; the copy keeps the sort from
        // reordering topUpConfigs, whose order drives the labels.
        ArrayList<TopUpConfig> configs = new ArrayList<>(topUpConfigs.subList(0, 5));
        configs.sort((o1, o2) -> {
            if (o1.amount() == o2.amount()) {
                return 0;
            } else if (o1.amount() > o2.amount()) {
                return -1;
            }

            return 1;
        });

        float currentAmount = amount;
        int reward = 0;
        for (TopUpConfig config : configs) {
            if (config.reward() > 0
                    && currentAmount >= config.amount()) {
                // Float division cast to int floors, giving how many whole units of this preset
                // fit into what is left.
                int num = (int) (currentAmount / config.amount());
                reward += num * config.reward();
                currentAmount -= num * config.amount();
            }
        }

        if (reward > 0) {
            dataBindingView.tvRewardHint.setText(String.format(Locale.getDefault(), "充值%.2f即送%d", amount, reward));
        }
    }

    /**
     * Stops the countdown before dismissing, so a pending tick cannot update a dismissed dialog.
     */
    private void dismissConfirmDialog() {
        if (null != handler) {
            handler.removeCallbacks(countdownRunnable);
        }

        if (null != confirmDialog) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Fills each preset label and selects the first whose amount is at least mAmountToRecharge.
     * For example, with presets 6, 30, 68, 128 and 328 and a routed 50, the third label is chosen.
     * With the default of 0, the first non-negative preset wins. If none qualifies, the free-entry
     * label is selected with amount 0.
     */
    private void bindTopUpConfigs() {
        dataBindingView.slAmount1.setText(formatAmount(topUpConfigs.get(0).amount()));
        dataBindingView.slAmount1.setReward(topUpConfigs.get(0).reward());

        boolean selected = false;
        if (topUpConfigs.get(0).amount() >= mAmountToRecharge) {
            selected = true;
            selectedAmount = topUpConfigs.get(0).amount();
            selectAmount(dataBindingView.slAmount1.getId());
        }

        dataBindingView.slAmount2.setText(formatAmount(topUpConfigs.get(1).amount()));
        dataBindingView.slAmount2.setReward(topUpConfigs.get(1).reward());

        if (!selected && topUpConfigs.get(1).amount() >= mAmountToRecharge) {
            selected = true;
            selectedAmount = topUpConfigs.get(1).amount();
            selectAmount(dataBindingView.slAmount2.getId());
        }

        dataBindingView.slAmount3.setText(formatAmount(topUpConfigs.get(2).amount()));
        dataBindingView.slAmount3.setReward(topUpConfigs.get(2).reward());

        if (!selected && topUpConfigs.get(2).amount() >= mAmountToRecharge) {
            selected = true;
            selectedAmount = topUpConfigs.get(2).amount();
            selectAmount(dataBindingView.slAmount3.getId());
        }

        dataBindingView.slAmount4.setText(formatAmount(topUpConfigs.get(3).amount()));
        dataBindingView.slAmount4.setReward(topUpConfigs.get(3).reward());

        if (!selected && topUpConfigs.get(3).amount() >= mAmountToRecharge) {
            selected = true;
            selectedAmount = topUpConfigs.get(3).amount();
            selectAmount(dataBindingView.slAmount4.getId());
        }

        dataBindingView.slAmount5.setText(formatAmount(topUpConfigs.get(4).amount()));
        dataBindingView.slAmount5.setReward(topUpConfigs.get(4).reward());

        if (!selected && topUpConfigs.get(4).amount() >= mAmountToRecharge) {
            selected = true;
            selectedAmount = topUpConfigs.get(4).amount();
            selectAmount(dataBindingView.slAmount5.getId());
        }

        if (!selected) {
            selectedAmount = 0;
            selectAmount(dataBindingView.slOtherAmount.getId());
        }

        updateRewardHint(selectedAmount);
    }

    private IAccountProfile getAccountProfile() {
        return BaseApp.isServerApp() ? ServerAccountProfile.getInstance() :
                CustomerAccountProfile.getInstance();
    }

    /**
     * Formats the amount as a whole number after the currency sign, with no decimals.
     */
    private String formatAmount(int amount) {
        return "￥" + amount;
    }

    /**
     * Sends an empty JSON body; the request is tied to this fragment's lifecycle, and
     * onConfigLoaded removes the progress HUD on both success and failure.
     */
    private void loadTopUpConfigs() {
        JSONObject jsonObject = new JSONObject();
        XCProgressHUD.show(getMActivity());
        new HttpTaskBuilder("/topup/config").setParams(jsonObject)
                .setLifecycleOwner(this)
                .setListener(task -> onConfigLoaded(task))
                .execute();
    }

    /**
     * Shown only when the response carries an "activity" object and the banner is not marked
     * hidden.
     */
    private void showActivityBanner(JSONObject jsonActivityInfo) {
        if (null != jsonActivityInfo && !AppInstanceHelper.getInstance().isActivityBannerHidden()) {
            dataBindingView.vgActivity.setVisibility(View.VISIBLE);
            dataBindingView.tvActivityDescription.setVisibility(View.VISIBLE);
            dataBindingView.btnActivity.setVisibility(View.VISIBLE);
            dataBindingView.tvActivityTitle.setText(jsonActivityInfo.optString("title"));
            dataBindingView.tvActivityDescription.setText(jsonActivityInfo.optString("description"));
            try {
                // The "action" field holds JSON as a string; if it does not parse, the exception
                // is caught. The button then keeps its text and the analytics-only listener set in
                // initViews.
                Action action = new Action().parse(new JSONObject(jsonActivityInfo.optString("action")));
                if (null != action) {
                    dataBindingView.btnActivity.setText(action.title());
                    dataBindingView.btnActivity.setOnClickListener(view -> onActivityClick(action, view));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onConfigLoaded(HttpTask httpTask) {
        XCProgressHUD.dismiss(getMActivity());
        // On success the defaults are replaced and the labels rebound, which can move the
        // preselection. On failure a toast is shown and the default configs stay in place.
        if (httpTask.result.success) {
            JSONObject jsonObject = httpTask.result.data;
            topUpConfigs.clear();
            topUpConfigs.addAll(TopUpConfigResolver.resolve(jsonObject));
            bindTopUpConfigs();
            showActivityBanner(null == jsonObject ? null : jsonObject.optJSONObject("activity"));
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(httpTask.result.getMessage());
        }
    }

    private void onActivityClick(Action action, View view) {
        if (null != getMActivity()) {
            Action.Companion.doAction(getMActivity(), action);
        }
    }

    /**
     * Opens a single chat with the service member's user id as the uid route parameter.
     */
    private void openChat(View view) {
        Param param = new Param();
        param.put("uid", MemberInfoManager.getInstance().getServiceMember().getUserId());
        RouterConstants.INSTANCE.openUrl(getMActivity(), "/im/chat/single/:uid", param);
    }

    /**
     * Reveals the WeChat button in place of the "more payment" link; this is the only path that
     * shows it again after junior apps hide it.
     */
    private void switchPaymentButtons(View view) {
        dataBindingView.tvMorePayment.setVisibility(View.GONE);
        dataBindingView.btnWechatPay.setVisibility(View.VISIBLE);
    }

    /**
     * An empty field sets the amount to 0 and refreshes the hint for that amount before returning.
     */
    private void onAmountChanged(String amount) {
        if (TextUtils.isEmpty(amount)) {
            selectedAmount = 0;
            updateRewardHint(selectedAmount);
            return;
        } else {
            // A leading dot is prefixed with 0, so ".5" parses as 0.5.
            if (amount.startsWith(".")) {
                amount = "0" + amount;
            }
            selectedAmount = Float.parseFloat(amount);

            // Warns when a third decimal digit is present: 1.234 gives 1234 % 10 = 4 and shows the
            // tip, while 12.5 gives 12500 % 10 = 0 and does not.
            if (selectedAmount * 1000 % 10 > 0) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(getResources().getString(R.string.recharge_amount_precision_tip));
            }
        }

        updateRewardHint(selectedAmount);
    }

    /**
     * Prefers the fragment transactor and reports RESULT_OK; otherwise it falls back to the
     * activity's back handling.
     */
    private void onBackClick(View view) {
        if (null != getMFragmentTransactor()) {
            getMFragmentTransactor().transactBack(Activity.RESULT_OK, null);
        } else if (null != getMActivity()) {
            getMActivity().onBackPressed();
        }
    }

    /**
     * Re-enables the PayPal button that onConfirmDialogResult disabled, and shows the message only
     * on failure.
     */
    private void onPayResult(boolean success, String message) {
        dataBindingView.btnPaypal.setClickable(true);
        if (!success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
        }
    }

    private void onConfirmDialogResult(boolean confirmed) {
        // Pressing confirm while the countdown still runs opens the dialog again instead of
        // paying. The running countdown keeps updating it until it reaches 0.
        if (confirmed && countdownSeconds > 0) {
            showConfirmDialog();
            return;
        }

        handler.removeCallbacks(countdownRunnable);
        if (confirmed) {
            dataBindingView.btnPaypal.setClickable(false);
            // The two -1 arguments are passed as given; the amount goes in as whole hundredths.
            PayOperation.requestDepositOrder(getMActivity(), -1, -1,
                    (int) (selectedAmount * 100), (success, message) -> onPayResult(success, message));
        }
    }

    /**
     * Clicking the same preset again does nothing, while the free-entry label may be reselected
     * and resets the amount to 0. The previous label is toggled off before the new one is toggled
     * on. An unknown id leaves selectedLabel unchanged, so it goes off and back on.
     */
    private void selectAmount(int viewId) {
        if (null != selectedLabel && selectedLabel.getId() == viewId &&
                R.id.sl_other_amount != viewId) {
            return;
        }

        if (null != selectedLabel) {
            selectedLabel.toggleSelected();
        }

        if (R.id.sl_amount_5 == viewId) {
            selectedAmount = topUpConfigs.get(4).amount();
            selectedLabel = dataBindingView.slAmount5;
        } else if (R.id.sl_amount_1 == viewId) {
            selectedAmount = topUpConfigs.get(0).amount();
            selectedLabel = dataBindingView.slAmount1;
        } else if (R.id.sl_amount_2 == viewId) {
            selectedAmount = topUpConfigs.get(1).amount();
            selectedLabel = dataBindingView.slAmount2;
        } else if (R.id.sl_amount_3 == viewId) {
            selectedAmount = topUpConfigs.get(2).amount();
            selectedLabel = dataBindingView.slAmount3;
        } else if (R.id.sl_amount_4 == viewId) {
            selectedAmount = topUpConfigs.get(3).amount();
            selectedLabel = dataBindingView.slAmount4;
        } else if (R.id.sl_other_amount == viewId) { // 其他金额
            selectedAmount = 0;
            selectedLabel = dataBindingView.slOtherAmount;
        }

        if (null != selectedLabel) {
            selectedLabel.toggleSelected();
        }
        updateRewardHint(selectedAmount);
    }

    /**
     * While counting down, the button text gets a suffix such as "(2)" and the countdown colour;
     * at 0 the plain text and the enabled colour are used.
     */
    private void updateConfirmButton() {
        int color = R.color.confirm_text_enabled;
        String countdown = "";
        if (countdownSeconds > 0) {
            countdown = "(" + countdownSeconds + ")";
            color = R.color.confirm_text_countdown;
        }

        if (null != confirmDialog) {
            confirmDialog.setConfirmText(getString(R.string.paypal_confirm_ok) + countdown);
            confirmDialog.setConfirmTextColor(color);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons, which both go to
     * onConfirmDialogResult.
     */
    private void showConfirmDialog() {
        if (null != getMActivity()) {
            confirmDialog = SDAlertDlg.show(getString(R.string.paypal_confirm_message), getMActivity(),
                    confirmed -> onConfirmDialogResult(confirmed));
            if (null != confirmDialog) {
                confirmDialog.setCancelable(false);
                confirmDialog.setCancelText(getString(R.string.paypal_confirm_cancel));
                updateConfirmButton();
            }
        }
    }

    private void registerListeners() {
        dataBindingView.tvMorePayment.setOnClickListener(view -> switchPaymentButtons(view));
        // Paired with removeListener in onDestroy.
        getAccountProfile().addListener(this);
        dataBindingView.slOtherAmount.setOnTextChangedListener(amount -> onAmountChanged(amount));
        dataBindingView.navBar.setBackViewClickListener(view -> onBackClick(view));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recharge;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected boolean initData() {
        topUpConfigs.clear();
        topUpConfigs.addAll(TopUpConfigResolver.createDefaultConfigs());
        return true;
    }

    @Override
    protected void initViews() {
        // Main-looper handler that posts the PayPal countdown ticks.
        handler = new Handler(Looper.getMainLooper());

        dataBindingView.btnAlipay.setOnClickListener(this);
        dataBindingView.btnWechatPay.setOnClickListener(this);
        dataBindingView.btnPaypal.setOnClickListener(this);
        dataBindingView.btnActivity.setOnClickListener(this);
        dataBindingView.slAmount5.setOnClickListener(this);
        dataBindingView.slAmount1.setOnClickListener(this);
        dataBindingView.slAmount2.setOnClickListener(this);
        dataBindingView.slAmount3.setOnClickListener(this);
        dataBindingView.slAmount4.setOnClickListener(this);
        dataBindingView.slOtherAmount.setOnClickListener(this);
        dataBindingView.slOtherAmount.setInputFilters(new InputFilter[]{new DecimalCountInputFilter(2)});

        // Junior apps hide WeChat and "more payment" unless the online flag rendavel_junior_verify
        // is true.
        if (BaseApp.isJuniorApp() && !OnlineConfig.getInstance().getConfig().optBoolean("rendavel_junior_verify", false)) {
            dataBindingView.tvMorePayment.setVisibility(View.GONE);
            dataBindingView.btnWechatPay.setVisibility(View.GONE);
        }

        // Seeding with slAmount1 means the first selectAmount call toggles it off before selecting
        // another label. If slAmount1 itself qualifies, the same-id early return leaves it as it
        // is.
        selectedLabel = dataBindingView.slAmount1;
        bindTopUpConfigs();
        loadTopUpConfigs();

        // Tips text comes from online config when enabled. Otherwise junior apps get the failure
        // tip with a clickable customer-service keyword that opens the chat, and other apps hide
        // it.
        if (BaseApp.isRechargeTipsFromConfig()) {
            dataBindingView.tvTips.setVisibility(View.VISIBLE);
            dataBindingView.tvTips.setText(OnlineConfig.getInstance().getRechargeTips());
        } else if (BaseApp.isJuniorApp()) {
            dataBindingView.tvTips.setVisibility(View.VISIBLE);
            dataBindingView.tvTips.setMovementMethod(LinkMovementMethod.getInstance());
            String contactKeyword = getString(R.string.contact_customer_service);
            String recharge_failed_tips_with_server = getString(R.string.recharge_failed_tips) + "\n" +
                    contactKeyword;
            // The clickable span starts where the keyword occurs in the joined text and spans the
            // keyword's length.
            dataBindingView.tvTips.setText(SpanUtils.setClickableColorSpan(recharge_failed_tips_with_server.indexOf(contactKeyword), contactKeyword.length()
                    , recharge_failed_tips_with_server, ResourcesUtils.getColor(getMActivity(), R.color.link_text),
                    false, view -> openChat(view)));
        } else {
            dataBindingView.tvTips.setVisibility(View.GONE);
        }

        registerListeners();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A zero amount is refused with a toast before any payment starts.
        if (R.id.btn_alipay == id) {
            if (0.0f == selectedAmount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.recharge_amount_empty_tip));
                return;
            }
            // Stays unclickable until onResume or onSheetStatusFailed re-enables it, which blocks
            // a double submit.
            dataBindingView.btnAlipay.setClickable(false);
            PayOperation.startPay(getMActivity(),
                    new PaySheetBuilder(0, 1, new PayOperation.OrderInfo(0,
                            null), (int) (selectedAmount * 100)), this);
            UMAnalyticsHelper.onEvent(getMActivity(), "my_wallet", "点击支付宝充值");
        } else if (R.id.btn_wechat_pay == id) {
            if (0.0f == selectedAmount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.recharge_amount_empty_tip));
                return;
            }
            dataBindingView.btnWechatPay.setClickable(false);
            PayOperation.startPay(getMActivity(),
                    new PaySheetBuilder(0, 2, new PayOperation.OrderInfo(0,
                            null), (int) (selectedAmount * 100)), this);
            UMAnalyticsHelper.onEvent(getMActivity(), "my_wallet", "点击微信充值");
        } else if (getResources().getResourceName(id).contains("sl")) { // amount labels
            selectAmount(id);
        } else if (R.id.btn_paypal == id) { // Paypal充值
            if (0.0f == selectedAmount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.recharge_amount_empty_tip));
                return;
            }

            if (null != getMActivity()) {
                AndroidPlatformUtil.hideSoftInput(getMActivity());
            }
            UMAnalyticsHelper.onEvent("my_wallet", "点击Paypal充值");

            // Resetting to 3 before showing the dialog makes it display "(3)"; the tick posted a
            // second later then counts 3→2→1→0, one step per second.
            countdownSeconds = 3;
            showConfirmDialog();

            handler.postDelayed(countdownRunnable, 1000);

        } else if (R.id.btn_activity == id) { // 加群报名
            UMAnalyticsHelper.onEvent("my_wallet", "点击[加群报名]");
        }
    }

    @Override
    public void onDestroy() {
        dismissConfirmDialog();
        getAccountProfile().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onProfileUpdate() {
        if (mAmountToRecharge > 0 && null != getMActivity()) {
            getMActivity().setResult(Activity.RESULT_OK);
            getMActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // Re-enables Alipay and WeChat on return, because startPay leaves them unclickable.
        super.onResume();
        dataBindingView.btnWechatPay.setClickable(true);
        dataBindingView.btnAlipay.setClickable(true);
    }

    @Override
    public void onSheetStatusFailed(String errorMessage) {
        dataBindingView.btnAlipay.setClickable(true);
        dataBindingView.btnWechatPay.setClickable(true);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMessage);
    }

    @Override
    public void onSheetStatusSuccess(boolean paidAlready, String orderIdStr) {
        if (paidAlready) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLocale() ? "支付成功" : "Success");
            getAccountProfile().requestProfile();

            if (mAmountToRecharge <= 0 && null != getMActivity()) {
                getMActivity().finish();
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(orderIdStr);
        }
    }
}
