/*
 * Lets the user pick one of two options, maleView or femaleView, with the starting state taken
 * from the router extra keyGender (0 marks neither, 1 the first, 2 the second). A tap marks the
 * tapped view and stores its code in gender. It then shows a progress indicator and passes that
 * code to the account task's fetchUserInfo, with this activity as the callback. onTaskFinished
 * hides the indicator and either returns RESULT_OK and closes, or shows the returned tips and
 * stays open.
 */
package com.obvalia.teacher.settings;

import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityAcModifyGenderBinding;

@Route(
        path = "/teacher_setting/setting/gender",
        name = "设置性别"
)
public class ModifyGenderActivity extends BaseBindingActivity<RendaVelViewModel, ActivityAcModifyGenderBinding> implements AccountTaskCallbackBase, View.OnClickListener {
    /**
     * Stays 0 when the route supplies no keyGender; values other than 0, 1 and 2 match no branch
     * in initViews, leaving both views as the layout sets them.
     */
    @Autowired(name = "keyGender", desc = "性别，默认为0")
    int gender = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ac_modify_gender;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        return true;
    }

    @Override
    protected void initViews() {
        // Each branch sets both views, so at most one looks selected; 0 clears both, 1 selects
        // maleView, 2 selects femaleView.
        if (gender == 0) {
            mBindingView.maleView.setSelected(false);
            mBindingView.femaleView.setSelected(false);
        } else if (gender == 1) {
            mBindingView.maleView.setSelected(true);
            mBindingView.femaleView.setSelected(false);
        } else if (gender == 2) {
            mBindingView.maleView.setSelected(false);
            mBindingView.femaleView.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The selection changes before the request completes, so after a failure the tapped view
        // stays marked while the screen remains open.
        if (id == R.id.maleView) {
            gender = 1;
            mBindingView.maleView.setSelected(true);
            mBindingView.femaleView.setSelected(false);

            XCProgressHUD.show(this);
            // The argument is the same code just stored in gender: 1 here, 2 in the femaleView
            // branch.
            AccountHelper.INSTANCE.getAccount().getAccountTask().fetchUserInfo(1, ModifyGenderActivity.this);

        } else if (id == R.id.femaleView) {
            gender = 2;
            mBindingView.femaleView.setSelected(true);
            mBindingView.maleView.setSelected(false);

            XCProgressHUD.show(this);
            AccountHelper.INSTANCE.getAccount().getAccountTask().fetchUserInfo(2, ModifyGenderActivity.this);
        }
    }

    @Override
    public void onTaskFinished(boolean succ, String tips) {
        // Pairs with the show call in onClick, whichever way the task ended.
        XCProgressHUD.dismiss(this);

        if (succ) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.gender_modified);
            setResult(RESULT_OK);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(tips);
        }
    }

    @Override
    protected void registerListeners() {
        // Both views share this activity's onClick, which tells them apart by view id.
        mBindingView.maleView.setOnClickListener(this);
        mBindingView.femaleView.setOnClickListener(this);
    }
}
