/*
 * Edits a group's name. start passes the dialog id and the current name. initViews fills the
 * field, puts the cursor at the end and switches the input background between pressed and normal
 * depending on whether the field is empty. The commit button, handled by the activity's own
 * onClick, sends a non-empty name through GroupApi.modifyName. Success updates the group manager
 * and closes the page; failure shows the server message.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.api.GroupApi;

import com.obvalia.utils.toast.ToastUtil;

import app.talk.core.R;

import lib.common.http.DownloadCallback;
import lib.common.http.HttpEngine.HttpResponse;

public class GroupModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private Button commitButton;
    private EditText nameEdit;
    private LinearLayout inputLayout;

    private long dialogId;

    public static void start(Context context, long dialogId, String name) {
        Intent intent = new Intent(context, GroupModifyNameActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("name", name);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_modify_name;
    }

    @Override
    protected void getViews() {
        commitButton = (Button)findViewById(R.id.btnCommit);
        nameEdit = (EditText)findViewById(R.id.etName);
        inputLayout = (LinearLayout)findViewById(R.id.vgInput);
    }

    @Override
    protected boolean initData() {
        // The extra key here is "dialogId", not the "dialog_id" used by GroupApplyActivity. A
        // missing extra reads as 0 and makes initData return false.
        dialogId = getIntent().getLongExtra("dialogId", 0);

        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        // Listeners are wired here, which is why registerListeners is empty.
        commitButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the pressed background, and an empty field shows the normal one.
                if (!TextUtils.isEmpty(s)) {
                    inputLayout.setBackgroundResource(R.drawable.et_bg_pressed);
                } else {
                    inputLayout.setBackgroundResource(R.drawable.et_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher is added before setText, so the background already matches the prefilled
        // name.
        nameEdit.setText(getIntent().getStringExtra("name"));
        // This puts the cursor at the end of the prefilled text.
        Selection.setSelection(nameEdit.getText(), nameEdit.getText().length());
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        // Only the commit button's id is handled.
        if (R.id.btnCommit == id) {
            // An empty field sends nothing. The text is not trimmed, so a name of only spaces is
            // sent as typed.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                return;
            }

            final String name = nameEdit.getText().toString();
            GroupApi.modifyName(this, name, dialogId,
                    new DownloadCallback.OnTaskFinishListener() {
                        @Override
                        public void onTaskFinish(DownloadCallback callback) {
                            HttpResponse response = callback.response;
                            if (response.success) {
                                // The local name is updated only after the server succeeds. It is
                                // the name that was sent, so text typed while the request ran is
                                // not stored.
                                AppInstances.getGroupManager().updateName(dialogId, name);
                                finish();
                            } else {
                                ToastUtil.showMessage(response.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    protected void registerListeners() {

    }
}
