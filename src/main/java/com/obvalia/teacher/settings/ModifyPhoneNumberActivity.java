/*
 * Collects a new phone number, plus a password when binding a number for the first time, and
 * requests an SMS code for it before handing off to InputVerifyCodeActivity. An empty
 * old_phone_number selects the binding texts and the password field, and a present one selects the
 * modify texts. Without a ticket, the request goes through the account task with this activity as
 * the callback. With a ticket from the earlier check, it goes through LoginViewModel under the
 * upphone type, and the observed result is adapted into the same onVerifyCodeGet callback. A
 * RESULT_OK from the code screen finishes this one with RESULT_OK.
 */
package com.obvalia.teacher.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.baselogic.constants.BaseEventType;
import com.obvalia.talk.baseservice.util.PasswordUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.activity.InputVerifyCodeActivity;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.teacher.login.viewmodel.GetVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.teacher.settings.databinding.ActivityAcInputPhoneNumberBinding;
import com.obvalia.utils.Event;
import com.obvalia.utils.StringUtil;

import de.greenrobot.event.EventBus;

@Route(path = "/teacher_setting/setting/phonenumber", name = "修改手机号")
public class ModifyPhoneNumberActivity
        extends BaseBindingActivity<LoginViewModel, ActivityAcInputPhoneNumberBinding>
        implements OnVerifyCodeGetListener, View.OnClickListener {

    @Autowired(name = "old_phone_number", desc = "原有手机号，默认为空")
    String mOldPhoneNumber;

    @Autowired(desc = "是否绘本登录绑定手机号，默认否", name = "reading_login")
    boolean mIsReadingLogin = false;

    /**
     * Ticket from the earlier security check. Its presence switches both the request path and the
     * security type passed on to the code screen.
     */
    @Autowired(desc = "校验的ticket，有效期为10分钟", name = "ticket")
    String mTicket;

    /**
     * Screen texts chosen in initData and applied in initViews.
     */
    protected String title;
    protected String description;
    protected String buttonText;
    protected String phoneHint;

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected boolean initData() {
        // Fills the three autowired fields from the launch intent before the mode check below
        // reads them.
        ARouter.getInstance().inject(this);
        if (TextUtils.isEmpty(mOldPhoneNumber)) {
            phoneHint = getString(R.string.V);
            description = getString(R.string.H);
            title = getString(R.string.G);
        } else {
            phoneHint = getString(R.string.C0);
            description = getString(R.string.Y);
            title = getString(R.string.y0);
        }
        buttonText = getString(R.string.f0);

        return true;
    }

    @Override
    public void initObserver() {
        mViewModel.getVerifyCodeResult().observe(this, this::onVerifyCodeResult);
    }

    @Override
    protected void initViews() {
        mBindingView.c.setTitle(title);
        mBindingView.b.setText(buttonText);
        mBindingView.h.setHint(phoneHint);
        initPasswordView();
    }

    /**
     * Request 23 is the code-entry screen launched from onVerifyCodeGet, and its RESULT_OK is
     * passed on to this screen's caller. Request 1000 returns a picked country code in the
     * CountryCode extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (23 == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (1000 == requestCode) {
            if (RESULT_OK == resultCode) {
                mBindingView.h.setCountryCode(
                        data.getStringExtra("CountryCode"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        if (rid == R.id.c) {
            String phoneNumber = mBindingView.h.getPhoneNumber();
            submitPhoneNumber(phoneNumber);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Marks the account as logged out while passing its current uid, password and token. It
        // then posts an event asking all activities to close and opens the app's main route.
        AccountImpl.getImpl().updateLoginState(false, AccountImpl.getImpl().getUid(),
                AccountImpl.getImpl().getPassword(), AccountImpl.getImpl().getToken());
        EventBus.getDefault().post(new Event(BaseEventType.DESTROY_ALL_ACTIVITIES));
        ARouter.getInstance().build(BaseAppHelper.INSTANCE.getMainRoutePath()).navigation();
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnClickListener(this);
    }

    /**
     * The password field is shown and set up only in binding mode, when there is no old phone
     * number. The description text is shown in both modes.
     */
    protected void initPasswordView() {
        if (!TextUtils.isEmpty(mOldPhoneNumber)) {
            mBindingView.g.setVisibility(View.GONE);
        } else {
            mBindingView.g.setVisibility(View.VISIBLE);
            mBindingView.g.setup();
            mBindingView.g.setHint(getString(R.string.F0));
        }
        mBindingView.e.setVisibility(View.VISIBLE);
        mBindingView.e.setText(description);
    }

    protected void submitPhoneNumber(String phoneNumber) {
        // The local checks run first, so an invalid phone, or a failed password check when
        // binding, returns before the HUD appears.
        if (!StringUtil.isPhoneNumber(phoneNumber)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.G0));
            return;
        }

        if (TextUtils.isEmpty(mOldPhoneNumber)) {
            boolean checkSuccess =
                    PasswordUtil.INSTANCE.checkPassword(
                            mBindingView.g.getPassword(), false);
            if (!checkSuccess) {
                return;
            }
        }

        XCProgressHUD.show(this);

        // Without a ticket, the account task reports to onVerifyCodeGet directly. With a ticket,
        // the view model result reaches it through onVerifyCodeResult. Both paths start with
        // picture-code id 0.
        if (TextUtils.isEmpty(mTicket)) {
            AccountHelper.INSTANCE.getAccountTask().requestVerifyCode(
                    mBindingView.h.getCountryCode(),
                    mBindingView.h.getPhoneNumber(), KVerifyCodeType.kModifyPhoneNumber,
                    0, "", this);
        } else {
            mViewModel.getVerifyCodeWithSecurity(mBindingView.h.getCountryCode(),
                    "upphone",
                    mBindingView.h.getPhoneNumber(), 0, "");
        }
    }

    /**
     * This is the common end of both request paths. On success, the typed country code, phone and
     * password are packed with the picture-code data returned by the server. The password is read
     * even when its field is hidden. The options are sent to the code screen together with the
     * ticket and request code 23.
     */
    @Override
    public void onVerifyCodeGet(
            boolean success, boolean needPicture, long pictureCodeId,
            String pictureCodeUrl, boolean phoneBindByOthers, String erroMessage) {
        XCProgressHUD.dismiss(this);
        if (success) {
            VerifyCodeOptions options = new VerifyCodeOptions(
                    mBindingView.h.getCountryCode(), mBindingView.h.getPhoneNumber(),
                    mBindingView.g.getPassword(), KVerifyCodeType.kModifyPhoneNumber);
            options.setPictureCode(needPicture, pictureCodeId, pictureCodeUrl);
            // Keeps the code screen on the same upphone type this screen requested under.
            if (!TextUtils.isEmpty(mTicket)) {
                options.setSecurityCodeType("upphone");
            }
            InputVerifyCodeActivity.startWithTicket(this, mTicket, options, 23);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(erroMessage);
        }
    }

    /**
     * Maps the view model result field by field onto the listener signature, so both request paths
     * share one handler.
     */
    private void onVerifyCodeResult(GetVerifyCodeTaskResult result) {
        onVerifyCodeGet(result.getRes(), result.getNeedPictureCode(),
                result.getPictureCodeId(), result.getPictureUrl(), result.getHasBindByOther(),
                result.getErrorMessage());
    }
}
