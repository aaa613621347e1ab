/*
 * Lets the user edit the account's sign text and save it. initData caches the account, and
 * initViews fills the field with its sign. In parent builds it also shows a length counter, which
 * the text watcher keeps current. Saving goes through the account task with this activity as
 * callback. onTaskFinished then either closes with RESULT_OK or shows the error and colors the
 * word the server names. Back navigation asks for confirmation whenever the text differs from the
 * stored sign.
 */
package com.obvalia.teacher.settings;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.Account;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityAcModifySignBinding;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import org.json.JSONObject;

@Route(path = "/teacher_setting/setting/text/intro", name = "设置文字介绍")
public class ModifySignActivity extends BaseBindingActivity<RendaVelViewModel, ActivityAcModifySignBinding> implements AccountTaskCallbackExpanded {

    @Autowired(name = "letterCountCheck", desc = "字数限制")
    boolean letterCountCheck;
    private Account account;

    @Override
    protected boolean onBackNavigationRequested() {
        // Returning true consumes the back press, so a press while the alert is showing opens no
        // second dialog.
        if (SDAlertDlg.isShowing(this)) {
            return true;
        }

        // Unlike the save path, this compares the untrimmed text, so trailing spaces alone bring
        // up the confirm dialog.
        if (mBindingView.b.getText().toString().equals(AccountHelper.INSTANCE.getAccount().getSign())) {
            return false;
        }

        // closeOnConfirm finishes only when the dialog reports true; otherwise the user stays on
        // the screen.
        SDAlertDlg.showAlertDlg(getString(R.string.j0), getString(R.string.o0), this, this::closeOnConfirm);

        return true;
    }

    private void closeOnConfirm(boolean okcancel) {
        if (!okcancel) {
            return;
        }

        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected boolean initData() {
        account = AccountHelper.INSTANCE.getAccount();
        return true;
    }



    @Override
    protected void initViews() {
        // Parent builds start the counter at "0/100". Other builds hide it, though the watcher
        // still writes to it.
        if (BaseApp.isParentBuild()) {
            mBindingView.e.setText(countText(0, 100));
            mBindingView.b.setHint(getString(R.string.b0));
        } else {
            mBindingView.e.setVisibility(View.GONE);
            mBindingView.b.setHint(getString(R.string.W));
        }
        mBindingView.b.setText(account.getSign());
        mBindingView.b.setSelection(mBindingView.b.length());
    }

    @Override
    protected void onNavBarRightViewClick() {
        String text = mBindingView.b.getText().toString().trim();
        // There is nothing to save when the stored sign and the trimmed input are both empty or
        // already match, so the screen just closes.
        if (TextUtils.isEmpty(AccountHelper.INSTANCE.getAccount().getSign())
                && TextUtils.isEmpty(text)) {
            finish();
            return;
        }

        if (text.equals(AccountHelper.INSTANCE.getAccount().getSign())) {
            finish();
            return;
        }

        // The 100 minimum applies only when the route passed letterCountCheck and this is a parent
        // build; it measures the untrimmed text through calculateLength.
        if (letterCountCheck && BaseApp.isParentBuild() && FormatUtils.calculateLength(mBindingView.b.getText(), 2) < 100) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG("Enter at least 100 words!");
            return;
        }

        // The progress HUD stays up until onTaskFinished dismisses it, on either outcome.
        XCProgressHUD.show(this);
        AccountHelper.INSTANCE.getAccountTask().loginWithCode(text, this);
    }

    @Override
    public void onTaskFinished(boolean success, int retCode, String msg, JSONObject jsonData) {
        if (success) {
            XCProgressHUD.dismiss(this);
            setResult(RESULT_OK);
            finish();
        } else {
            XCProgressHUD.dismiss(this);
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
            // A non-empty "word" in the response is colored in place; otherwise the text is reset
            // to plain so any earlier highlight is cleared.
            String word = jsonData.optString("word");
            if (TextUtils.isEmpty(word)) {
                reapplyText();
            } else {
                highlightWord(word);
            }
        }
    }

    // Colors the word returned by the server inside the entered text.
    private void highlightWord(String word) {
        // Only the first occurrence of the word gets the color; an empty field is left untouched.
        String string = mBindingView.b.getText().toString();
        if (!TextUtils.isEmpty(string)) {
            int start = string.indexOf(word);
            SpannableString spannableString =
                    SpanUtils.setColorSpan(start,
                            word.length(), string,
                            ResourcesUtils.getColor(this, R.color.c));
            mBindingView.b.setText(spannableString);
        }
    }

    /**
     * Setting back the String form drops every span, including a highlight from an earlier failed
     * save.
     */
    private void reapplyText() {
        String string = mBindingView.b.getText().toString();
        mBindingView.b.setText(string);
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows progress toward 100, e.g. a length of 42 gives "42/100"; it is
                // cleared once the length reaches 100.
                int len = FormatUtils.calculateLength(s, 2);
                if (len < 100) {
                    mBindingView.e.setText(countText(len, 100));
                } else {
                    mBindingView.e.setText("");
                }
            }
        });
    }

    private String countText(int count, int alll) {
        return count + "/" + alll;
    }
}
