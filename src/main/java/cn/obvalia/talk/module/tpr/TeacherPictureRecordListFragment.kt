/*
 * Shows teacher picture records for the one status that the route argument selects. initData first
 * injects tprStatus through ARouter and creates the view model. initViews then subscribes with
 * that status. Each non-null list that arrives rebuilds the adapter, binds it to the list view and
 * refreshes it. The list also refreshes on every resume.
 */
package cn.obvalia.talk.module.tpr

import androidx.lifecycle.Observer

import app.common.ResourceUtils
import app.talk.res.R
import app.talk.res.databinding.TprFragmentTrpListBinding

import cn.obvalia.talk.module.tpr.model.TeacherPictureRecordList
import cn.obvalia.talk.module.tpr.viewmodel.TprListViewModel

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import com.base.ui.kit.fragment.BaseDataBindingFragment
import com.base.ui.kit.viewmodel.ViewModelHelper

import kotlin.jvm.JvmField

@Route(
    path = "/talk/tpr/fragment/list",
    name = "老师tpr列表页面，分三种不同状态"
)
class TeacherPictureRecordListFragment :
    BaseDataBindingFragment<TprFragmentTrpListBinding>() {
    private var viewModel: TprListViewModel? = null
    private var adapter: TprListAdapter? = null

    @Autowired(name = "tpr_status", desc = "列表类型参数，必填")
    @JvmField
    var tprStatus: Int = 1

    override fun getLayoutResId(): Int {
        return R.layout.tpr_fragment_trp_list
    }

    override fun initData(): Boolean {
        // Injection sets tprStatus, which initViews passes to the view model; without it the field
        // keeps its default of 1.
        ARouter.getInstance().inject(this)
        // With no attached activity, viewModel stays null and initViews observes nothing.
        activity?.run {
            viewModel = ViewModelHelper.create(
                this.application, this@TeacherPictureRecordListFragment, TprListViewModel::class.java
            )
        }
        return true
    }

    override fun initViews() {
        dataBindingView.listView.setEmptyHint(
            "No tasks yet. Thank you.",
            ResourceUtils.getColor(context, R.color.text_color_b4)
        )
        viewModel?.observeRecordList(this@TeacherPictureRecordListFragment, tprStatus, Observer<TeacherPictureRecordList> {
                    if (it != null) {
                        // A fresh adapter is built for every emitted list instead of updating the
                        // previous one.
                        adapter = TprListAdapter(
                            context,
                            it
                        )
                        dataBindingView.listView.bindData(it, adapter)
                        dataBindingView.listView.refresh()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so returning to the screen reloads the list.
        dataBindingView.listView.refresh()
    }
}
