/*
 * A screen for editing a group's sign text, opened with a dialog id and the current sign. Tapping
 * the navigation bar's right view sends a non-empty sign through GroupOperation. On success the
 * sign is stored in GroupManager and the screen closes; on failure a toast shows the server's
 * error.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;

import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityGroupModifySignBinding;
import com.rendavel.chat.operation.GroupOperation;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

public class GroupModifySignActivity extends BaseBindingActivity<RendaVelViewModel, ActivityGroupModifySignBinding> {
    private long groupId;

    public static void start(Context context, long dialogId, String sign) {
        Intent intent = new Intent(context, GroupModifySignActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.l;
    }

    @Override
    protected boolean initData() {
        groupId = getIntent().getLongExtra("dialogId", 0L);
        // A missing dialogId defaults to 0 and makes initData return false.
        return groupId != 0;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setText(getIntent().getStringExtra("sign"));
        // Moves the cursor to the end of the pre-filled sign.
        Selection.setSelection(mBindingView.b.getText(), mBindingView.b.getText().length());
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // An empty sign is never sent; the tap then does nothing beyond the base class handling.
        if (TextUtils.isEmpty(mBindingView.b.getText())) {
            return;
        }
        GroupOperation.modifyGroupSign(this, mBindingView.b.getText().toString(), groupId, this::handleModifyResult);
    }

    private void handleModifyResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            // Stores the field's text as it is when the response arrives, which can differ from
            // what was sent if the user kept typing.
            GroupManager.getInstance().setGroupSign(groupId, mBindingView.b.getText().toString());
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    @Override
    protected void registerListeners() {

    }
}
