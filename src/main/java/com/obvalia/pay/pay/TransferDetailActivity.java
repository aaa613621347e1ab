/*
 * Shows the details of a transfer for a routed user id: avatar, description, role label and the
 * routed amount text. initData injects the route extras and looks up member info before initViews
 * reads it. The current account is drawn from its own profile data, and anyone else from the
 * looked-up member info.
 */
package com.obvalia.pay.pay;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.pay.R;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

@Route(path = "/pay/transfer/detail/activity")
public class TransferDetailActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> {
    /**
     * Shown exactly as routed; no currency formatting is applied here.
     */
    @Autowired(name = "amount")
    String mAmount;

    @Autowired(name = "userid")
    long userId;

    /**
     * Looked up in initData for every user id; when the id is the current account, initViews
     * ignores it and reads the account instead.
     */
    private MemberInfo memberInfo;

    private ImageView avatarView;
    private TextView descriptionText;
    private TextView amountText;
    private TextView roleText;

    @Override
    protected int getLayoutResId() {
        return R.layout.e;
    }

    @Override
    protected void getViews() {
        avatarView = findViewById(R.id.c);
        descriptionText = findViewById(R.id.c0);
        amountText = findViewById(R.id.U);
        roleText = findViewById(R.id.Y);
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        memberInfo = MemberInfoManager.getInstance().getMemberInfo(userId);
        // Returns true only when the member has a non-empty name or the id is the current
        // account's, so the screen still opens for yourself when no member name is known.
        return !TextUtils.isEmpty(memberInfo.getName()) || AccountImpl.getImpl().getUid() == userId;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        // Own account: own avatar, own name in string a and role d. Anyone else: member avatar and
        // name, with role c in the server app and b otherwise.
        if (AccountImpl.getImpl().getUid() == userId) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(AccountImpl.getImpl().getAvatar(), avatarView, R.drawable.o);
            roleText.setText(getString(R.string.d));
            descriptionText.setText(getString(R.string.a, AccountImpl.getImpl().getName()));
        } else {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(memberInfo.getAvatar(), avatarView, R.drawable.o);
            descriptionText.setText(getString(R.string.a, memberInfo.getName()));
            if (BaseApp.isServerApp()) {
                roleText.setText(getString(R.string.c));
            } else {
                roleText.setText(getString(R.string.b));
            }
        }

        // The amount is set the same way in both branches.
        amountText.setText(mAmount);
    }
}
