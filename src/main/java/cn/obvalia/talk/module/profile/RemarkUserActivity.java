/*
 * Lets the user edit the remark shown for another member. A caller passes a MemberInfo through
 * start, which opens this screen for a result. initData reads the member back, and initViews
 * pre-fills the nickname label and the current remark. The navigation bar's right button sends the
 * edited text to the server. On success the remark is written into the MemberInfo and the member
 * cache, returned to the caller under the "remark" extra, and the screen closes.
 */
package cn.obvalia.talk.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.profile.api.RemarkUserApi;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import framework.talk.app.IdRes;
import framework.talk.app.LayoutRes;
import framework.talk.app.StringRes;
import framework.talk.app.common.analytics.EventTracker;

import platform.core.network.DownloadCallback;
import platform.core.network.HttpEngine;
import platform.core.user.MemberInfo;

public class RemarkUserActivity extends BaseActivity {

    /**
     * Member being edited, read from the "member_info" extra. It is null when the extra is absent;
     * then the screen shows nothing and saving does nothing.
     */
    private MemberInfo memberInfo;
    private TextView nicknameView;
    private EditText remarkEdit;

    /**
     * 跳转方法
     *
     * @param activity    activity
     * @param memberInfo  由memberInfo为参数带出该activity
     * @param requestCode 请求码
     */
    public static void start(Activity activity, MemberInfo memberInfo, int requestCode) {
        // Started for a result, so the caller's onActivityResult receives the new remark with this
        // requestCode.
        Intent intent = new Intent(activity, RemarkUserActivity.class);
        intent.putExtra("member_info", memberInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_remark_user;
    }

    @Override
    protected void getViews() {
        nicknameView = findViewById(IdRes.tvNickname);
        remarkEdit = findViewById(IdRes.etRemarkName);
    }

    @Override
    protected boolean initData() {
        // Returns true even when the extra is missing; the null checks in initViews and
        // onNavBarRightViewClick handle that case.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        return true;
    }

    @Override
    protected void initViews() {
        if (memberInfo != null) {
            // The label is the localized name prefix followed directly by the member's name, with
            // no separator added here.
            nicknameView.setText(getString(StringRes.rendavel_name) + memberInfo.getName());
            remarkEdit.setText(memberInfo.getRemark());
        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onNavBarRightViewClick() {
        if (memberInfo == null) {
            return;
        }
        // The field text is sent exactly as typed, including an empty string; the listener runs
        // once the request finishes.
        RemarkUserApi.setRemark(this, memberInfo.getUserId(),
                remarkEdit.getText().toString(), new DownloadCallback.OnTaskFinishListener() {
                    @Override
                    public void onTaskFinish(DownloadCallback callback) {
                        HttpEngine.Result response = callback.response;
                        if (response.success) {
                            // Role 2 picks the analytics label for a teacher, and any other role
                            // picks the one for a student.
                            if (memberInfo.isRole(2)) {
                                EventTracker.track(BaseApp.getApplication(), "set_alias", "给老师设置备注名成功");
                            } else {
                                EventTracker.track(BaseApp.getApplication(), "set_alias", "给学生设置备注名成功");
                            }
                            ToastUtil.show(AndroidVersion.isChinese() ? "\u8bbe\u7f6e\u5907\u6ce8\u6210\u529f" : "Done");
                            // The local copy and the member cache change only after the server
                            // accepts, so a failed request leaves both untouched.
                            memberInfo.setRemark(remarkEdit.getText().toString());
                            AppInstances.getMemberCache().save(memberInfo);
                            Intent intent = new Intent();
                            intent.putExtra("remark", remarkEdit.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            // On failure the screen stays open with the typed text, so the user
                            // can retry.
                            ToastUtil.show(response.errorMessage());
                        }
                    }
                });
    }

}
