/*
 * Lets the user edit the remark name shown for another member and save it. start opens this screen
 * for a result, with the MemberInfo as an extra. setupContent prefills the nickname label and the
 * remark field. The right title-bar action sends the member's user id and the typed text to
 * RemarkSaver, with a RemarkCallback bound to this activity.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.info.MemberInfo;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.operation.RemarkSaver;

public class RemarkUserActivity extends BaseActivity {

    MemberInfo memberInfo;

    private TextView nicknameView;
    EditText remarkInput;

    public static void start(Activity activity, MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(activity, RemarkUserActivity.class);
        intent.putExtra("member_info", memberInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remark_user;
    }

    @Override
    protected boolean parseIntent() {
        // parseIntent accepts a missing member, so setupContent and onRightClick each check for
        // null themselves.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        return true;
    }

    @Override
    protected void initViews() {
        nicknameView = (TextView) findViewById(R.id.tvNickname);
        remarkInput = (EditText) findViewById(R.id.etRemarkName);
    }

    @Override
    protected void setupContent() {
        if (memberInfo != null) {
            // The nickname is appended directly after the label string, with no separator added
            // here.
            nicknameView.setText(getString(R.string.rendavel_name) + memberInfo.getNickName());
            remarkInput.setText(memberInfo.getRemark());
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void onRightClick() {
        // Without member info there is no user id to save against, so the click does nothing.
        if (memberInfo == null) {
            return;
        }
        // The typed text is sent as is, which is an empty string when the field has been cleared.
        RemarkSaver.save(this, memberInfo.getUserId(), remarkInput.getText().toString(),
                new RemarkCallback(this));
    }
}
