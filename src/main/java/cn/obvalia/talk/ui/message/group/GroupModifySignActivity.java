/*
 * Edits the sign text of a group. The dialog id and the current sign come from the intent, and the
 * field is filled in with the cursor at its end. Commit comes from the base class's onConfirm hook
 * rather than a button listener. Non-empty text is posted to the change-sign endpoint, and the
 * reply goes to CommitSignCallback.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.http.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupModifySignActivity extends BaseActivity {

    /**
     * Zero means the extra was missing, and checkParams then refuses the launch.
     */
    long dialogId;

    EditText signEdit;

    public static void launch(Context context, long dialogId, String sign) {
        Intent intent = new Intent(context, GroupModifySignActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    private void commitSign() {
        JSONObject param = new JSONObject();
        try {
            param.put("dialogid", dialogId);
            // Sent as typed, without trimming.
            param.put("sign", signEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpApi.post("/im/group/chgsign", param, new CommitSignCallback(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_modify_sign;
    }

    @Override
    protected boolean checkParams() {
        dialogId = getIntent().getLongExtra("dialogId", 0);

        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        signEdit = (EditText) findViewById(R.id.etSign);
    }

    @Override
    protected void initData() {
        signEdit.setText(getIntent().getStringExtra("sign"));
        // Places the cursor after the last character.
        Selection.setSelection(signEdit.getText(), signEdit.getText().length());
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void onConfirm() {
        // The base confirm behaviour always runs first, even when the field is empty and nothing
        // is posted.
        super.onConfirm();
        if (!TextUtils.isEmpty(signEdit.getText())) {
            commitSign();
        }
    }
}
