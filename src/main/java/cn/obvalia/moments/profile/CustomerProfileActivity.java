/*
 * Screen reached through the router that shows one member's profile, with the member passed in as
 * an injected `MemberInfo`. The screen content is a fragment fetched from a second route, which
 * receives the same `MemberInfo`. Activity results are passed on to that fragment once it exists.
 */
package cn.obvalia.moments.profile;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsActivityCustomerProfileBinding;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;

@Route(path = "/moments/junior/student/profile", name = "学生详情页")
public class CustomerProfileActivity extends BaseBindingActivity<ProfileViewModel, MomentsActivityCustomerProfileBinding> {

    @Autowired(name = "memberInfo", desc = "用信息")
    MemberInfo memberInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_customer_profile;
    }

    @Override
    protected boolean initData() {

        // Fills the `@Autowired` `memberInfo` field from the launch extras stored under the key
        // "memberInfo", so this must run before the null check below.
        ARouter.getInstance().inject(this);

        // Returns false when the caller passed no member info; `initViews` later hands this same
        // field to the fragment.
        return memberInfo != null;
    }

    private Fragment contentFragment;

    @Override
    protected void initViews() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The fragment is looked up by route path rather than constructed here, and gets
        // `memberInfo` as a serializable argument under the same "memberInfo" key.
        contentFragment = (Fragment) ARouter.getInstance().build("/moments/junior/student/profile/fragment").withSerializable("memberInfo", memberInfo).navigation();
        fragmentTransaction.replace(R.id.fragment_container, contentFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the hosted fragment once `initViews` has set it; before that they fall
        // back to the default handling.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
