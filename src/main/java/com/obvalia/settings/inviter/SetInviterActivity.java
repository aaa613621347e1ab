package com.obvalia.settings.inviter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseEditTextActivity;
import com.obvalia.settings.R;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

/**
 * Takes the invitation code of the teacher who invited this member and sets that teacher as the
 * inviter; the caller gets the inviter back under "member_info".
 */
public class SetInviterActivity extends BaseEditTextActivity {

    /** The caller gets the chosen inviter back in onActivityResult under this request code. */
    public static void open(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, SetInviterActivity.class), request);
    }

    @Override
    protected boolean initData() {
        title = getString(R.string.inviter_title);
        buttonText = getString(R.string.confirm);
        hint = getString(R.string.inviter_code_hint);
        return true;
    }

    @Override
    protected void setupExtraViews() {
        mBindingView.etInput.setSingleLine();
        mBindingView.extraView.setVisibility(View.GONE);
    }

    @Override
    protected void onSubmitText(String text) {
        // A code of only spaces counts as empty and is not sent.
        String code = text.trim();
        if (TextUtils.isEmpty(code)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.inviter_code_hint));
            return;
        }
        InviterOperation.setInviter(this, code, new InviterOperation.OnGetInviterListener() {
            @Override
            public void onGetInviterFailed(String errMsg) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
            }

            @Override
            public void onGetInviterSuccess(MemberInfo inviter) {
                Intent intent = new Intent();
                intent.putExtra("member_info", inviter);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
