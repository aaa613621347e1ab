/*
 * Edits a group's sign. It is prefilled from the "sign" extra with the cursor at the end. A right
 * nav-bar click sends non-empty text through GroupApi.modifySign. Success stores the sign in the
 * group manager and closes the page; failure shows the server message.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.api.GroupApi;

import com.obvalia.utils.toast.ToastUtil;

import app.talk.core.R;

import lib.common.http.DownloadCallback;
import lib.common.http.HttpEngine.HttpResponse;

public class GroupModifySignActivity extends BaseActivity {
    private EditText signEdit;

    private long dialogId;

    public static void start(Context context, long dialogId, String sign) {
        Intent intent = new Intent(context, GroupModifySignActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("sign", sign);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_modify_sign;
    }

    @Override
    protected void getViews() {
        signEdit = (EditText)findViewById(R.id.etSign);
    }

    @Override
    protected boolean initData() {
        dialogId = getIntent().getLongExtra("dialogId", 0);

        // A missing "dialogId" extra reads as 0 and makes initData return false.
        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        signEdit.setText(getIntent().getStringExtra("sign"));
        Selection.setSelection(signEdit.getText(), signEdit.getText().length());
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // An empty field sends nothing. The text is not trimmed.
        if (TextUtils.isEmpty(signEdit.getText())) {
            return;
        }

        GroupApi.modifySign(this, signEdit.getText().toString(), dialogId,
                new DownloadCallback.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(DownloadCallback callback) {
                HttpResponse response = callback.response;
                if (response.success) {
                    // The field is read again when the response arrives, so the stored sign is
                    // whatever the field holds at that moment.
                    AppInstances.getGroupManager().updateSign(dialogId, signEdit.getText().toString());
                    finish();
                } else {
                    ToastUtil.showMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    protected void registerListeners() {

    }
}
