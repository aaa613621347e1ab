/*
 * Lets the user edit a mark name. start passes the current value as "title", and initViews puts it
 * in an input limited by a MaxLengthFilter of 32. The nav bar's right button sends the text to
 * MarkModifier, and the result decides whether the screen closes or shows the returned tip.
 */
package cn.obvalia.talk.ui.my.account;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.course.MaxLengthFilter;
import cn.obvalia.talk.ui.utils.account.MarkModifier;

/**
 * 修改备注名
 */

public class ModifyMarkActivity extends BaseActivity {
    private EditText markInput;

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ModifyMarkActivity.class);
        // initViews reads this key back; if no title was put here, getStringExtra returns null.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_mark;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        markInput = (EditText) findViewById(R.id.etMark);
    }

    @Override
    protected void initViews() {
        markInput.setFilters(new InputFilter[]{new MaxLengthFilter(32)});
        markInput.setText(getIntent().getStringExtra("title"));
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onNavBarRightViewClick() {
        // A null or empty field is sent as "", so a cleared input still submits a value rather
        // than null.
        MarkModifier.modifyMark(TextUtils.isEmpty(markInput.getText()) ? "" : markInput.getText().toString(), new MarkModifier.OnModifyListener() {

            @Override
            public void onModifyResult(boolean success, String tip) {
                // On failure the screen stays open with the edited text, so the user can read the
                // tip and try again.
                if (success) {
                    finish();
                } else {
                    ToastUtil.show(tip);
                }
            }
        });
    }
}
