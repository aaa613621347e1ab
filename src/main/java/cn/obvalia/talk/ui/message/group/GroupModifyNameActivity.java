/*
 * Edits a group's name. The dialog id and the current name come from the intent, and the field is
 * filled with the name and the cursor placed at its end. Tapping commit posts the field text to
 * the rename endpoint unless the field is empty. Text changes go to NameTextWatcher and the server
 * reply to CommitNameCallback; both receive this activity.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.http.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupModifyNameActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Zero means the extra was missing, and checkParams then refuses the launch.
     */
    long dialogId;

    private Button commitButton;
    EditText nameEdit;
    LinearLayout inputLayout;




    public static void launch(Context context, long dialogId, String name) {
        Intent intent = new Intent(context, GroupModifyNameActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }


    /**
     * The name is sent exactly as typed, without trimming.
     */
    private void commitName() {
        JSONObject param = new JSONObject();
        try {
            param.put("dialogid", dialogId);
            param.put("name", nameEdit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpApi.post("/im/group/chgname", param, new CommitNameCallback(this));

    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_modify_name;
    }

    @Override
    protected boolean checkParams() {
        dialogId = getIntent().getLongExtra("dialogId", 0);
        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        nameEdit = (EditText) findViewById(R.id.etName);
        inputLayout = (LinearLayout) findViewById(R.id.vgInput);
    }

    @Override
    protected void initData() {
        commitButton.setOnClickListener(this);
        // The watcher is attached before setText, so it also sees the filled-in name.
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        nameEdit.setText(getIntent().getStringExtra("name"));
        // Puts the cursor after the last character so the user can keep typing or delete from the
        // end.
        Selection.setSelection(nameEdit.getText(), nameEdit.getText().length());
    }

    @Override
    protected void bindListeners() {

    }



    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty tests only length, so a name made only of spaces still gets through.
        if (R.id.btnCommit == v.getId() && !TextUtils.isEmpty(nameEdit.getText())) {
            commitName();
        }
    }
}
