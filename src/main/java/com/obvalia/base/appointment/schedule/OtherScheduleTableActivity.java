/*
 * Router-launched container activity that hosts the schedule fragment for another teacher. It
 * forwards its injected option and refer URL to that fragment and closes itself when a lesson
 * refund event arrives. It implements AutoSize's CancelAdapt, which opts this screen out of that
 * library's density adaptation.
 */
package com.obvalia.base.appointment.schedule;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.base.appointment.R;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.course.model.LessonEvent;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.Event;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 查看其他老师的预约课程
 */

@Route(
        path = "/base_appointment/schedule/activity/otherscheduletable",
        name = "预约课程"
)
public class OtherScheduleTableActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements CancelAdapt {

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
    }

    @Autowired(name = "option")
    OtherScheduleTableOption mOption;

    @Autowired(name = "refer_url")
    String mReferUrl;

    @Override
    protected boolean initData() {
        // Injection must run before the null checks below, because the @Autowired fields are empty
        // until this call.
        ARouter.getInstance().inject(this);
        // Reports success only when the option and its servicer are both present.
        return mOption != null && mOption.servicer != null;
    }

    @Override
    protected void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // The fragment is looked up by route path rather than constructed here. It receives the
        // same option and refer URL, and a flag telling it to show its own navigation bar.
        Fragment fragment = (Fragment) ARouter.getInstance()
                .build("/base_appointment/schedule/fragment/otherscheduletable")
                .withSerializable("option", mOption)
                .withString("refer_url", mReferUrl)
                .withBoolean("fragmentShowNavBar", true)
                .navigation();

        transaction.add(R.id.s, fragment);
        transaction.commit();
    }

    @Override
    public void onEventMainThread(Event event) {
        // A refunded lesson closes this screen. All other events go to the base class handling.
        if (event.getType() == LessonEvent.kEventRefundLesson) {
            finish();
        } else {
            super.onEventMainThread(event);
        }
    }

    @Override
    public boolean supportDataBinding() {
        return false;
    }
}
