/*
 * Hosts the teacher rating detail screen. It reads the scores and owner extras from the launching
 * intent, builds the routed detail fragment with the same two values, and swaps it into the layout
 * container with a fade-in and fade-out. All loading and display happen in that fragment.
 */
package com.rendavel.rating.details

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.rating.R
import com.rendavel.rating.databinding.ActivityRatingDetailForTeacherBinding
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 老师评分详情活动
 */
@Route(path = "/rating/activity/detail/teacher", name = "老师评价详情")
class RatingDetailForTeacherActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityRatingDetailForTeacherBinding>() {

    private var mFragment: Fragment? = null

    override fun getLayoutResId(): Int {
        return R.layout.e
    }

    override fun initViews() {
        val scores = intent.getSerializableExtra(K_OBJECT_SCORES)
        val owner = intent.getSerializableExtra(K_OBJECT_OWNER) as ServicerProfile?

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        mFragment = ARouter.getInstance()
            .build("/rating/fragment/detail/teacher")
            .withSerializable(K_OBJECT_SCORES, scores)
            .withSerializable(K_OBJECT_OWNER, owner)
            .navigation() as Fragment

        transaction
                .replace(R.id.I, mFragment!!)
        transaction.commit()
    }

    companion object {
        /**
         * These keys must match the "owner" and "scores" argument names the detail fragment reads,
         * or the values never arrive.
         */
        private const val K_OBJECT_OWNER = "owner"
        private const val K_OBJECT_SCORES = "scores"
    }
}
