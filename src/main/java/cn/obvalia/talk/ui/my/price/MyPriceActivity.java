/*
 * Edits either the user's standard price or, when a MemberInfo arrives in the "member_info" extra,
 * an exclusive price for that member. initViews retitles the screen for exclusive mode and fits
 * the same one-decimal input filter in both modes. Commit parses the text, and checkPrice applies
 * that mode's bounds. A valid standard price needs confirmation in an alert, while an exclusive
 * one is sent at once. submitPrice hands both to PriceUpdater and, on success, refreshes the
 * account or returns RESULT_OK to the caller before finishing.
 */
package cn.obvalia.talk.ui.my.price;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.data.member.MemberInfo;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.price.PriceInfo;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.NumberUtil;
import cn.obvalia.talk.ui.utils.price.PriceUpdater;

/**
 * 修改服务价格
 */
public class MyPriceActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyPriceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the exclusive-price mode; the caller receives RESULT_OK only after PriceUpdater
     * reports success.
     */
    public static void startForResult(Activity context,
                                      MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(context, MyPriceActivity.class);
        intent.putExtra("member_info", memberInfo);
        context.startActivityForResult(intent, requestCode);
    }

    private PriceInfo priceInfo;
    private MemberInfo memberInfo;                  //memberInfo不为null时表示设置专属价格

    private Button commitButton;
    private EditText priceInput;
    private LinearLayout inputLayout;
    private TextView promptView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_price;
    }

    @Override
    protected boolean initData() {
        // Without the extra, memberInfo stays null, which selects standard-price mode in every
        // branch below.
        if (getIntent().hasExtra("member_info")) {
            memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        } else {
            memberInfo = null;
        }
        priceInfo = AppContext.getPriceInfo();

        return priceInfo != null;
    }

    @Override
    protected void getViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
        inputLayout = (LinearLayout) findViewById(R.id.vgInput);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void initViews() {
        if (memberInfo != null) {
            // In exclusive mode the title names the member and the hint is cleared; standard mode
            // takes its hint and prompt from the app config.
            getMNavBar().setLeftText(getString(R.string.my_price_set_price_title, memberInfo.getName()));
            commitButton.setText(getString(R.string.my_price_set_price_button));
            promptView.setText(getString(R.string.my_price_set_price_prompt));
            priceInput.setHint("");
        } else {
            priceInput.setHint(AppContext.getAppConfig().getPriceHint());
            promptView.setText(AppContext.getAppConfig().getPriceTip());
        }

        priceInput.setFilters(new InputFilter[]{
                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // This is the same filter as on the trial-price screen. The prospective
                        // text is built by inserting source at dstart, and once a dot exists, a
                        // second digit after it is rejected. For example, "2.5" plus "0" gives
                        // "2.50" with the dot at 1 and the last index at 3; 1 < 2, so the
                        // keystroke is dropped.
                        StringBuilder strBuilder = new StringBuilder(dest);
                        if (strBuilder.toString().contains(".")) {
                            String curString = strBuilder.insert(dstart, source).toString();
                            int dotPosition = curString.indexOf('.');
                            int digitPosition = curString.length() - 1;
                            if (dotPosition < digitPosition - 1) {
                                ToastUtil.show(getString(R.string.top_up_thousands_limit_prompt));
                                return "";
                            }
                        }
                        return source;
                    }
                }
        });
    }

    @Override
    protected void registerListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceStr = priceInput.getText().toString();
                if (!TextUtils.isEmpty(priceStr)) {
                    // A leading dot is padded to "0." so ".8" parses as 0.8; empty input is
                    // ignored entirely.
                    if (priceStr.startsWith(".")) {
                        priceStr = "0" + priceStr;
                    }

                    double price = Double.parseDouble(priceStr);

                    checkPrice(price);

                    // The click is tracked for every non-empty input, whether checkPrice accepted
                    // or rejected the price.
                    EventTracker.track(MyPriceActivity.this, "change_price", "点击修改价格");
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    MyPriceActivity.this.inputLayout.setBackgroundResource(R.drawable.et_bg_pressed);
                } else {
                    MyPriceActivity.this.inputLayout.setBackgroundResource(R.drawable.et_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    //检验价格有效性
    private void checkPrice(final double price) {
        // Each branch pairs the mode with one bound. Standard prices must lie between the minimum
        // standard price and 5.0, and exclusive prices between 0.1 and the standard price. The
        // first failing check shows its toast and stops.
        if (memberInfo == null && NumberUtil.compare(1, price, priceInfo.getMinStandardPrice()) < 0) {
            ToastUtil.show(R.string.standard_rate_bottom_limit_tip);
        } else if (memberInfo != null && NumberUtil.compare(1, price, 0.10000000149011612) < 0) {
            // Math.round(1f) is 1, and dividing by 10f gives 0.1f, so the message reads "0.1".
            ToastUtil.show(getString(R.string.exclusive_rate_bottom_limit_tip,
                    Float.toString(Math.round(1f) / 10f)));
        } else if (memberInfo == null && NumberUtil.compare(1, price, 5.0) > 0) {
            // Math.round(50f) / 10f is 5.0f, so the message quotes "5.0", matching the 5.0 limit
            // checked above.
            ToastUtil.show(getString(R.string.standard_rate_top_limit_tip,
                    Float.toString(Math.round(50f) / 10f)));
        } else if (memberInfo != null && NumberUtil.compare(1, price, priceInfo.getStandardPrice()) > 0) {
            ToastUtil.show(R.string.exclusive_rate_top_limit_tip);
        } else {
            // Only a price within bounds reaches here. The keyboard is hidden before either the
            // direct submit or the confirmation alert.
            LocaleUtil.hideKeyboard(this);
            if (memberInfo != null) {
                submitPrice(price);
            } else {
                EventTracker.track(AppConfig.getContext(), "change_price", "确认修改价格Alert弹出");
                SDAlertDlg.showDlg(getString(R.string.my_activity_change_price_commit) + "?",
                        AppContext.getAppConfig().getPriceDialogMessage(), this,
                        new SDAlertDlg.ClickListener() {

                            @Override
                            public void onClick(boolean bOK) {
                                // Cancelling the alert leaves the screen open and sends nothing.
                                if (bOK) {
                                    EventTracker.track(MyPriceActivity.this, "change_price", "点击Alert中的\"确认修改\"");
                                    submitPrice(price);
                                }
                            }
                        }).setConfirmText(getString(R.string.my_activity_change_price_commit));
            }
        }

    }


    //调用接口提交价格
    private void submitPrice(double price) {
        DialogUtil.showProgressDialog(this, true);

        // PriceUpdater receives memberInfo, which is null for the standard price, and reports back
        // through onSuccess or onFailure; both close the progress dialog.
        PriceUpdater.update(price, memberInfo, new PriceUpdater.Callback() {
            @Override
            public void onSuccess() {
                DialogUtil.dismissProgressDialog(MyPriceActivity.this);
                // Standard mode refreshes the account. Exclusive mode sets RESULT_OK, so a caller
                // using startForResult learns the change succeeded. Both then finish.
                if (memberInfo == null) {
                    EventTracker.track(AppConfig.getContext(), "change_price", "成功设置标准价（成功才算）");
                    AppContext.getAccount().refresh();
                } else {
                    EventTracker.track(MyPriceActivity.this, "change_price", "设定价格成功");
                    setResult(RESULT_OK);
                }
                MyPriceActivity.this.finish();
            }

            @Override
            public void onFailure(String err) {
                DialogUtil.dismissProgressDialog(MyPriceActivity.this);
                // On failure the screen stays open with the error text shown, so the user can
                // correct the price and retry.
                ToastUtil.show(err);
            }
        });
    }
}
