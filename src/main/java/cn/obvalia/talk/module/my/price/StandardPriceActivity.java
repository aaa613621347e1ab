/*
 * Edits a price in one of two modes, chosen by whether a MemberInfo extra is present. Without it
 * (start), the user sets their own standard price: the bounds are the profile's minimum standard
 * price and 5.0, a confirmation dialog must be accepted, and success refreshes the profile. With
 * it (startForResult), the user sets an exclusive price for that member: the bounds are 0.1 and
 * the user's standard price, no dialog appears, and success returns RESULT_OK. Both paths end in
 * commitStandardPrice, which passes memberInfo to PriceRequest.setPrice and closes the screen on
 * success.
 */
package cn.obvalia.talk.module.my.price;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.price.operation.PriceRequest;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.common.DecimalDigitsInputFilter;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import talk.lib.common.R;
import talk.lib.common.utils.number.PriceMath;
import talk.lib.common.utils.analytics.EventTracker;

import talk.member.model.MemberInfo;

public class StandardPriceActivity extends BaseActivity {

    private Button commitButton;
    private EditText priceInput;
    private TextView promptView;
    private LinearLayout inputLayout;
    private ServerAccountProfile accountProfile;
    /**
     * Null selects standard-price mode and non-null selects exclusive-price mode for that member.
     * It is set only in initData and read by initViews, validateAndCommit and the request
     * callback.
     */
    private MemberInfo memberInfo;

    public static void startForResult(Activity activity, MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(activity, StandardPriceActivity.class);
        // initData reads this back with getSerializableExtra under the same "member_info" key, so
        // both places must use one key.
        intent.putExtra("member_info", memberInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, StandardPriceActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_standard_price;
    }

    @Override
    protected void getViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
        inputLayout = (LinearLayout) findViewById(R.id.vgInput);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        // A missing extra leaves memberInfo null, which puts the screen in standard-price mode.
        if (getIntent().hasExtra("member_info")) {
            memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        } else {
            memberInfo = null;
        }

        accountProfile = AppInstances.getServerAccountProfile();
        return accountProfile != null;
    }

    @Override
    protected void initViews() {
        // Member mode replaces the title, button and prompt texts and clears the hint. Standard
        // mode takes its hint and prompt from the price text config instead.
        if (memberInfo != null) {
            getMNavBar().setLeftText(getString(R.string.my_price_set_price_title, memberInfo.getDisplayName()));
            commitButton.setText(getString(R.string.my_price_set_price_button));
            promptView.setText(getString(R.string.my_price_set_price_prompt));
            priceInput.setHint("");
        } else {
            priceInput.setHint(AppInstances.getPriceTextConfig().getStandardPriceHint());
            promptView.setText(AppInstances.getPriceTextConfig().getStandardPricePrompt());
        }
        priceInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});
    }

    @Override
    protected void registerListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.trackClick(view);
                String strCount = priceInput.getText().toString();
                if (TextUtils.isEmpty(strCount)) {
                    return;
                }

                // A lone "." becomes "0." and parses to 0.0, which fails the lower bound instead
                // of throwing.
                if (strCount.startsWith(".")) {
                    strCount = "0" + strCount;
                }
                validateAndCommit(Double.parseDouble(strCount));

                // This is logged after validateAndCommit returns, so it counts every non-empty
                // submission, including ones that validation rejected.
                EventTracker.onEvent(StandardPriceActivity.this, "change_price", "点击修改价格");
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    inputLayout.setBackgroundResource(R.drawable.et_bg_pressed);
                } else {
                    inputLayout.setBackgroundResource(R.drawable.et_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Each bound applies to one mode only. Standard mode rejects prices below getMinStandardPrice
     * or above 5.0; member mode rejects prices below 0.1 or above the standard price. Only strict
     * compare results reject, so in standard mode 5.0 is accepted and 5.1 shows the upper-limit
     * toast.
     */
    private void validateAndCommit(final double price) {
        if (memberInfo == null && PriceMath.compare(1, price, accountProfile.getMinStandardPrice()) < 0) {
            ToastUtil.showRes(R.string.standard_rate_bottom_limit_tip);
            return;
        }

        if (memberInfo != null && PriceMath.compare(1, price, 0.1f) < 0) {
            // The limit shown is Math.round(1.0f) / 10.0f, that is 1 / 10.0 = 0.1. Float.toString
            // renders it as "0.1", which matches the bound checked above.
            ToastUtil.show(
                    getString(R.string.exclusive_rate_bottom_limit_tip, Float.toString(
                            Math.round(1.0f) / 10.0f))
            );
            return;
        }

        if (memberInfo == null && PriceMath.compare(1, price, 5.0) > 0) {
            // Math.round(50.0f) / 10.0f gives 50 / 10.0 = 5.0, rendered as "5.0", which matches
            // the 5.0 upper bound checked above.
            ToastUtil.show(
                    getString(R.string.standard_rate_top_limit_tip, Float.toString(
                            Math.round(50.0f) / 10.0f))
            );
            return;
        }

        if (memberInfo != null && PriceMath.compare(1, price, accountProfile.getStandardPrice()) > 0) {
            ToastUtil.showRes(R.string.exclusive_rate_top_limit_tip);
            return;
        }

        // The keyboard is hidden only after every bound has passed; a rejected entry leaves it as
        // it was so the user can correct the value.
        AndroidVersion.hideSoftInput(this);

        // 专属价修改
        if (memberInfo != null) {
            // Member prices skip the confirmation dialog and go straight to the request.
            commitStandardPrice(price);
            return;
        }

        EventTracker.onEvent(BaseApp.getApplication(), "change_price", "确认修改价格Alert弹出");
        AlertDialogUtil.show(
                getString(R.string.my_activity_change_price_commit) + "?",
                AppInstances.getPriceTextConfig().getChangePriceAlertMessage(),
                this,
                new AlertDialogUtil.OnAlertDlgClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean isConfirmed) {
                        // Declining the dialog does nothing, so the screen and its input stay as
                        // they were.
                        if (isConfirmed) {
                            EventTracker.onEvent(StandardPriceActivity.this, "change_price", "点击Alert中的\"确认修改\"");
                            commitStandardPrice(price);
                        }
                    }
                }).setConfirmText(getString(R.string.my_activity_change_price_commit));
    }

    /**
     * The loading dialog opened here has to be closed on both outcomes; each callback dismisses it
     * before showing a toast or finishing.
     */
    private void commitStandardPrice(double price) {
        LoadingDialogUtil.show(this, true);

        PriceRequest.setPrice(price, memberInfo, new PriceRequest.PriceCallback() {
            @Override
            public void onFailure(String msg) {
                LoadingDialogUtil.dismiss(StandardPriceActivity.this);
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess() {
                LoadingDialogUtil.dismiss(StandardPriceActivity.this);
                // Standard mode logs its event and refreshes the profile manager. Member mode
                // instead sets RESULT_OK for the activity that called startForResult.
                if (memberInfo == null) {
                    EventTracker.onEvent(BaseApp.getApplication(), "change_price", "成功设置标准价（成功才算）");
                    AppInstances.getProfileManager().refresh();
                } else {
                    EventTracker.onEvent(StandardPriceActivity.this, "change_price", "设定价格成功");
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
    }
}
