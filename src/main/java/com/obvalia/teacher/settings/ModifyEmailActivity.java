/*
 * Changes the account email on top of BaseEditTextActivity. initData sets the title, button text
 * and hint, and initViews then fetches the current email so its masked form becomes the hint.
 * Submitting posts the entered text to the email-update endpoint and finishes only when the
 * response's ent.is_success is true.
 */
package com.obvalia.teacher.settings;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseEditTextActivity;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baselogic.databinding.BaseActivityEditTextBinding;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.operation.AccountOperation;

import java.util.Locale;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

@Route(
        path = "/teacher_setting/setting/email",
        name = "修改邮箱")
public class ModifyEmailActivity extends BaseEditTextActivity {

    /**
     * Shows the current email, masked, as the input's hint.
     */
    private Unit applyMaskedEmail(Boolean result, String email) {
        mBindingView.etInput.setHint(maskEmail(email));
        return null;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);

        title = getString(R.string.i);
        buttonText = getString(R.string.N);
        hint = getString(R.string.B0);
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The fetched email's masked form replaces the hint once the request calls back.
        AccountOperation.getEmail(getActivity(), this::applyMaskedEmail);
    }

    @Override
    protected void setupExtraViews() {
        mBindingView.tvPrompt.setVisibility(View.GONE);
        mBindingView.etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    @Override
    protected void onSubmitText(String text) {
        // Whitespace-only input is rejected with a short toast before any request is sent.
        if (TextUtils.isEmpty(text.trim())) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.y);
            return;
        }

        JSONObject request = new JSONObject();
        try {
            // The field's current text is sent as typed, not the trimmed value checked above.
            request.put("email", mBindingView.etInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpTaskBuilder("/baseapi/base/account/email/update")
                .setParams(request).setLifecycleOwner(this).setListener(this::onModifyEmailResponse).execute();
    }

    private void onModifyEmailResponse(HttpTask task) {
        // There are three outcomes: a failed request shows a generic message, success with
        // is_success false shows the server's reason, and success with is_success true confirms
        // and closes.
        if (task.result.success) {
            JSONObject jsonObject = task.result.data.optJSONObject("ent");
            if (jsonObject.optBoolean("is_success")) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT("Email modified");
                finish();
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(jsonObject.optString("reason"));
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT("Modify Email failed");
        }
    }

    private String maskEmail(String email) {
        // A null or empty email yields an empty hint.
        if (TextUtils.isEmpty(email)) {
            return "";
        }

        // 找到@的位置
        int atIndex = email.indexOf("@");

        // 检查@是否存在以及位置是否有效
        if (atIndex <= 0) {
            // No @ (index -1) or an @ in first place (index 0) leaves the address unmasked.
            return email;
        }

        // 获取@前面的后半部分
        String middlePart = email.substring(atIndex / 2, atIndex);

        // 构造新的邮箱字符串
        return String.format(Locale.getDefault(), "%s%s%s",
                PhoneNumberUtil.Companion.getAsterisk(atIndex - middlePart.length()),
                middlePart,
                email.substring(atIndex));
    }
}
