/*
 * Edits the English name through the profile updater, starting from the name passed in the
 * "keyName" extra, and returns RESULT_OK to the caller when the update succeeds. It fills
 * InputActivity's title, commit and hint texts, sends the trimmed text on commit, and receives the
 * outcome in onResult as the updater's callback. A text watcher keeps the input within 16 as
 * measured in GBK bytes.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.module.account.EnglishNameUpdate;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.utils.InputActivity;

public class ModifyEnglishNameActivity extends InputActivity implements EnglishNameUpdate.Callback{

    public static void start(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(activity, ModifyEnglishNameActivity.class);
        intent.putExtra("keyName", name);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData() {
        titleText = getString(AppResources.StringRes.tips_change_english_name);
        commitText = getString(AppResources.StringRes.commit);
        hintText = getString(AppResources.StringRes.tips_input_english_name);

        return true;
    }

    /**
     * Puts the cursor after the prefilled name so typing appends to it, and hides the tips view.
     */
    @Override
    protected void initInputView() {
        inputView.setSingleLine();
        String englishName = getIntent().getStringExtra("keyName");
        inputView.setText(englishName);
        inputView.setSelection(inputView.length());
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Leading and trailing spaces are dropped first, so input made only of spaces counts as empty
     * and is refused with a toast instead of being sent.
     */
    @Override
    protected void onCommit(String text) {
        text = text.trim();
        if (!TextUtils.isEmpty(text)) {
            LoadingDialog.show(this);
            AppInstances.getProfileUpdater().updateEnglishName(text, this);
        } else {
            ToastUtil.show(getString(AppResources.StringRes.tips_english_name_not_null));
        }
    }

    /**
     * On failure the screen stays open with the server's message so the user can edit and resend.
     */
    @Override
    public void onResult(boolean success, String msg) {
        LoadingDialog.dismiss(this);
        if (success) {
            ToastUtil.show(getString(AppResources.StringRes.tips_change_english_name_success));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(msg);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Removes one character at a time from the end until the GBK byte length is at most
            // 16, so text measuring 18 is cut back until it measures 16 or less. setText runs this
            // watcher again, but the shortened text already fits and is left alone, so there is no
            // loop. The selection is set to the end because setText moves the cursor.
            @Override
            public void afterTextChanged(Editable s) {

                Logger.debug("bytes: " + InputValidator.getByteLength(s.toString(), "GBK"));

                String text = s.toString();
                boolean textChanged = false;
                while (InputValidator.getByteLength(text, "GBK") > 16) {
                    text = text.substring(0, text.length() - 1);
                    textChanged = true;
                }

                if (textChanged) {
                    inputView.setText(text);
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });
    }
}
