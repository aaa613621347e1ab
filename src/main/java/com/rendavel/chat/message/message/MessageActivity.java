package com.rendavel.chat.message.message;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityMessageBinding;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

@Route(path = "/message/activity/list")
public class MessageActivity extends BaseBindingActivity<RendaVelViewModel, ActivityMessageBinding> {

    @Override
    protected int getLayoutResId() {
        return R.layout.m;
    }

    @Override
    protected void initViews() {
        Fragment messageFragment =
                (Fragment) ARouter.getInstance().build("/message/fragment/list").navigation();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.P0, messageFragment)
                .commit();
    }
}
