/*
 * Presents a single-line text editor for entering an English name, prefilled with the value passed
 * in through the router. The overrides supply the base edit-text screen with its strings, an extra
 * input watcher, its view setup and its submit handling. While the user types, the watcher keeps
 * the text within 16 GBK bytes. On submit, blank input is rejected with a toast. Otherwise the
 * trimmed text goes to the account task's modifyName, with this activity as the callback.
 * onTaskFinished then hides the progress indicator and either returns RESULT_OK and closes, or
 * shows the failure tips.
 */
package com.obvalia.teacher.settings;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.baselogic.activity.BaseEditTextActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.StringUtil;

@Route(
        path = "/teacher_setting/setting/english/name",
        name = "设置英文名"
)
public class ModifyEnglishNameActivity extends BaseEditTextActivity implements AccountTaskCallbackBase {
    /**
     * Set from the router extra "keyName" only when ARouter inject runs in initData; nothing is
     * assigned here, so the field stays null if nothing is injected.
     */
    @Autowired(name = "keyName", desc = "原英文名")
    String englishName;

    @Override
    protected boolean initData() {
        // Injection fills englishName; the title, button text and hint assigned next are fields
        // inherited from the base screen.
        ARouter.getInstance().inject(this);
        title = getString(R.string.modify_english_name);
        buttonText = getString(R.string.confirm);
        hint = getString(R.string.english_name_hint);

        return true;
    }

    @Override
    public void onTaskFinished(boolean succ, String tips) {
        // Dismissed on both outcomes because onSubmitText shows the indicator before the request;
        // on failure the screen stays open with the returned tips so the user can edit and retry.
        XCProgressHUD.dismiss(this);

        if (succ) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.english_name_modified));
            setResult(RESULT_OK);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(tips);
        }
    }

    @Override
    protected void registerListeners() {
        // Calling super keeps the base screen's own listeners registered alongside the length
        // watcher.
        super.registerListeners();

        mBindingView.etInput.addTextChangedListener(new TextWatcher() {
            @Override 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override 
            public void afterTextChanged(Editable s) {
                boolean isChanged = false;

                // Cut the input down to at most 16 bytes in GBK encoding
                int MAX_LENGTH = 16;
                String edit = s.toString();
                String editNew = edit;
                // Drops one trailing char per pass until the GBK byte count fits, so 20 ASCII
                // letters at one byte each lose their last 4 characters.
                while (StringUtil.getByteLength(editNew, "GBK") > MAX_LENGTH) {
                    editNew = editNew.substring(0, editNew.length() - 1);
                    isChanged = true;
                }
                
                // Writes back only when something was cut, because setText fires this watcher
                // again; on that pass the text already fits, isChanged stays false and the
                // recursion ends. The cursor is then moved to the end, since setText resets it.
                if (isChanged) {
                    mBindingView.etInput.setText(editNew);
                    mBindingView.etInput.setSelection(mBindingView.etInput.getText().length());
                }
            }
        });
    }

    @Override
    protected void setupExtraViews() {
        mBindingView.etInput.setSingleLine();
        // Prefills with the original name and puts the cursor after it; the base screen's extra
        // view is hidden here.
        mBindingView.etInput.setText(englishName);
        mBindingView.etInput.setSelection(mBindingView.etInput.length());
        mBindingView.extraView.setVisibility(View.GONE);
    }

    @Override
    protected void onSubmitText(String text) {
        // Trimming first makes input of only spaces count as empty, so it gets the empty-name
        // toast instead of being sent.
        text = text.trim();
        if (!TextUtils.isEmpty(text)) {
            // The indicator stays up until onTaskFinished, which this activity receives as the
            // task callback.
            XCProgressHUD.show(this);
            AccountHelper.INSTANCE.getAccount().getAccountTask().modifyName(text, this);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.english_name_empty));
        }
    }

}
