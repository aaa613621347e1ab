/*
 * Lets the user set a new password. onCommit checks it with InputValidator.isValidPassword before
 * calling updatePassword. On success, onResult saves the account's phone, in encrypted and plain
 * form, together with the encrypted password through LoginAccountStore, then closes. The input
 * shows typed characters instead of masking them. The screen is opened with startActivity, so no
 * result code is returned.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.module.account.PasswordUpdate;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.account.store.LoginAccountStore;
import cn.obvalia.talk.utils.InputActivity;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends InputActivity implements PasswordUpdate.Callback {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Fetched in initData and used in onResult to store the new credentials.
     */
    private LoginAccountStore accountManager;

    @Override
    protected boolean initData() {
        titleText = getString(AppResources.StringRes.account_info_change_password);
        commitText = getString(AppResources.StringRes.commit);
        hintText = getString(AppResources.StringRes.tips_input_new_password);
        accountManager = LoginAccountStore.getInstance();

        return true;
    }

    @Override
    protected void initInputView() {
        tipsView.setVisibility(View.GONE);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * The text is not trimmed, so spaces count toward validity. When validation fails, a length of
     * 6 to 20 gets the invalid-content message and anything else, including null, gets the length
     * message. For example, 5 characters give the length message, while 8 rejected characters give
     * the content message.
     */
    @Override
    protected void onCommit(String text) {
        if (InputValidator.isValidPassword(text)) {
            LoadingDialog.show(this);
            AppInstances.getProfileUpdater().updatePassword(text, this);
        } else {
            if (text != null && text.length() >= 6 && text.length() <= 20) {
                ToastUtil.show(getString(AppResources.StringRes.tips_password_invalid));
            } else {
                ToastUtil.show(getString(AppResources.StringRes.tips_password_length_limit_prompt));
            }
        }
    }

    /**
     * Credentials are saved only when the account has a phone number. The password is read again
     * from the input with getInputText and encrypted before it is stored. On failure the message
     * is shown and the screen stays open.
     */
    @Override
    public void onResult(boolean success, String msg) {
        LoadingDialog.dismiss(this);
        if (success) {
            String phone = AppInstances.getAccount().getPhone();
            if (!TextUtils.isEmpty(phone)) {
                String encryptedPhone = accountManager.encryptPhone(phone);
                String password = InputValidator.encrypt(getInputText());
                accountManager.saveCredentials(encryptedPhone, phone, password);
            }
            Toast.makeText(this,
                    getString(AppResources.StringRes.tips_set_password_success),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
