/*
 * Shows a pull-to-refresh, pageable list of recording tasks, and for some task statuses sends the
 * user into a classroom recording screen. The activity owns one ObservableArrayList and builds the
 * adapter over it. observeTasks appends each batch the view model returns to that list. A refresh,
 * or any onResume, first clears the list and sets the view model's offset to null so loading
 * starts over. The activity is also the adapter's item presenter and view-bind listener, so
 * decorator styles each card and onItemClick handles taps.
 */
package cn.obvalia.servicer.taskcenter.main

import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvalia.image.imageloader.ImageLoadUtil
import cn.obvalia.servicer.taskcenter.R
import cn.obvalia.servicer.taskcenter.databinding.ServicerProfileItemTaskCenterContentBinding
import cn.obvalia.servicer.taskcenter.databinding.TaskCenterBinding
import cn.obvalia.servicer.taskcenter.model.TaskItem
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemDecorator
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.obvalia.talk.baseservice.route.OpenRouteMapping
import com.obvalia.talk.baseservice.service.ClassRoomService
import com.obvalia.talk.baseui.widgets.RendaVelClassicsHeader
import com.obvalia.utils.event.EventListener
import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/servicer/task/center")
class TaskCenterActivity : BaseBindingActivity<TaskCenterViewModel, TaskCenterBinding>(), ItemClickPresenter<TaskItem>, ItemDecorator, EventListener {

    /**
     * One list instance shared by the adapter, getItems and observeTasks. It is never reassigned,
     * only cleared and appended to, so the adapter keeps working on the list it was given.
     */
    private val items = ObservableArrayList<TaskItem>()
    private var adapter: TaskCenterAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.servicer_profile_activity_task_center
    }

    override fun initViews() {
        mBindingView.setActivity(this)
        mBindingView.setListener(this)

        mBindingView.rvTaskCetner.layoutManager = LinearLayoutManager(activity)
        // The adapter is built over the items list itself, so later clear and addAll calls act on
        // that same list.
        adapter = items.let { TaskCenterAdapter(activity as Context, it) }
        adapter?.let {
            it.setItemPresenter(this)
        }
        adapter?.setViewBindListener(this)
        mBindingView.rvTaskCetner.adapter = adapter
        mBindingView.navBar.setTitle(getString(R.string.task_center_title))
        mBindingView.refreshLayout.setRefreshHeader(RendaVelClassicsHeader(activity))
        // One listener handles both gestures; they differ only in whether the list and the offset
        // are reset before loading.
        mBindingView.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load more keeps the current items and the view model's offset, so the next batch is
            // appended after them.
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                observeTasks()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // The list and the offset are reset together so the list contents and the view
                // model's paging position both start over.
                items.clear()
                mViewModel.offset = null
                observeTasks()
            }
        })
    }

    fun getItems(): ObservableArrayList<TaskItem> {
        return items
    }

    /**
     * Each call observes the result of a new loadTasks call for this activity's lifecycle. A null
     * or empty result adds nothing, but load more is still switched on or off from hasMore. Both
     * the refresh and load-more indicators are stopped, whichever gesture started the load.
     */
    fun observeTasks() {
        mViewModel.loadTasks().observe(this, Observer {
            it?.let { tasks ->
                if (tasks.isNotEmpty()) {
                    getItems().addAll(tasks)
                }
            }
            mBindingView.refreshLayout.setEnableLoadMore(mViewModel.hasMore)
            mBindingView.refreshLayout.finishRefresh()
            mBindingView.refreshLayout.finishLoadMore()
        })
    }

    /**
     * Every resume, the first one included, empties the list and reloads from the first page, the
     * same way a pull to refresh does.
     */
    override fun onResume() {
        super.onResume()
        items.clear()
        mViewModel.offset = null
        observeTasks()
    }

    /**
     * Only task-content item bindings are styled; other holders pass through untouched. It reads
     * items[position], so position must index the same list the adapter was built over.
     */
    override fun decorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ) {
        if (holder.binding is ServicerProfileItemTaskCenterContentBinding) {
            ImageLoadUtil.getInstance()
                .displayImage(items[position].cover, (holder.binding as ServicerProfileItemTaskCenterContentBinding).ivCover)
            // 8dp is converted to pixels for the current screen and used for all four corner radii
            // of the cover.
            val dpPadding = AutoSizeUtils.dp2px(activity, 8f)
            (holder.binding as ServicerProfileItemTaskCenterContentBinding).ivCover.setRadius(dpPadding, dpPadding, dpPadding, dpPadding)
            // The status picks the button label and background. Statuses 1 and 4 use
            // bg_corner_5a73ff_23 with the go-record and re-record texts, and 3 and 5 use
            // bg_corner_cdd5ff_23 with the record-commit and pass texts. Any other status sets
            // neither, so the button keeps whatever label and background it already had.
            when (items[position].status) {
                1 -> {
                    (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.text =
                        resources.getString(R.string.servicer_profile_go_record)
                    (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.background =
                        resources.getDrawable(R.drawable.bg_corner_5a73ff_23)
                }
                3 -> {
                    (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.text =
                            resources.getString(R.string.servicer_profile_record_commit)
                            (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.background =
                            resources.getDrawable(R.drawable.bg_corner_cdd5ff_23)
                }
                4 -> {
                    (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.text =
                            resources.getString(R.string.servicer_profile_go_rerecord)
                            (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.background =
                            resources.getDrawable(R.drawable.bg_corner_5a73ff_23)
                }
                5 -> {
                    (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.text =
                            resources.getString(R.string.servicer_profile_pass)
                            (holder.binding as ServicerProfileItemTaskCenterContentBinding).tvRecordGo.background =
                            resources.getDrawable(R.drawable.bg_corner_cdd5ff_23)
                }
            }

        }
    }

    /**
     * Only statuses 1 and 4 open the classroom, with identical arguments (no courseware, review or
     * task id: 0). Clicks on other statuses do nothing. The path is the old one, which
     * OpenRouteMapping maps to the classroom module's service; the cast assumes it gives a
     * ClassRoomService.
     */
    override fun onItemClick(v: View, item: TaskItem) {
        when (item.status) {
            1 -> {
                ARouter.getInstance().build(OpenRouteMapping.getRoute("/talk/service/classroom")).navigation().let {
                    (it as ClassRoomService).enterClassRoomRecord(
                        activity!!,
                        0L,
                        item.courseType,
                        item.courseId,
                        0L,
                        0L,
                        item.lessonId,
                        item.roomId
                    )
                }
            }
            4 -> {
                ARouter.getInstance().build(OpenRouteMapping.getRoute("/talk/service/classroom")).navigation().let {
                    (it as ClassRoomService).enterClassRoomRecord(
                        activity!!,
                        0L,
                        item.courseType,
                        item.courseId,
                        0L,
                        0L,
                        item.lessonId,
                        item.roomId
                    )
                }
            }
        }
    }


}
