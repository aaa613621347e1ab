/*
 * Lets the user edit the account signature and submit it through the shared account updater. The
 * field starts with the stored signature, and a text watcher keeps a weighted-length counter
 * current. The nav bar's right button either closes at once or sends the trimmed text. The updater
 * then calls back here: success returns RESULT_OK and closes, a plain error strips any highlight
 * by re-setting the text, and an error with a keyword marks that keyword in red. Pressing back
 * with unsaved changes asks for confirmation before closing.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydevex.module.account.Account;
import cn.cydevex.module.account.AccountUpdater;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.navigation.PriceFormatter;
import cn.obvalia.talk.utils.text.SpanUtils;

public class ModifySignActivity extends BaseActivity implements AccountUpdater.UpdateCallback {

    private EditText signEdit;
    private TextView countView;
    /**
     * Read once in initData and used only to fill the field; the save and back paths read the
     * account from AppInstances again.
     */
    private Account account;

    /**
     * Started for a result, so the caller learns of a saved signature through RESULT_OK, which is
     * set only in onSuccess.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ModifySignActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ac_modify_sign;
    }

    @Override
    protected boolean initData() {
        account = AppInstances.getAccount();
        return true;
    }

    @Override
    protected void getViews() {
        signEdit = (EditText) findViewById(R.id.etSign);
        countView = (TextView) findViewById(R.id.textCount);
    }

    @Override
    protected void initViews() {
        // The counter is shown only in the Chinese version; elsewhere it is hidden, though the
        // watcher still updates its text.
        if (AppConfig.isChineseVersion()) {
            countView.setText("0/100");
        } else {
            countView.setVisibility(View.GONE);
        }

        signEdit.setText(account.getSign());
        signEdit.setSelection(signEdit.length());
        if (AppConfig.isChineseVersion()) {
            signEdit.setHint(getString(R.string.my_sign_hint));
        } else {
            signEdit.setHint(getString(R.string.hint_input_something));
        }

    }

    @Override
    protected void registerListeners() {
        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same call and the 2.0f weight as the submit check; a count below 100
                // reads like "37/100", and at 100 or more the counter is blanked.
                int weightedLength = PriceFormatter.getWeightedLength(s, 2.0f);
                if (weightedLength < 100) {
                    countView.setText(weightedLength + "/100");
                } else {
                    countView.setText("");
                }
            }
        });
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Trimmed, so a signature that differs from the stored one only by surrounding spaces
        // closes without a request.
        String sign = signEdit.getText().toString().trim();
        if (TextUtils.isEmpty(AppInstances.getAccount().getSign()) && TextUtils.isEmpty(sign)) {
            //未设置过签名
            finish();
            return;
        }
        if (sign.equals(AppInstances.getAccount().getSign())) {
            //未发生改变
            finish();
            return;

        }

        if (AppConfig.isChineseVersion() && PriceFormatter.getWeightedLength(signEdit.getText(), 2.0f) < 100) {
            return;
        }

        // The dialog stays up until one of the three update callbacks dismisses it.
        LoadingDialog.show(this);
        AppInstances.getAccountUpdater().updateSign(sign, this);
    }

    @Override
    public void onBackPressed() {
        // An open alert dialog gets the back press first.
        if (SDAlertDlg.handleBackPressed(this)) {
            return;
        }

        // Compares the untrimmed text, unlike the save path, so added spaces alone still bring up
        // the prompt.
        if (signEdit.getText().toString().equals(AppInstances.getAccount().getSign())) {
            super.onBackPressed();
        } else {
            SDAlertDlg.show(getString(R.string.prompt), getString(R.string.recording_save_prompt),
                    this, new SDAlertDlg.AlertDlgListener() {

                        @Override
                        public void onResult(boolean confirmed) {
                            if (confirmed) {
                                // Confirming discards the edit; declining leaves the activity
                                // open.
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Takes the first occurrence of the keyword and replaces the field's text with a copy coloured
     * main_red over that range; setText also runs the text watcher again.
     */
    private void highlightKeyword(String keyword) {
        String txt = signEdit.getText().toString();
        if (!TextUtils.isEmpty(txt)) {
            int start = txt.indexOf(keyword);
            SpannableString spannable = SpanUtils.highlight(start, keyword.length(),
                    txt, getResources().getColor(R.color.main_red));
            signEdit.setText(spannable);
        }
    }

    private void resetText() {
        // toString drops spans, so re-setting the plain string removes a highlight left by an
        // earlier keyword error.
        String textWithoutColor = signEdit.getText().toString();
        signEdit.setText(textWithoutColor);
    }

    @Override
    public void onSuccess() {
        LoadingDialog.dismiss(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(String msg) {
        LoadingDialog.dismiss(this);
        ToastUtil.showToast(msg);

        resetText();
    }

    @Override
    public void onErrorWithKeyword(String message, String keyword) {
        LoadingDialog.dismiss(this);
        ToastUtil.showToast(message);

        // With an empty keyword the text is left as is, including any earlier highlight.
        if (!TextUtils.isEmpty(keyword)) {
            highlightKeyword(keyword);
        }
    }

}
