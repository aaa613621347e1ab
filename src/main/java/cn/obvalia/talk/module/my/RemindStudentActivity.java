/*
 * Lets the user write a multi-line reminder to one member and send it through ContactLoader. The
 * caller passes the member through startForResult. initData reads it back, fails when it is
 * absent, and sets the title, send text and hint that the base edit screen shows. setupInput
 * reshapes the inherited editView into a taller, top-aligned multi-line box and hides the counter.
 * On success the activity returns RESULT_OK to the caller and finishes; on failure it shows the
 * message and stays open.
 */
package cn.obvalia.talk.module.my;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.talk.core.DimenRes;
import app.talk.core.DrawableRes2;
import app.talk.core.StringRes;
import app.util.ResourceUtils;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.my.service.ContactLoader;

import com.obvalia.utils.toast.ToastUtil;

import lib.base.kit.ui.edit.EditBaseActivity;
import lib.base.model.MemberInfo;

import org.jetbrains.annotations.Nullable;

public class RemindStudentActivity extends EditBaseActivity {

    private MemberInfo memberInfo;

    public static void startForResult(@NonNull Activity activity, MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(activity, RemindStudentActivity.class);
        // initData reads the member back under this same key, so the two must stay identical.
        intent.putExtra("member_information", memberInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupInput() {
        editView.setSingleLine(false);

        // The height comes from a dimension resource. The params are cast to RelativeLayout params
        // and changed only when they exist.
        int height = (int) ResourceUtils.getDimension(this, DimenRes.height_150);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            editView.setLayoutParams(layoutParams);
        }

        int padding = (int) ResourceUtils.getDimension(this, DimenRes.space_5);
        editView.setPadding(padding, padding, padding, padding);
        editView.setBackgroundResource(DrawableRes2.bg_multiline_edit_selector);
        // Top-left gravity makes text start in the corner of the tall box instead of its vertical
        // center.
        editView.setGravity(Gravity.TOP | Gravity.LEFT);

        counterView.setVisibility(View.GONE);
    }

    @Override
    protected void submit(String content) {
        // The content is trimmed before checking. Whitespace-only input sends nothing and leaves
        // the screen open with no message.
        if (!TextUtils.isEmpty(content = content.trim())) {
            ContactLoader.Source.remind(AppInstances.getAccount().getUserId(), memberInfo.getId(), content,
                    new ContactLoader.RemindCallback() {
                        @Override
                        public void onSuccess() {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(@Nullable String message) {
                            // The failure message may be null, as the annotation allows.
                            ToastUtil.show(message);
                        }
                    });
        }
    }

    @Override
    protected boolean initData() {
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_information");
        if (memberInfo == null) {
            return false;
        }

        // A member named N with remark R gets the title "N(R)". With an empty remark, the title is
        // just N.
        titleText = memberInfo.getName() + (TextUtils.isEmpty(memberInfo.getRemark()) ? "" : "(" + memberInfo.getRemark() + ")");
        sendText = getString(StringRes.send);
        hintText = getString(StringRes.my_students_remind_hint);

        return true;
    }

    @Override
    protected void registerListeners() {
        // This only delegates to the base class and adds no listeners of its own.
        super.registerListeners();
    }
}
