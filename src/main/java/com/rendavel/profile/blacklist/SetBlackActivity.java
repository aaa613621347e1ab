/*
 * Collects a typed reason and submits it with a MemberInfo to BlackListOperation.addToBlackList.
 * The member arrives as a Serializable extra under "profile", and the screen is opened for a
 * result. Submit checks that the text is non-empty and, in parent builds, that it is long enough.
 * On success it shows a toast, sets RESULT_OK and finishes; on failure it shows the server error
 * and stays open. Pressing back while text has been entered asks for confirmation before leaving.
 */
package com.rendavel.profile.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivitySetBlackBinding;
import com.rendavel.profile.operation.BlackListOperation;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

public class SetBlackActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySetBlackBinding> {
    private MemberInfo memberInfo;

    /**
     * The caller receives RESULT_OK on requestCode only after a successful submit.
     */
    public static void start(Activity context, MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(context, SetBlackActivity.class);
        intent.putExtra("profile", memberInfo);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.i;
    }

    @Override
    protected boolean initData() {
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("profile");

        // Reports to the base activity whether the required member was supplied.
        return memberInfo != null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void getViews() {

    }

    @Override
    protected boolean onBackNavigationRequested() {
        // If a dialog is already showing, this back press only dismisses it.
        if (SDAlertDlg.dismissIfShowing(this)) {
            return true;
        }
        // Returning true consumes the back press; false lets the normal back handling run when
        // nothing has been typed.
        if (!TextUtils.isEmpty(mBindingView.c.getText())) {
            String title = getString(R.string.W);
            String message = AndroidPlatformUtil.isChineseLocale() ? "确定放弃编辑?" : "Discard your edit?";
            SDAlertDlg.showDlg(title, message, this, this::finishOnConfirm);
            return true;
        }
        return false;
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Receives the user's choice from the dialog; only a confirmation closes the screen.
     */
    private void finishOnConfirm(boolean ok) {
        if (ok) {
            finish();
        }
    }

    private void onBlackResult(HttpTask httpTask) {
        // The progress HUD is dismissed before the outcome is checked, so it goes away on both
        // success and failure.
        XCProgressHUD.dismiss(this);
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.q));
            setResult(RESULT_OK);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMsg());
        }
    }

    private void onSubmitClick(View v) {
        if (TextUtils.isEmpty(mBindingView.c.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.x));
            return;
        }

        if (BaseApp.isParentBuild()) {
            // Example: a measured length of 9 is under 15, so the message is formatted with 6 and
            // nothing is sent.
            int textSize = FormatUtils.getTextLength(mBindingView.c.getText());
            if (textSize < 15) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                        getString(R.string.y, 15 - textSize));
                return;
            }
        }

        // The text is passed as a plain String snapshot of the input field.
        BlackListOperation.addToBlackList(this, memberInfo, mBindingView.c.getText().toString(), this::onBlackResult);
    }
}
