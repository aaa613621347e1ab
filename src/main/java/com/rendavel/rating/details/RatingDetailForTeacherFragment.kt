/*
 * Shows a teacher's detailed ratings as a header with a score breakdown and count, above a paged
 * list of ratings. initData reads the scores and optional owner from the arguments. It builds the
 * header holder and the rating query for that owner or the signed-in account, and logs an
 * analytics event. initViews then attaches the header, wires the adapter and loader to the same
 * query, and starts the first refresh, so it relies on initData having built both objects.
 */
package com.rendavel.rating.details

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.rating.Constants
import com.rendavel.rating.R
import com.rendavel.rating.databinding.FragmentRatingDetailForTeacherBinding
import com.rendavel.rating.student.RatingAdapter
import com.rendavel.rating.student.model.RatingQueryList
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.data.UMAnalyticsHelper

/**
 * 老师评分详情
 */
@Route(path = "/rating/fragment/detail/teacher")
class RatingDetailForTeacherFragment : BaseFragment<FragmentRatingDetailForTeacherBinding>() {

    private var headerHolder: RatingDetailForTeacherHeaderHolder? = null
    private var mRatingList: RatingQueryList? = null

    override fun getLayoutResId(): Int {
        return R.layout.k
    }

    override fun initData(): Boolean {
        val scores = arguments?.getSerializable("scores")
        val owner =
            arguments?.getSerializable("owner") as ServicerProfile?

        return if (scores is ArrayList<*>) {

            // With no owner passed, the page shows the signed-in account, using its id for the
            // query and its count for the header.
            if (owner == null) {
                val profile = ServerAccountProfile.getInstance()
                headerHolder =
                    RatingDetailForTeacherHeaderHolder(context,  scores as ArrayList<Score>?, profile)
                mRatingList = RatingQueryList(profile.id)

                headerHolder!!.setCount(profile.count)
            } else {

                headerHolder =
                    RatingDetailForTeacherHeaderHolder(context, scores as ArrayList<Score>?, owner)
                mRatingList = RatingQueryList(owner.id)

                headerHolder!!.setCount(owner.count)
            }

            // Parent builds log the event under the teacher homepage id and other builds under the
            // teacher profile id, with the same label.
            if (BaseApp.isParentBuild()) {
                UMAnalyticsHelper.onEvent(
                    context,
                    Constants.EVENT_ID_TEACHER_HOMEPAGE,
                    "点击进入详细评分"
                )
            } else {
                UMAnalyticsHelper.onEvent(
                    context,
                    Constants.EVENT_ID_TEACHER_PROFILE,
                    "点击进入详细评分"
                )
            }
            true
        } else {
            false
        }
    }

    override fun initViews() {
        dataBindingView.navBar.setBackViewClickListener {
            // Back uses the fragment transactor when one is set, otherwise the hosting activity's
            // back press.
            if (mFragmentTransactor != null) {
                mFragmentTransactor!!.transactBack(-1, null)
            } else {
                if (mActivity != null) {
                    mActivity!!.onBackPressed()
                }
            }
        }

        val listView = dataBindingView.listRatings.refreshableView
        listView.addHeaderView(headerHolder!!.view)
        val adpater = RatingAdapter(context, mRatingList)
        dataBindingView.listRatings.setLoadMoreOnLastItemVisible(true)
        dataBindingView.listRatings.setUp()
        dataBindingView.listRatings.setLoaderAdapter(mRatingList, adpater)

        mRatingList?.refresh()
    }
}
