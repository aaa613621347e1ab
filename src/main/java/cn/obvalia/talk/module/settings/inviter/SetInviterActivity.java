/*
 * Collects an inviter code from a single-line input screen and submits it through
 * CoursewareLoader.setInviter. A successful submit returns the MemberInfo to the caller as the
 * "member_info" extra with RESULT_OK and closes the screen. A failure shows the error and leaves
 * the screen open so the code can be edited. A text watcher trims the field from the end while it
 * is over the byte limit.
 */
package cn.obvalia.talk.module.settings.inviter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obvalia.utils.Logger;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.toast.ToastUtil;

import core.talk.app.StringRes;
import core.talk.app.stat.event.EventTracker;

import platform.base.account.MemberInfo;
import platform.base.ui.common.activity.BaseInputActivity;

public class SetInviterActivity extends BaseInputActivity {

    /**
     * The result reaches the caller's onActivityResult under the given request code; a back press
     * without a submit leaves the default canceled result.
     */
    public static void start(Activity activity, int request) {
        activity.startActivityForResult(new Intent(
                activity, SetInviterActivity.class), request);
    }

    @Override
    protected void setupInputView() {
        editText.setSingleLine();
        extraView.setVisibility(View.GONE);
    }

    @Override
    protected void onConfirm(final String teacherCode) {
        // Input made only of spaces trims to empty, so it shows the tip toast and sends no
        // request.
        String code = teacherCode.trim();
        if (!TextUtils.isEmpty(code)) {
            CoursewareLoader.setInviter(code, new CoursewareLoader.Callback() {
                @Override
                public void onSuccess(MemberInfo memberInfo) {
                    EventTracker.onEvent(SetInviterActivity.this, "setting", "输入邀请码成功");
                    Intent intent = new Intent();
                    intent.putExtra("member_info", memberInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    EventTracker.onEvent(SetInviterActivity.this, "setting", "输入邀请码失败");
                    ToastUtil.showError(error);
                }
            });
        } else {
            ToastUtil
                    .show(getString(StringRes.setting_activity_invitation_tip));
        }
    }

    @Override
    protected boolean initData() {
        title = getString(StringRes.setting_activity_invitation_title);
        confirmText = getString(StringRes.commit);
        hint = getString(StringRes.setting_activity_invitation_tip);
        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // The base listeners are registered before the byte-limit watcher is added.
        e_addWatcher();
    }

    // Limits the input to 16 bytes in GBK encoding
    private void e_addWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("bytes: " + StringUtil.byteLength(s.toString(), "GBK"));
                boolean needTruncate = false;
                String code = s.toString();
                // Characters are dropped one at a time from the end, not where they were typed.
                // For example, if StringUtil.byteLength counts GBK, where a Chinese character
                // takes 2 bytes, ten such characters (20 bytes) are cut down to eight (16 bytes).
                while (StringUtil.byteLength(code, "GBK") > 16) {
                    code = code.substring(0, code.length() - 1);
                    needTruncate = true;
                }
                if (needTruncate) {
                    // setText fires afterTextChanged again, but that pass finds the text within
                    // the limit and does not truncate, so the recursion stops after one level.
                    editText.setText(code);
                    // setSelection moves the cursor to the end, because replacing the text would
                    // otherwise leave it at the start.
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }
}
