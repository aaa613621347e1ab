package cn.obvalia.talk.module.studyplan.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.talk.module.studyplan.model.TeacherSchedule
import com.lxj.xpopup.impl.PartShadowPopupView
import core.talk.app.R
import core.talk.app.module.studyplan.adapter.ScheduleAdapter
import core.talk.app.module.studyplan.viewmodel.ScheduleViewModel
import shared.foundation.kit.data.profile.RatingOwner

class BottomShadowPopupView : PartShadowPopupView {

    private val scheduleList: ArrayList<TeacherSchedule>

    /**
     * Assigned only in G, so any read before G has run throws.
     */
    private lateinit var adapter: ScheduleAdapter

    private val viewModel: ScheduleViewModel

    private val listener: PopupListener

    /**
     * Read only in G, so a change made after G has run does not reach the adapter.
     */
    var servicerProfile: RatingOwner? = null

    constructor(
        context: Context,
        list: ArrayList<TeacherSchedule>,
        viewModel: ScheduleViewModel,
        listner: PopupListener,
        servicerProfile: RatingOwner?
    ) : super(context) {
        this.scheduleList = list
        this.viewModel = viewModel
        this.listener = listner
        this.servicerProfile = servicerProfile
    }

    // 初始化排期列表
    override fun G() {
        super.G()
        val rvRoot = findViewById<RecyclerView>(R.id.rvRoot)
        adapter = ScheduleAdapter(scheduleList, viewModel, servicerProfile)
        rvRoot.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvRoot.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun H() {
        listener.onDismiss()
        super.H()
    }

    override fun I() {
        super.I()
        listener.onShown()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.bottom_shadow_popup_view
    }

    interface PopupListener {
        fun onShown()
        fun onDismiss()
    }
}
