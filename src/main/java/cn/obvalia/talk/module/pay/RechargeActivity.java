/*
 * Runs the wallet top-up screen. Five preset amount tiers and a free-entry label set
 * selectedAmount, and the AliPay, WeChat and PayPal entries create an order through PayApi for
 * that amount in hundredths. Tier amounts and bonuses start as local defaults; the /topup/config
 * response overwrites them, after which refreshRewardLabels relabels the tiers and reselects one.
 * AliPay results come back through payHandler and WeChat results through onEventMainThread, and a
 * success in either asks PayApi.checkSheetStatus to verify the stored payOrder.
 */
package cn.obvalia.talk.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.EventMessage;
import cn.cydevex.ViewUtil;
import cn.cydevex.network.HttpTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.im.model.Session;
import cn.obvalia.talk.R;
import cn.obvalia.talk.action.Action;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.config.HttpApi;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.pay.api.PayApi;
import cn.obvalia.talk.module.pay.model.PayEvent;
import cn.obvalia.talk.module.pay.model.PayOrder;
import cn.obvalia.talk.module.pay.model.PayResult;
import cn.obvalia.talk.module.pay.model.RewardItem;
import cn.obvalia.talk.module.profile.model.UserProfile;
import cn.obvalia.talk.utils.analytics.EventTracker;
import cn.obvalia.talk.utils.filter.DecimalInputFilter;
import cn.obvalia.talk.utils.share.SharePlatform;
import cn.obvalia.talk.utils.text.SpanUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, PayApi.PayListener, UserProfile.ProfileListener {
    /**
     * Set by whichever order callback succeeded last, and read when a payment is verified.
     */
    private PayOrder payOrder;
    /**
     * 1, 2 or 3 for AliPay, WeChat or PayPal, passed to checkSheetStatus.
     */
    private int payType;
    /**
     * Minimum amount required by a startForResult caller; 0 means none. It decides the preselected
     * tier and whether the screen closes itself after paying.
     */
    private double amount = 0;
    /**
     * Filled with 25 default entries, but only indexes 0 to 4 are read, by the five labels and by
     * updateRechargeReward. The server config overwrites entries by position.
     */
    private ArrayList<RewardItem> rewardItems = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // NEW_TASK lets callers start it from a non-Activity context. No amount extra is passed,
        // so amount stays 0.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The amount is the minimum the caller needs. refreshRewardLabels preselects the first tier
     * that covers it, and the profile refreshed after a payment then returns RESULT_OK.
     */
    public static void startForResult(Activity context, double amount, int requestCode) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("amount", amount);
        context.startActivityForResult(intent, requestCode);
    }



    /**
     * With a required amount the screen closes, with RESULT_OK, once the refreshed profile
     * arrives; it only closes itself here when opened without one.
     */
    @Override
    public void onSheetStatusSuccess(boolean isPass, String errMsg) {
        if (isPass) {
            Toast.makeText(this, (DeviceUtil.isChinese() ? "支付成功" : "Success"), Toast.LENGTH_SHORT).show();
            AppInstances.getUserProfile().refresh();
            if (amount <= 0) {
                finish();
            }
        } else {
            ToastUtil.show(errMsg);
        }
    }

    @Override
    public void onSheetStatusFailed(String errMsg) {
        ToastUtil.showLong(errMsg);
    }

    /**
     * Fires for any refresh of the shared profile, not only the one started after paying; with a
     * required amount, any such refresh closes the screen.
     */
    @Override
    public void onProfileUpdate() {
        if (amount > 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge;
    }

    /**
     * The amount to be paid; 0 means none chosen, and each pay entry refuses to proceed on it. For
     * the order it is multiplied by 100 and truncated, e.g. 12.5 becomes 1250.
     */
    private float selectedAmount = 0;
    /**
     * Created with the application context and registered with the app id in initData.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(AppConfig.getContext(), null);
    private View otherWaysView;
    private TextView totalRewardText;
    private SelectLabel firstLabel;
    private SelectLabel secondLabel;
    private SelectLabel thirdLabel;
    private SelectLabel forthLabel;
    private SelectLabel fifthLabel;
    private InputLabel otherLabel;
    private TextView drawbackText;
    private View aliPayView;
    private View weiXinPayView;
    private SelectLabel selectedLabel;
    private View titleView;
    private TextView titleText;
    private TextView descriptionText;
    private Button joinButton;
    private View payPalView;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * handleMessage runs on that thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries the AliPay result string. 9000 is treated as paid and sent for
                // server verification, 8000 as still being confirmed, and anything else as a
                // failure.
                case 1: {
                    String result = (String) msg.obj;
                    PayResult payResult = new PayResult(result);
                    String resultStatus = payResult.getResultStatus();

                    // Re-enabled for every outcome so the user can retry.
                    aliPayView.setClickable(true);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayApi.checkSheetStatus(RechargeActivity.this,
                                1, payOrder.getOrderId(), payType,
                                RechargeActivity.this);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RechargeActivity.this, (DeviceUtil.isChinese() ? "支付结果确认中" : "Confirming")
                                ,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RechargeActivity.this, (DeviceUtil.isChinese() ? "支付失败" : "Failed")
                                ,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(RechargeActivity.this, ((DeviceUtil.isChinese() ? "检查结果为：" : "Result :") + msg.obj),  Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean initData() {
        wxApi.registerApp(SharePlatform.getWeiXinAppId());
        amount = getIntent().getDoubleExtra("amount", 0);
        rewardItems.clear();
        for (int i = 0; i < 5; ++i) {
            // Tiers start with no reward, so no bonus text appears until the server config
            // supplies rewards.
            rewardItems.add(new RewardItem(20 * 100, 0));
            rewardItems.add(new RewardItem(50 * 100, 0));
            rewardItems.add(new RewardItem(100 * 100, 0));
            rewardItems.add(new RewardItem(200 * 100, 0));
            rewardItems.add(new RewardItem(500 * 100, 0));
        }

        return true;
    }

    @Override
    protected void getViews() {
        totalRewardText = (TextView) findViewById(R.id.tvTotalReward);
        titleText = (TextView) findViewById(R.id.tvTitle);
        drawbackText = (TextView) findViewById(R.id.tvDrawBack);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        joinButton = (Button) findViewById(R.id.btnJoinIn);
        titleView = findViewById(R.id.vgTitle);
        aliPayView = findViewById(R.id.vgAliPay);
        otherWaysView = findViewById(R.id.vgOtherRechargeWays);
        weiXinPayView = findViewById(R.id.vgWeiXinPay);
        payPalView = findViewById(R.id.vgPayPal);

        fifthLabel = (SelectLabel) findViewById(R.id.slFifth);
        firstLabel = (SelectLabel) findViewById(R.id.slFirst);
        secondLabel = (SelectLabel) findViewById(R.id.slSecond);
        thirdLabel = (SelectLabel) findViewById(R.id.slThird);
        forthLabel = (SelectLabel) findViewById(R.id.slForth);
        otherLabel = (InputLabel) findViewById(R.id.slOther);

        otherLabel.setOnTextChangedListener(new InputLabel.OnTextChangedListener() {
            @Override
            public void onTextChanged2(String s) {
                // Clearing the field zeroes the amount without recalculating, so the bonus text
                // from the previous amount stays until another amount is set.
                if (TextUtils.isEmpty(s)) {
                    selectedAmount = 0;
                } else {
                    // Prefixing 0 turns ".5" into "0.5" before parsing.
                    if (s.startsWith(".")) {
                        s = "0" + s;
                    }
                    selectedAmount = Float
                            .parseFloat(s);
                    // Flags a third decimal digit: 1.234 gives 1234, whose remainder 4 raises the
                    // warning, while 12.5 gives 12500 and passes. The bonus is recalculated either
                    // way.
                    if (selectedAmount * 1000 % 10 > 0) {
                        ToastUtil.showLong(getResources()
                                .getString(
                                        R.string.my_wallet_wrong_money_amount));
                    }
                    updateRechargeReward(selectedAmount);
                }

            }
        });
    }

    @Override
    protected void initViews() {
        findViewById(R.id.vgAliPay).setOnClickListener(this);
        findViewById(R.id.vgWeiXinPay).setOnClickListener(this);
        findViewById(R.id.vgPayPal).setOnClickListener(this);
        findViewById(R.id.btnJoinIn).setOnClickListener(this);

        findViewById(R.id.slFifth).setOnClickListener(this);
        findViewById(R.id.slFirst).setOnClickListener(this);
        findViewById(R.id.slSecond).setOnClickListener(this);
        findViewById(R.id.slThird).setOnClickListener(this);
        findViewById(R.id.slForth).setOnClickListener(this);
        findViewById(R.id.slOther).setOnClickListener(this);

        otherLabel.setInputFilters(new InputFilter[]{new DecimalInputFilter(2)});

        // App type 3 hides WeChat unless the server enables it. The other-ways entry is hidden
        // too, because registerListeners uses it only to reveal WeChat.
        if (AppConfig.getAppType() == 3 &&
                !AppInstances.getServerConfig().isWeiXinPayEnabled()) {
            otherWaysView.setVisibility(View.GONE);
            weiXinPayView.setVisibility(View.GONE);
        }

        // firstLabel counts as the current selection before anything is toggled, so selectLabel
        // toggles it off when another tier wins. Choosing the first tier itself hits selectLabel's
        // early return and leaves the label's look as it is.
        selectedLabel = firstLabel;
        // Runs on the default tiers first, so the screen has a selection before the config request
        // returns and refreshes it again.
        refreshRewardLabels();
        requestRechargeConfig();

        if (AppConfig.getAppType() == 1) {
            drawbackText.setVisibility(View.VISIBLE);
            drawbackText.setText(AppInstances.getServerConfig().getDrawbackDescription());
        } else if (AppConfig.getAppType() == 3) {
            drawbackText.setVisibility(View.VISIBLE);
            // Needed for the clickable span in the text to receive taps.
            drawbackText.setMovementMethod(LinkMovementMethod.getInstance());
            final String chat = getString(R.string.my_wallet_recharge_drawback_chat);
            final String tips = getString(R.string.my_wallet_recharge_drawback) + "\n" + chat;

            // The span starts where the chat string occurs in tips, after the newline, and covers
            // its full length.
            CharSequence spanned = SpanUtils.buildClickableSpan(tips.indexOf(chat),
                    chat.length(), tips,
                    ViewUtil.getColor(this, R.color.text_color_clickable), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatActivity.open(RechargeActivity.this, Session.instance()
                                    .getCustomerService());
                        }
                    });
            drawbackText.setText(spanned);
        } else {
            drawbackText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes each tier's amount and reward into its label and preselects the first tier, in order,
     * whose amount covers the required amount; if none does, the free-entry label is chosen with
     * 0. With the default tiers and an amount of 6000, 2000 and 5000 fall short and the third
     * tier, 10000, is chosen. With an amount of 0 the first tier always wins.
     */
    private void refreshRewardLabels() {
        boolean finded = false;
        firstLabel.setText("￥" + rewardItems.get(0).getAmount());
        firstLabel.setReward(rewardItems.get(0).getReward());
        if (rewardItems.get(0).getAmount() >= amount) {
            finded = true;
            // selectedAmount is set before selectLabel because that call may return early for the
            // current label. Without this, the amount would go stale after the server changes the
            // tier values.
            selectedAmount = rewardItems.get(0).getAmount();
            selectLabel(firstLabel.getId());
        }

        secondLabel.setText("￥" + rewardItems.get(1).getAmount());
        secondLabel.setReward(rewardItems.get(1).getReward());
        if (!finded && rewardItems.get(1).getAmount() >= amount) {
            finded = true;
            selectedAmount = rewardItems.get(1).getAmount();
            selectLabel(secondLabel.getId());
        }

        thirdLabel.setText("￥" + rewardItems.get(2).getAmount());
        thirdLabel.setReward(rewardItems.get(2).getReward());
        if (!finded && rewardItems.get(2).getAmount() >= amount) {
            finded = true;
            selectedAmount = rewardItems.get(2).getAmount();
            selectLabel(thirdLabel.getId());
        }

        forthLabel.setText("￥" + rewardItems.get(3).getAmount());
        forthLabel.setReward(rewardItems.get(3).getReward());
        if (!finded && rewardItems.get(3).getAmount() >= amount) {
            finded = true;
            selectedAmount = rewardItems.get(3).getAmount();
            selectLabel(forthLabel.getId());
        }

        fifthLabel.setText("￥" + rewardItems.get(4).getAmount());
        fifthLabel.setReward(rewardItems.get(4).getReward());
        if (!finded && rewardItems.get(4).getAmount() >= amount) {
            finded = true;
            selectedAmount = rewardItems.get(4).getAmount();
            selectLabel(fifthLabel.getId());
        }

        if (!finded) {
            selectedAmount = 0;
            selectLabel(otherLabel.getId());
        }

        // Also covers selectLabel's early return, which skips its own recalculation.
        updateRechargeReward(selectedAmount);
    }

    @Override
    protected void registerListeners() {
        otherWaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherWaysView.setVisibility(View.GONE);
                weiXinPayView.setVisibility(View.VISIBLE);
            }
        });
        // Paired with removeListener in onDestroy; through it onProfileUpdate hears the profile
        // refresh started after a payment.
        AppInstances.getUserProfile().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstances.getUserProfile().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pay entries disabled while an order is in progress become tappable again whenever the
        // screen returns to the foreground.
        weiXinPayView.setClickable(true);
        aliPayView.setClickable(true);
        payPalView.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each pay entry requires a chosen amount and disables itself so repeated taps cannot
        // start more orders.
        if (R.id.vgAliPay == id) {
            if (0 == selectedAmount) {
                ToastUtil.show(getResources().getString(R.string.my_wallet_set_amount_hint));
                return;
            }
            aliPayView.setClickable(false);
            payType = 1;
            // The AliPay result arrives later in payHandler; this callback only reports whether
            // the order was created.
            PayApi.payByAliPay(this, -1, -1, (int) (selectedAmount * 100),
                    payHandler, new PayApi.OrderCallback() {
                        @Override
                        public void onResult(PayOrder payOrder, boolean result,
                                             String errMsg) {
                            if (result) {
                                // Stored for the verification that payHandler starts.
                                RechargeActivity.this.payOrder = payOrder;
                            } else {
                                aliPayView.setClickable(true);
                                ToastUtil.showLong(errMsg);
                            }
                        }
                    });
            EventTracker.onEvent(RechargeActivity.this,
                    "my_wallet", "点击支付宝充值");
        } else if (R.id.vgWeiXinPay == id) {
            if (0 == selectedAmount) {
                ToastUtil.show(getResources().getString(R.string.my_wallet_set_amount_hint));
                return;
            }
            weiXinPayView.setClickable(false);
            payType = 2;
            PayApi.payByWeiXin(this, -1, -1, (int) (selectedAmount * 100),
                    wxApi, new PayApi.OrderCallback() {
                        @Override
                        public void onResult(PayOrder payOrder, boolean result,
                                             String errMsg) {
                            if (result) {
                                RechargeActivity.this.payOrder = payOrder;
                            } else {
                                ToastUtil.showLong(errMsg);
                            }
                            // Re-enabled as soon as the order callback arrives, whether or not it
                            // succeeded.
                            weiXinPayView.setClickable(true);
                        }
                    });
            EventTracker.onEvent(RechargeActivity.this,
                    "my_wallet", "点击微信充值");
        } else if (getResources().getResourceName(id).contains("sl")) {
            selectLabel(id);
        } else if (R.id.vgPayPal == id) {
            if (0 == selectedAmount) {
                ToastUtil.show(getResources().getString(R.string.my_wallet_set_amount_hint));
                return;
            }
            // Re-enabled when the order request fails or onResume runs.
            payPalView.setClickable(false);
            payType = 3;
            PayApi.payByPaypal(this, -1, -1, (int) (selectedAmount * 100),
                    new PayApi.OrderCallback() {
                        @Override
                        public void onResult(PayOrder payOrder, boolean result,
                                             String errMsg) {
                            if (result) {
                                RechargeActivity.this.payOrder = payOrder;
                            } else {
                                ToastUtil.showLong(errMsg);
                                payPalView.setClickable(true);
                            }
                        }
                    });
            Logger.log("my_wallet:点击Paypal充值");
            EventTracker.onEvent(RechargeActivity.this,
                    "my_wallet", "点击Paypal充值");
        } else if (R.id.btnJoinIn == id) {
            // Only logs here. showActivityInfo replaces this listener with one that performs the
            // server action when the activity info carries a parsable action.
            Logger.log("my_wallet:点击[加群报名]");
            EventTracker.onEvent(RechargeActivity.this,
                    "my_wallet", "点击[加群报名]");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts an empty body. The loading dialog is dismissed in the callback on success and failure
     * alike.
     */
    private void requestRechargeConfig() {
        JSONObject jsonObject = new JSONObject();

        LoadingDialog.show(this);
        HttpApi.post(this, "/topup/config", jsonObject,
                new HttpTask.HttpCallback() {
                    @Override
                    public void onTaskFinish(HttpTask httpTask) {
                        LoadingDialog.dismiss(RechargeActivity.this);
                        if (httpTask.result.success) {
                            JSONArray infos = httpTask.result.data
                                    .optJSONArray("infos");
                            if (null != infos) {
                                for (int i = 0; i < infos.length(); ++i) {
                                    JSONObject info = infos.optJSONObject(i);
                                    // Entry i of infos overwrites tier i, so the server's order
                                    // decides which label shows which amount.
                                    RechargeActivity.this.rewardItems.get(i)
                                            .parse(info);
                                }
                                refreshRewardLabels();
                            }

                            // The activity block is read even when infos is absent; a null value
                            // hides that section.
                            showActivityInfo(httpTask.result.data.optJSONObject("activity"));
                        } else {
                            ToastUtil.show(httpTask.result.errorMessage());
                        }
                    }
                });
    }

    private void showActivityInfo(JSONObject aIActivity) {
        if (aIActivity != null) {
            titleText.setText(aIActivity.optString("title"));
            descriptionText.setText(aIActivity.optString("description"));
            try {
                // The action is a JSON object held as a string inside the activity object. Text
                // that does not parse throws JSONException, which is caught, leaving the button's
                // text and listener unchanged.
                final Action action = new Action().parse(new JSONObject(aIActivity.optString("action")));
                if (action != null) {
                    joinButton.setText(action.getText());
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Action.perform(RechargeActivity.this, action);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            titleView.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the current label off and the chosen one on, sets selectedAmount from that tier (0
     * for free entry) and recalculates the bonus. Re-choosing the current preset returns at once.
     * Re-choosing the free-entry label toggles it off and on, which clears what was typed.
     */
    private void selectLabel(int id) {
        if (null != selectedLabel && selectedLabel.getId() == id
                && R.id.slOther != id) {
            return;
        }

        if (null != selectedLabel) {
            selectedLabel.toggleSelected();
        }

        if (id == R.id.slFifth) {
            selectedAmount = rewardItems.get(4).getAmount();
            selectedLabel = fifthLabel;
        } else if (id == R.id.slFirst) {
            selectedAmount = rewardItems.get(0).getAmount();
            selectedLabel = firstLabel;
        } else if (id == R.id.slSecond) {
            selectedAmount = rewardItems.get(1).getAmount();
            selectedLabel = secondLabel;
        } else if (id == R.id.slThird) {
            selectedAmount = rewardItems.get(2).getAmount();
            selectedLabel = thirdLabel;
        } else if (id == R.id.slForth) {
            selectedAmount = rewardItems.get(3).getAmount();
            selectedLabel = forthLabel;
        } else if (id == R.id.slOther) {
            selectedAmount = 0;
            selectedLabel = otherLabel;
        }

        selectedLabel.toggleSelected();
        updateRechargeReward(selectedAmount);
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        if (PayEvent.kWeiXinPayReturn == eventMessage.getType()) {
            // Re-enabled before the response is inspected, so any outcome allows a retry.
            weiXinPayView.setClickable(true);
            BaseResp baseResp = (BaseResp) eventMessage.getData();
            if (baseResp != null) {
                // errCode 0 is the SDK's success code; verification uses the order stored by the
                // WeChat order callback.
                if (baseResp.errCode == 0) {
                    PayApi.checkSheetStatus(this,
                            1, payOrder.getOrderId(),
                            payType, this);
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    ToastUtil.show((DeviceUtil.isChinese() ? "认证被否决" : "Authentication failed"));
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                    ToastUtil.show((DeviceUtil.isChinese() ? "一般错误" : "General errors"));
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                    ToastUtil.show((DeviceUtil.isChinese() ? "发送失败" : "Unable to send"));
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                    ToastUtil.show((DeviceUtil.isChinese() ? "不支持错误" : "Unsupport error"));
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtil.show((DeviceUtil.isChinese() ? "用户取消" : "User canceled"));
                }
            }
        }
    }

    /**
     * The parameter amount shadows the field of the same name, so the bonus is computed for the
     * passed value, not the required minimum.
     */
    private void updateRechargeReward(float amount) {
        totalRewardText.setText("");

        int reward = 0;

        // Sorts a copy of the five tiers by amount, largest first; equal amounts compare as 0.
        ArrayList<RewardItem> items = new ArrayList<>(rewardItems.subList(0, 5));
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int result = compare((RewardItem) lhs, (RewardItem) rhs);
                return result;
            }

            public int compare(RewardItem o1, RewardItem o2) {
                int result = 0;
                if (o1.getAmount() == o2.getAmount()) {
                    result = 0;
                } else {
                    result = o1.getAmount() > o2.getAmount() ? -1 : 1;
                }
                return result;
            }
        });

        // 按金额从大到小累计赠送数
        float remaining = amount;
        for (RewardItem item : items) {
            // Tiers without a reward are skipped. With tiers 2000/100, 5000/300 and 10000/800 and
            // an amount of 17000, 10000 fits once (800, 7000 left), 5000 once (300, 2000 left) and
            // 2000 once (100), for a total of 1200.
            if (item.getReward() > 0 && remaining >= item.getAmount()) {
                int times = (int) (remaining / item.getAmount());
                reward += times * item.getReward();
                remaining -= times * item.getAmount();
            }
        }

        if (reward > 0) {
            // Concatenating the float prints a decimal, e.g. 17000.0. Nothing is shown when the
            // total is 0, because the text was cleared at the start.
            totalRewardText.setText("充值" + amount + "即送" + reward);
        }
    }
}
