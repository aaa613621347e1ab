/*
 * Lets the user block the member passed in the launching intent, after entering a reason. A screen
 * opened with startForResult reads that profile back in initData, then the confirm button checks
 * the reason and sends it through BlockUserApi. On success the screen returns RESULT_OK and
 * closes. Pressing back with text already typed asks before discarding it.
 */
package cn.obvalia.talk.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.profile.api.BlockUserApi;

import talk.app.main.R;

import base.core.model.MemberInfo;
import base.core.net.HttpResponse;

public class SetBlackActivity extends BaseActivity {
    private MemberInfo targetProfile;
    private EditText reasonInput;
    private Button confirmButton;

    /**
     * Launches the screen for a result; the member goes in the "profile" extra, which initData
     * reads back, so the caller learns of a completed block through requestCode with RESULT_OK.
     */
    public static void startForResult(Activity activity, MemberInfo profile, int requestCode) {
        Intent intent = new Intent(activity, SetBlackActivity.class);
        intent.putExtra("profile", profile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_black;
    }

    @Override
    protected void getViews() {
        reasonInput = findViewById(R.id.etComment);
        confirmButton = findViewById(R.id.bnConfirm);
    }

    @Override
    protected boolean initData() {
        // The result tells the base class whether the required profile arrived; without a member
        // there is nothing to block.
        targetProfile = (MemberInfo) getIntent().getSerializableExtra("profile");
        return targetProfile != null;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onBackPressed() {
        // Only a non-empty reason triggers the confirmation; an empty field goes straight to the
        // default back handling.
        if (!TextUtils.isEmpty(reasonInput.getText())) {
            AlertDialogUtil.show(getString(R.string.prompt),
                    (AndroidVersion.isChinese() ? "确定放弃编辑?" : "Discard your edit?"), this,
                    new AlertDialogUtil.AlertDialogUtilListener() {
                        @Override
                        public void onAlertDialogReturned(boolean isConfirm) {
                            if (isConfirm) {
                                // Finishing without setResult leaves the caller with the default
                                // cancelled result, the same as a plain back press.
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void registerListeners() {
        confirmButton.setOnClickListener(v -> {
            // An empty reason stops the request here with a hint toast, so the API is never called
            // without text.
            if (TextUtils.isEmpty(reasonInput.getText())) {
                ToastUtil.show(getString(R.string.cancel_appointment_reason_hint));
                return;
            }
            // Servicers must give a reason of a minimum length
            if (BaseApp.isServicer()) {
                // The count of the reason text is compared against the minimum of 15.
                int count = TimeFormatter.count(reasonInput.getText());
                if (count < 15) {
                    // The toast states how many are still missing; for example, a count of 10
                    // reports 15 - 10 = 5.
                    ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip, 15 - count));
                    return;
                }
            }
            // The callback dismisses the loading dialog first, so it closes on both success and
            // failure before the result is read.
            BlockUserApi.block(this, targetProfile, reasonInput.getText().toString(), httpTask -> {
                LoadingDialogUtil.dismiss(this);
                HttpResponse.Result httpResponse = httpTask.data;
                if (httpResponse.success) {
                    ToastUtil.show(getString(R.string.block_success));
                    // RESULT_OK is set before finish so the caller sees it in its result callback.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showError(httpResponse.message());
                }
            });
        });
    }
}
