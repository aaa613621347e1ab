/*
 * Lets the user set a remark for a member and hands the new remark back to the screen that opened
 * this one. launch starts the screen for a result, with the MemberInfo as an extra. initViews
 * fills view e with a string resource followed by the member's name, and puts the name into b.
 * Tapping the nav bar's right view sends b's text through UserOperation.setRemark.
 * handleRemarkResult then either finishes with RESULT_OK, or shows the server's error and leaves
 * the screen open.
 */
package com.rendavel.profile.remark;

import android.app.Activity;
import android.content.Intent;

import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityRemarkUserBinding;
import com.rendavel.profile.operation.UserOperation;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;

@Route(path = "/profile/activity/remark/user", group = "profile")
public class RemarkUserActivity extends BaseBindingActivity<RendaVelViewModel, ActivityRemarkUserBinding> {

    private MemberInfo memberInfo;

    public static void launch(Activity activity, MemberInfo memberInfo, int requestCode) {
        Intent intent = new Intent(activity, RemarkUserActivity.class);
        intent.putExtra("member_info", memberInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected boolean initData() {
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        // Always returns true, even when the extra is absent, so memberInfo can be null; initViews
        // and onNavBarRightViewClick both check for that.
        return true;
    }

    @Override
    protected void initViews() {
        if (memberInfo != null) {
            mBindingView.e.setText(getString(R.string.U) + memberInfo.getName());
            mBindingView.b.setText(memberInfo.getName());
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
        // The request is asynchronous, and handleRemarkResult receives the finished HttpTask as
        // its callback.
        UserOperation.setRemark(this, memberInfo.getId(),
                mBindingView.b.getText().toString(), this::handleRemarkResult);
    }

    private void handleRemarkResult(HttpTask httpTask) {
        HttpEngine.Result ret = httpTask.result;
        if (ret.success) {
            // hasRole(2) picks which of two analytics labels is logged; any other role gets the
            // second label.
            if (memberInfo.hasRole(2)) {
                UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "set_alias", "给老师设置备注名成功");
            } else {
                UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "set_alias", "给学生设置备注名成功");
            }
            // The toast text follows the device language: the Chinese message when
            // isChineseLanguage is true, "Done" otherwise.
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLanguage() ? "设置备注成功" : "Done");
            // The remark is written into memberInfo and that object is cached, so
            // MemberInfoManager holds the updated remark.
            memberInfo.setRemark(mBindingView.b.getText().toString());
            MemberInfoManager.getInstance().cacheMemberInfo(memberInfo);
            Intent intent = new Intent();
            // The caller reads the new text from the result intent under the key "remark".
            intent.putExtra("remark", mBindingView.b.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure nothing is cached and no result is set; the error text from the result is
            // shown and the user can try again.
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(ret.errorMessage());
        }
    }
}
