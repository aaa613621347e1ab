/*
 * Lets the user enter a money amount and send it to the user whose uid arrives through routing.
 * There are two ways to send: start an in-app payment from one of two pay buttons, or request a
 * deposit order after a three-second confirmation dialog. Text changes keep the float amount and a
 * currency label in step, and every payment path sends that amount as whole cents through
 * PayOperation. The pay buttons are locked while a payment runs and unlocked on resume or failure,
 * and the OnCheckSheetStatus callbacks that receive the outcome also refresh the account profile.
 * The countdown runnable, handler and dialog are shared state, released on destroy.
 */
package com.obvalia.pay.pay;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydevex.ui.input.DecimalCountInputFilter;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.pay.R;
import com.obvalia.pay.databinding.ActivityTransferBinding;
import com.obvalia.pay.pay.model.PaySheetBuilder;
import com.obvalia.pay.pay.operation.PayOperation;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.Locale;

@Route(path = "/pay/transfer/activity")
public class TransferActivity extends BaseBindingActivity<RendaVelViewModel, ActivityTransferBinding> implements
        View.OnClickListener, PayOperation.OnCheckSheetStatus {

    private View wechatButton;
    private View alipayButton;
    private View confirmButton;
    private EditText amountInput;
    private TextView amountText;
    /**
     * Filled by ARouter injection in initData from the "uid" extra; it is the payee of the deposit
     * order and the receiver of every payment started here.
     */
    @Autowired(name = "uid")
    long mUid;
    /**
     * Last parsed value of the input in currency units; 0 when the field is empty, which every
     * click path rejects with a toast.
     */
    private float amount = 0;

    private Handler mainHandler;
    /**
     * Seconds left before a confirm in the dialog is accepted; reset to 3 on each confirm-button
     * tap.
     */
    private int countdown = 3;
    /**
     * Null until first shown and again after release; the runnable updates whichever dialog this
     * field points at.
     */
    private SDAlertDlg countdownDialog;

    // Ticks once per second until the confirm button of the dialog is unlocked
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy of this runnable so only one tick chain runs at a time.
            mainHandler.removeCallbacks(this);
            // Example: from 3, the ticks at 1s, 2s and 3s show "(2)", "(1)" and then no suffix,
            // and the chain stops once countdown reaches 0.
            countdown--;
            updateDialogButton();
            if (countdown > 0) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Stops the pending tick and closes the dialog so no countdown callback touches the dialog
     * after the activity is destroyed.
     */
    private void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(countdownRunnable);
        }
        if (countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
    }

    private IAccountProfile getAccountProfile() {
        if (BaseApp.isServerApp()) {
            return ServerAccountProfile.getInstance();
        } else {
            return CustomerAccountProfile.getInstance();
        }
    }

    /**
     * Unlocks the confirm button that onDialogResult locked, whether or not the order request
     * succeeded; only a failure shows the server message.
     */
    private void onTransferResult(boolean success, String message) {
        if (!success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
        }
        confirmButton.setClickable(true);
    }

    private void onDialogResult(boolean confirmed) {
        // Confirming before the countdown ends simply shows the dialog again
        if (confirmed && countdown > 0) {
            showCountdownDialog();
            return;
        }
        // Any result that gets this far ends the countdown, so a cancel during the countdown also
        // stops the ticks.
        mainHandler.removeCallbacks(countdownRunnable);
        if (confirmed) {
            confirmButton.setClickable(false);
            // The amount is sent in cents, e.g. 12.5 becomes 1250; the confirm button stays
            // unclickable until the request answers.
            PayOperation.requestDepositOrder(this, mUid, 2, (int) (amount * 100),
                    (success, message) -> onTransferResult(success, message));
        }
    }

    /**
     * While the countdown runs, the confirm text gets a "(n)" suffix and color h; at 0 the suffix
     * is dropped and color d is used.
     */
    private void updateDialogButton() {
        int btnColor = R.color.d;
        String countdownStr = "";
        if (countdown > 0) {
            countdownStr = "(" + countdown + ")";
            btnColor = R.color.h;
        }

        if (countdownDialog != null) {
            countdownDialog.setConfirmText(getString(R.string.W) + countdownStr);
            countdownDialog.setConfirmTextColor(btnColor);
        }
    }

    /**
     * Replaces the dialog reference on each call, including when an early confirm comes back here,
     * so the ticking runnable always updates the dialog shown last.
     */
    private void showCountdownDialog() {
        countdownDialog = SDAlertDlg.showAlertDlg(getString(R.string.U), this,
                (confirmed) -> onDialogResult(confirmed));

        // Made non-cancelable and labelled at once, so the first display already shows the current
        // countdown.
        if (countdownDialog != null) {
            countdownDialog.setCancelable(false);
            countdownDialog.setCancelText(getString(R.string.V));
            updateDialogButton();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected void getViews() {
        wechatButton = findViewById(R.id.y0);
        alipayButton = findViewById(R.id.q0);
        confirmButton = findViewById(R.id.u0);
        amountInput = findViewById(R.id.s);
        amountText = findViewById(R.id.U);
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);

        // Returns false when no uid was routed in, since an absent long extra leaves mUid at 0.
        return mUid != 0;
    }

    @Override
    protected void initViews() {
        // Created here and used by the countdown; onClick and onDialogResult rely on initViews
        // having run first.
        mainHandler = new Handler(Looper.getMainLooper());
        mBindingView.c.setTitle(getString(R.string.e));
        // The label starts at zero, shown as the f0 prefix followed by 0.00.
        amountText.setText(String.format(Locale.getDefault(), "%s0.00", getString(R.string.f0)));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before every edit, so each keystroke asks for the soft keyboard again.
                AndroidPlatformUtil.showSoftInput(amountInput, TransferActivity.this.getApplicationContext());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (!TextUtils.isEmpty(charSequence)) {
                    String value = charSequence.toString();
                    // A lone "." would make parseFloat throw; prefixing turns it into "0.", which
                    // parses to 0, and ".5" into "0.5".
                    if (value.startsWith(".")) {
                        value = "0" + charSequence;
                    }
                    amount = Float.parseFloat(value);
                    // More than two decimal places
                    float value1 = amount * 1000 % 10;
                    if (value1 > 0) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(TransferActivity.this.getResources().getString(R.string.a0));
                    }
                } else {
                    amount = 0;
                }

                // The label shows the value in cents formatted by FormatUtils; typing 12.5 passes
                // 1250.
                amountText.setText(String.format(Locale.getDefault(), "%s%s",
                        TransferActivity.this.getString(R.string.f0),
                        FormatUtils.formatCents((int) (amount * 100))));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Input is limited to two decimal places by the custom filter and to five characters in
        // total, e.g. "99.99".
        amountInput.setFilters(new InputFilter[]{
                new DecimalCountInputFilter(2),
                new InputFilter.LengthFilter(5)
        });


        // WeChat is hidden in the junior app unless the online config flag "rendavel_junior_verify"
        // is true; an absent flag counts as false.
        if (BaseApp.isJuniorApp() && !OnlineConfig.getInstance().getConfig().optBoolean("rendavel_junior_verify", false)) {
            wechatButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    /**
     * Each of the three buttons rejects a zero amount with a short toast before doing anything
     * else.
     */
    @Override
    public void onClick(View view) {
        if (R.id.q0 == view.getId()) {
            if (0 == amount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.Z));
                return;
            }

            // The two pay branches differ only in the second PaySheetBuilder argument (1 here, 2
            // below) and in which button they lock. Both use channel 2 and the routed uid as
            // receiver. The button stays locked until onResume or onSheetStatusFailed.
            alipayButton.setClickable(false);
            PayOperation.startPay(this, new PaySheetBuilder(
                    0,
                    1,
                    new PayOperation.OrderInfo(
                            0,
                            null),
                    (int) (amount * 100)
            ).setBuilderChannel(2).setBuilderReceiver(this.mUid), this);
        } else if (R.id.y0 == view.getId()) {
            if (0 == amount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.Z));
                return;
            }

            wechatButton.setClickable(false);
            PayOperation.startPay(this, new PaySheetBuilder(
                    0,
                    2,
                    new PayOperation.OrderInfo(
                            0,
                            null),
                    (int) (amount * 100)
            ).setBuilderChannel(2).setBuilderReceiver(this.mUid), this);
        } else if (R.id.u0 == view.getId()) {
            if (0 == amount) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getResources().getString(R.string.Z));
                return;
            }

            // Hides the keyboard, restarts the countdown at 3 and schedules the first tick one
            // second later, so the dialog shows "(3)" until then.
            AndroidPlatformUtil.hideSoftInput(this);

            countdown = 3;
            showCountdownDialog();
            mainHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the handler callback and dialog are cleared while the activity
        // still exists.
        release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pay buttons locked in onClick are unlocked every time the activity returns to the
        // foreground.
        wechatButton.setClickable(true);
        alipayButton.setClickable(true);
    }

    @Override
    public void onSheetStatusFailed(String errorMessage) {
        alipayButton.setClickable(true);
        wechatButton.setClickable(true);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMessage);
        // The account profile is refreshed after a failure as well as after each success branch
        // below.
        getAccountProfile().requestProfile();
    }

    @Override
    public void onSheetStatusSuccess(boolean isActiveCheck, String tradeId) {
        // PayOperation's pay callback always passes true with an empty trade id; the false branch
        // only toasts tradeId and keeps the screen open.
        if (isActiveCheck) {
            UMAnalyticsHelper.reportEvent(this, "Msg_List", "转账成功");
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLocale() ? "支付成功" : "Success");
            getAccountProfile().requestProfile();

            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(tradeId);
            getAccountProfile().requestProfile();
        }
    }
}
