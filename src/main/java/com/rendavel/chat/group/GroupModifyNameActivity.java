/*
 * A screen for renaming a group. It is opened with a dialog id and the current name, pre-fills the
 * field, and sends the new name to the server through GroupOperation. The local GroupManager
 * record is updated and the screen closed only when the request succeeds. Otherwise it shows a
 * toast with the server's error message.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityGroupModifyNameBinding;
import com.rendavel.chat.operation.GroupOperation;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

public class GroupModifyNameActivity extends BaseBindingActivity<RendaVelViewModel, ActivityGroupModifyNameBinding> implements View.OnClickListener {
    /**
     * The dialog id from the launch intent; it identifies the group both to the server and to
     * GroupManager.
     */
    private long groupId;

    /**
     * Both extras are required by this screen: without a non-zero dialogId initData returns false,
     * and the name pre-fills the input.
     */
    public static void start(Context context, long dialogId, String name) {
        Intent intent = new Intent(context, GroupModifyNameActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        groupId = getIntent().getLongExtra("dialogId", 0L);
        // Returns false when no dialogId extra was given, since the default of 0 is treated as
        // missing.
        return groupId != 0;
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        mBindingView.b.setOnClickListener(this);
        // Swaps the background of view f between two drawables depending on whether the input is
        // empty, marking when there is text to submit.
        mBindingView.c.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    mBindingView.f.setBackgroundResource(R.drawable.q);
                } else {
                    mBindingView.f.setBackgroundResource(R.drawable.p);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBindingView.c.setText(getIntent().getStringExtra("name"));
        // Places the cursor after the pre-filled name so typing appends rather than inserts at the
        // start.
        Selection.setSelection(mBindingView.c.getText(), mBindingView.c.getText().length());
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {
        // Only a click whose view id is R.id.e submits; an empty field sends nothing.
        if (R.id.e == v.getId()) {
            if (!TextUtils.isEmpty(mBindingView.c.getText())) {
                String name = mBindingView.c.getText().toString();
                // The name captured here is passed on to the result handler, so later edits made
                // while the request is in flight are not saved locally.
                GroupOperation.modifyGroupName(this, name, groupId, task -> handleModifyResult(task, name));
            }
        }
    }

    private void handleModifyResult(HttpTask task, String name) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            // The local group record changes only after the server reports success. On failure the
            // screen stays open and shows the server's message. The name stored is the one sent.
            GroupManager.getInstance().setGroupName(groupId, name);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.k;
    }
}
