/*
 * Shows the user's study plans as a list, or a shadowed empty view when there are none. In
 * onCreate, ARouter fills id, servicerProfile and source from the intent, and an observer is
 * attached to the view model's plan list. Each onResume asks the view model to reload, and the
 * observer then swaps in the new list or shows the empty view. The edit and add buttons both open
 * the edit route and pass source and servicerProfile along, so injection must happen before either
 * is tapped.
 */
package cn.obvalia.talk.module.studyplan.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.studyplan.model.StudyPlan

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import lib.talk.parent.ColorRes
import lib.talk.parent.DimenRes
import lib.talk.parent.IdRes
import lib.talk.parent.LayoutRes
import lib.talk.parent.databinding.ParentActivityStudyPlanBinding
import lib.talk.parent.module.studyplan.adapter.StudyPlanAdapter
import lib.talk.parent.module.studyplan.viewmodel.StudyPlanViewModel
import lib.util.ResourceUtils
import lib.view.shadow.drawable.builder.ShadowBuilder

import core.common.kit.ui.activity.BaseActivity
import core.common.kit.data.profile.RatingOwner

import com.obvalia.utils.event.EventListener

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(name = "固定预约页面", path = "/talk/parent/studyplan")
class StudyPlanActivity : BaseActivity<StudyPlanViewModel, ParentActivityStudyPlanBinding>(),
    View.OnClickListener, EventListener {

    // region model
    private lateinit var mAdapter: StudyPlanAdapter

    @Autowired(name = "id")
    @JvmField
    var id: Long = 0

    /**
     * Null when the caller sends no profile; it is forwarded to the edit screen as it is.
     */
    @Autowired(name = "servicerProfile")
    @JvmField
    var servicerProfile: RatingOwner? = null

    /**
     * Stays -1 when the caller passes no source; it is forwarded to the edit screen unchanged.
     */
    @Autowired(name = "source")
    @JvmField
    var source: Int = -1

    // endregion

    override fun getLayoutResId() = LayoutRes.parent_activity_study_plan

    override fun supportDataBinding() = true

    override fun getViews() {
    }

    override fun initViews() {
        // Starts empty; the observer set up in onCreate replaces this adapter once plans arrive.
        mAdapter = StudyPlanAdapter(ArrayList())
        mBindingView.recyclerView.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun l(): Boolean {
                return false
            }
        }
        mBindingView.recyclerView.adapter = mAdapter
        mBindingView.recyclerView.isNestedScrollingEnabled = false
        // Tells RecyclerView that adapter changes do not alter its own size, so it skips
        // re-measuring itself.
        mBindingView.recyclerView.setHasFixedSize(true)
        mBindingView.recyclerView.isFocusable = false
    }

    override fun initData(): Boolean {
        return true
    }

    override fun registerListeners() {
        // Records the tap, then handles it like the system back button.
        mBindingView.ivBack.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                onBackPressed()
            }
        })

        mBindingView.tvEdit.setOnClickListener(this)
        mBindingView.vAddStudyPlan.setOnClickListener(this)
    }

    override fun initObserver() {

    }

    @AutoClick
    override fun onClick(v: View) {
        ClickTracker.trackClick(v)
        // Both views lead to the same edit route with the same source and servicerProfile extras.
        when (v.id) {
            IdRes.tvEdit -> {
                ARouter
                    .getInstance()
                    .build("/talk/parent/studyplanedit")
                    .withInt("source", source)
                    .withSerializable("servicerProfile", servicerProfile)
                    .navigation()
            }
            IdRes.vAddStudyPlan -> {
                ARouter
                    .getInstance()
                    .build("/talk/parent/studyplanedit")
                    .withInt("source", source)
                    .withSerializable("servicerProfile", servicerProfile)
                    .navigation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills id, servicerProfile and source from the intent before any click can forward them.
        ARouter.getInstance().inject(this)

        // Registered here, before onResume first calls loadStudyPlans, so the first loaded list
        // reaches this observer.
        mViewModel.getStudyPlans().observe(this, object : Observer<ArrayList<StudyPlan>> {
            override fun onChanged(t: ArrayList<StudyPlan>?) {
                // A non-empty list is shown in a fresh adapter; an empty one hides the list and
                // styles the empty view instead.
                if (t?.size!! > 0) {
                    mBindingView.recyclerView.visibility = View.VISIBLE
                    mBindingView.vEmpty.visibility = View.GONE
                    mAdapter = StudyPlanAdapter(ArrayList())
                    mAdapter.setData(t)
                    mBindingView.recyclerView.adapter = mAdapter
                    mAdapter.notifyDataSetChanged()
                } else {
                    mBindingView.recyclerView.visibility = View.GONE
                    mBindingView.vEmpty.visibility = View.VISIBLE
                    // Example: at 2 px per dp, padding is 14 px and top is 2 px, so the top
                    // padding is 12 px and the shadow sits 2 px lower.
                    val padding = AutoSizeUtils.dp2px(this@StudyPlanActivity, 7f)
                    val top = AutoSizeUtils.dp2px(this@StudyPlanActivity, 1f)
                    mBindingView.vEmpty.setPadding(padding, padding - top, padding, padding)
                    val builder = ShadowBuilder(mBindingView.vEmpty)
                    builder.setBgColor(Color.parseColor("#ffffff"))
                    builder.setShape(0)
                    builder.setOffsetY(top)
                    builder.setShadowColor(ResourceUtils.getColor(this@StudyPlanActivity, ColorRes.black_10))
                    builder.setShadowRadius(padding)
                    builder.setShapeRadius(ResourceUtils.getDimen(this@StudyPlanActivity, DimenRes.space_10).toInt())
                    // Applies the white background, shadow colour, blur and corner radius to
                    // vEmpty; this runs again on every empty result.
                    builder.build()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes back to the front, so the list is refreshed after
        // returning from the edit screen.
        mViewModel.loadStudyPlans()
    }
}
