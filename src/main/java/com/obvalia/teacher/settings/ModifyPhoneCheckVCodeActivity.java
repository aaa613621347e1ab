/*
 * Verifies the signed-in account's current phone with an SMS code before that number can be
 * changed, then passes the resulting ticket on to the phone-number route. Clicks either request a
 * code, which may first require a picture code, or submit the typed code. Both calls go through
 * LoginViewModel, and their results come back through the two observers registered in
 * initObserver. A successful code request starts a 60-second resend countdown, which MyHandler
 * advances every 500 ms. A reply that demands a picture code shows the picture row and stores its
 * id for the next request.
 */
package com.obvalia.teacher.settings;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.viewmodel.CheckVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.GetVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.teacher.settings.databinding.ActivityCheckVertifycodeBinding;

import java.lang.ref.WeakReference;
import java.util.Locale;

@Route(path = "/teacher_setting/phonenumber/vcode", name = "修改手机号前的验证")
public class ModifyPhoneCheckVCodeActivity extends
        BaseBindingActivity<LoginViewModel, ActivityCheckVertifycodeBinding>
        implements View.OnClickListener {

    private MyHandler handler;
    /**
     * Becomes true the first time a reply demands a picture code. Nothing here sets it back, so
     * every later code request needs the picture field filled in.
     */
    private boolean isNeedPicture = false;
    private String pictureUrl;
    /**
     * Id of the picture code currently shown, sent with every code request. A picture refresh sets
     * it to 0, so any reply id other than 0 then counts as a new picture.
     */
    private long pictureCodeId;
    /**
     * Start time of the resend countdown in epoch milliseconds. It is set by startCountdown and
     * read on every tick.
     */
    private long timePrintScreen;
    /**
     * Chooses which toast appears when a code reply still demands a picture code. It is true after
     * a code request is clicked.
     */
    private boolean isSendCutClicked = false;

    /**
     * Drives the countdown on the main looper. It holds the activity only weakly, so a pending
     * message does not keep a finished screen reachable. It reposts itself every 500 ms until the
     * countdown reports that it has ended.
     */
    static class MyHandler extends Handler {
        WeakReference activityRef;

        MyHandler(ModifyPhoneCheckVCodeActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ModifyPhoneCheckVCodeActivity activity = (ModifyPhoneCheckVCodeActivity)activityRef.get();
            // The activity has been collected, so the message is dropped, which also ends the
            // repost chain.
            if (activity == null) return;
            if (msg.what == CHECK_CUT) {
                boolean need = ModifyPhoneCheckVCodeActivity.tickCountdown(activity);
                if ( need ) {
                    this.sendEmptyMessageDelayed(CHECK_CUT, 500);
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.e;
    }

    @Override
    protected boolean initData() {
        handler = new MyHandler(this);
        return super.initData();
    }

    @Override
    public void initObserver() {
        mViewModel.getCheckVerifyCodeResult().observe(this, this::onCheckVerifyCodeResult);
        mViewModel.getVerifyCodeResult().observe(this, this::onGetVerifyCodeResult);
    }

    @Override
    protected void initViews() {
        mBindingView.h.setText(getString(R.string.K,
                AccountHelper.INSTANCE.getAccount().getPhone()));
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        if (rid == R.id.c) {
            // Clears the toast-choice flag and then checks the typed SMS code.
            this.isSendCutClicked = false;
            sendVerifyCode();
        }
        else if (rid == R.id.t1) {
            // Once a picture code is required, a code request is refused locally while the picture
            // answer is empty.
            if (isNeedPicture) {
                if (TextUtils.isEmpty(mBindingView.c.getText())) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.i0);
                    return;
                }
            }
            isSendCutClicked = true;
            XCProgressHUD.show(this);
            requestVerifyCode();
        }
        else if (rid == R.id.D) {
            XCProgressHUD.show(this);
            isSendCutClicked = true;
            // Zeroing the stored id and clearing the typed answer means any reply id other than 0
            // differs from it, so onGetVerifyCodeResult loads the new image.
            pictureCodeId = 0;
            mBindingView.c.setText("");
            requestVerifyCode();

        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnClickListener(this);
        mBindingView.i.setOnClickListener(this);
        mBindingView.e.setOnClickListener(this);
    }

    /**
     * Requests an SMS code for the account's own area and phone under the security_check type. It
     * passes the current picture-code id and whatever is typed in the picture field.
     */
    private void requestVerifyCode() {
        mViewModel.getVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(),
                "security_check",
                AccountHelper.INSTANCE.getAccount().getPhone(),
                pictureCodeId, mBindingView.c.getText().toString());
    }

    /**
     * An empty code field only shows a toast and sends nothing. On success the HUD is never
     * dismissed here because the screen finishes.
     */
    private void sendVerifyCode() {
        if (TextUtils.isEmpty(mBindingView.d.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.I0);
            return;
        }
        XCProgressHUD.show(this);
        mViewModel.checkVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(),
                "security_check",
                AccountHelper.INSTANCE.getAccount().getPhone(),
                mBindingView.d.getText().toString());
    }

    private static final int CHECK_CUT = 28;

    /**
     * Seconds left are derived from wall-clock time rather than counted ticks, so late messages
     * cannot make the count drift. For example, 12,300 ms elapsed gives 12,300/1000 = 12, so cut =
     * 48, which shows as text(48) with the button disabled. From 60 s on, cut is 0 or less, the
     * button is re-enabled with plain text, and returning false stops the handler.
     */
    private boolean updateCountdownText() {
        long cut = 60 - (System.currentTimeMillis() - this.timePrintScreen) / 1000;
        String text = getString(R.string.p0);
        if (cut <= 0) {
            mBindingView.i.setClickable(true);
            mBindingView.i.setText(text);
            return false;
        } else {
            mBindingView.i.setClickable(false);
            mBindingView.i.setText(String.format(Locale.getDefault(),
                    "%s(%d)", text, (int)cut));
            return true;
        }
    }

    /**
     * The zero-delay message is only queued here. It runs after this main-thread call returns, so
     * timePrintScreen is already set at the first tick. The direct update shows the disabled
     * 60-second label at once.
     */
    protected void startCountdown() {
        handler.sendEmptyMessageDelayed(CHECK_CUT, 0);
        timePrintScreen = System.currentTimeMillis();
        updateCountdownText();
    }

    /**
     * Static bridge that lets MyHandler reach the private update. Its result tells the handler
     * whether to schedule another tick.
     */
    static boolean tickCountdown(ModifyPhoneCheckVCodeActivity activity) {
        return activity.updateCountdownText();
    }

    /**
     * On success, the old phone and the server ticket go to the phone-number route with
     * success_to_main false, and this screen finishes. On failure, the HUD closes and the server
     * message is shown, or a default message if that text is empty.
     */
    private void onCheckVerifyCodeResult(CheckVerifyCodeTaskResult result) {
        if (result.getRes()) {
            ARouter.getInstance().build("/teacher_setting/setting/phonenumber")
                    .withString("old_phone_number", AccountHelper.INSTANCE.getAccount().getPhone())
                    .withString("ticket", result.getTicket())
                    .withBoolean("success_to_main", false)
                    .navigation();

            finish();

        } else {
            XCProgressHUD.dismiss(this);
            if (TextUtils.isEmpty(result.getErrorMessage())) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.I0);
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.getErrorMessage());
            }
        }
    }

    private void onGetVerifyCodeResult(GetVerifyCodeTaskResult result) {
        XCProgressHUD.dismiss(this);
        // The button is re-enabled first, and startCountdown disables it again when the code was
        // sent.
        mBindingView.i.setClickable(true);
        if (result.getRes()) {
            // A new picture is loaded when one is demanded for the first time, or when one is
            // already shown and the reply carries a different id. For example, stored id 5 with
            // reply id 9 swaps the image, while a reply of 5 again keeps the image and the typed
            // answer.
            if ((!isNeedPicture && result.getNeedPictureCode()) ||
                    (result.getNeedPictureCode() && isNeedPicture &&
                            result.getPictureCodeId() != this.pictureCodeId)) {
                this.isNeedPicture = true;
                this.pictureCodeId = result.getPictureCodeId();
                this.pictureUrl = result.getPictureUrl();
                updatePictureCode();
            }


            // Only a reply without a picture-code demand starts the countdown. Otherwise a prompt
            // is shown, chosen by isSendCutClicked.
            if (!result.getNeedPictureCode()) {
                // 发送成功，现在进入(60s)的加载状态
                startCountdown();
            } else {
                if (isSendCutClicked) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.i0);
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.h0);
                }
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.getErrorMessage());
        }
    }

    /**
     * Clears the typed picture answer before showing the new image in view e inside container j.
     * When no picture is needed, it hides the container instead.
     */
    private void updatePictureCode() {
        mBindingView.c.setText("");
        if (isNeedPicture) {
            mBindingView.j.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(pictureUrl, mBindingView.e);
        } else {
            mBindingView.j.setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage("", mBindingView.e);
        }
    }
}
