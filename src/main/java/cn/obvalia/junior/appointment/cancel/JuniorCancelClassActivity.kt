/*
 * Hosts the cancel-class flow. When its views are set up, it reads the stamp, type and lesson id
 * extras from its Intent, gets the fragment routed at cancel/outer through ARouter with those
 * values, and swaps it into the o1 container with a fade.
 */
package cn.obvalia.junior.appointment.cancel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivityCancelSingleClassReasonJuniorBindingImpl

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * Junior Activity
 * 取消课程
 */
@Route(path = "/junior_appointment/cancel")
class JuniorCancelClassActivity : BaseBindingActivity<RendaVelViewModel, ActivityCancelSingleClassReasonJuniorBindingImpl>() {

    /**
     * Intent extra keys that callers use when starting this Activity. initViews reads STAMP, TYPE
     * and LESSON_ID.
     */
    companion object {
        const val STAMP = "stamp"
        const val TYPE = "type"
        const val INFO = "info"
        const val LESSON_ID = "lessonid"
    }

    override fun getLayoutResId(): Int {
        return R.layout.c
    }


    override fun initViews() {

        val fragmentManager: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        //add current fragment animation
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        // A missing stamp extra becomes 0, which makes JuniorCancelClassFragment.initData return
        // false.
        val stamp = intent.getLongExtra(STAMP, 0)
        // The bundle keys written here must match the Autowired names in JuniorCancelClassFragment
        // for the values to reach its fields.
        val fragment = ARouter.getInstance()
            .build("/junior_appointment/cancel/outer")
            .withBoolean("fragmentShowNavBar", true)
            .withLong("stamp", stamp)
            .withInt("type", intent.getIntExtra(TYPE, 0))
            .withLong("lessonid", intent.getLongExtra(LESSON_ID, 0))
            .navigation() as Fragment

        ft.replace(R.id.o1, fragment)
        ft.commit()

    }


}
