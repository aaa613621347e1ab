/*
 * Shows followed servicers and recommended teachers in one two-column grid. The recommendation
 * request is sent once from loadData. The followed list is queried on every onResume, and each
 * completion is reported through onQueryFinish. Each source sets its own finished flag, and
 * setTeacherListView waits until both flags are set before it hides the progress HUD and rebuilds
 * the list. The query listener must be registered before a refresh completes, or the followed flag
 * is never set.
 */
package com.rendavel.profile.follow

import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import cn.cydevex.ui.widget.XCProgressHUD

import com.rendavel.profile.R
import com.rendavel.profile.databinding.FollowFragmentFollowedTeacherBinding
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.profile.follow.adapter.FollowedTeacherAdapter2
import com.rendavel.profile.follow.adapter.FollowedTeacherModel
import com.rendavel.profile.follow.model.FollowingServicerList
import com.rendavel.profile.operation.RecommendTeacherOperation
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.network.data.list.IQueryList

import java.util.ArrayList

class FollowingTeacherFragment : BaseFragment<FollowFragmentFollowedTeacherBinding>(),
    IQueryList.OnQueryFinishListener {
    /**
     * Created on first use with the current account's puid and the value 2.
     */
    private val myFavouriteServicerList: FollowingServicerList by lazy {
        FollowingServicerList(
            AccountImpl.getImpl().puid, 2
        )
    }

    private val mRecommendTeacherList = ArrayList<ServicerProfile>()
    private val list = ObservableArrayList<FollowedTeacherModel>()
    private var adapter: FollowedTeacherAdapter2? = null

    private var loadFavouriteTeacherFinish = false
    private var loadRecommendTeacherFinish = false

    companion object {
        fun instance(): Fragment {
            return FollowingTeacherFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.l
    }

    override fun initViews() {
        val context: Context = getContext()!!

        adapter = FollowedTeacherAdapter2(context, list)
        // Two columns: rows of type 0 or 1 span both, and teacher rows take one each.
        dataBindingView.b.layoutManager = GridLayoutManager(getContext(), 2).apply {
            this.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // empty-state and label rows take the whole row
                    if (adapter?.getItemViewType(position) == 0) {
                        return this@apply.spanCount
                    }
                    if (adapter?.getItemViewType(position) == 1) {
                        return this@apply.spanCount
                    }
                    return 1
                }
            })
        }

        dataBindingView.b.adapter = adapter
    }


    override fun loadData() {
        XCProgressHUD.show(activity)
        myFavouriteServicerList.setLifeCycleOwner(this)
        myFavouriteServicerList.registerOnQueryFinishListener(this)

        loadRecommendTeacher()
    }

    override fun onDestroy() {
        super.onDestroy()
        myFavouriteServicerList.unregisterOnQueryFinishedListener(this)
    }


    private fun loadRecommendTeacher() {
        RecommendTeacherOperation.getRecommendTeachers(context,
            object : RecommendTeacherOperation.OnGetRecommendTeachers {
                override fun onGetRecommendTeachers(teachers: ArrayList<ServicerProfile>) {
                    // A result that arrives after the fragment has lost its context is dropped
                    // without setting the flag.
                    if (context == null) return
                    loadRecommendTeacherFinish = true
                    mRecommendTeacherList.addAll(teachers)
                    setTeacherListView()
                }

                override fun onGetRecommendTeachersFailed(message: String?) {
                    // A failure still counts as finished, so the followed list can show without
                    // recommendations.
                    loadRecommendTeacherFinish = true
                    setTeacherListView()
                }
            })
    }

    private fun setTeacherListView() {
        // Example: if the followed query finishes first, this returns early, and the list is built
        // when the recommendations arrive.
        if (!loadFavouriteTeacherFinish || !loadRecommendTeacherFinish) return

        XCProgressHUD.dismiss(activity)
        // The list is cleared before rebuilding, so each later refresh replaces the content rather
        // than appending to it.
        list.clear()

        // Entries are collected first and then added with one addAll, so the observable list sends
        // a single insert change.
        val model = mutableListOf<FollowedTeacherModel>()

        // view types: 0 = no followed teacher, 1 = list label, 2 = teacher
        if (myFavouriteServicerList.itemCount() == 0) {
            model.add(FollowedTeacherModel(0))
        } else {
            model.add(
                FollowedTeacherModel(
                    1,
                    getString(R.string.H)
                )
            )
            for (i in 0 until myFavouriteServicerList.itemCount()) {
                model.add(
                    FollowedTeacherModel(2, model = myFavouriteServicerList.itemAt(i))
                )
            }
        }

        if (mRecommendTeacherList.isNotEmpty()) {
            model.add(
                FollowedTeacherModel(
                    1,
                    getString(R.string.K)
                )
            )
            for (data in mRecommendTeacherList) {
                model.add(
                    FollowedTeacherModel(2, model = data)
                )
            }
        }
        list.addAll(model)

    }

    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        // The success flag is ignored, so a failed query still marks the followed list finished.
        loadFavouriteTeacherFinish = true
        setTeacherListView()
    }

    override fun onResume() {
        super.onResume()
        // Each resume queries the followed list again. Because the recommended flag stays set
        // after loading, the list rebuilds right after every later query.
        myFavouriteServicerList.refresh()
    }
}
