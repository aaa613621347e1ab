/*
 * Feeds the task list to the shared multi-type adapter with a single view type. That type is tied
 * in init to the task-row layout. On each bind, the row binding gets its task and the adapter's
 * item presenter, and an optional bind listener may then style the row.
 */
package cn.obvalia.servicer.taskcenter.main

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import cn.obvalia.servicer.taskcenter.R
import cn.obvalia.servicer.taskcenter.databinding.ServicerProfileItemTaskCenterContentBinding
import cn.obvalia.servicer.taskcenter.model.TaskItem
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemDecorator
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

/**
 * The task centre's rows, one layout for every task; the screen styles each row's button through
 * the bind listener and hears row taps through the item presenter.
 */
class TaskCenterAdapter(context: Context, list: ObservableArrayList<TaskItem>) :
    MultiTypeAdapter<TaskItem>(context, list) {

    private var viewBindListener: ItemDecorator? = null

    init {
        // Registered in init so the mapping exists before any row of TYPE_TASK is created.
        addViewTypeToLayoutMap(TYPE_TASK, R.layout.servicer_profile_item_task_center_content)
    }

    fun setViewBindListener(listener: ItemDecorator?) {
        viewBindListener = listener
    }

    override fun getViewType(item: TaskItem): Int = TYPE_TASK

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: TaskItem?) {
        val binding = holder.binding
        // A holder of any other binding class is left unbound without error.
        if (binding is ServicerProfileItemTaskCenterContentBinding) {
            binding.setItem(item)
            // The presenter is fetched on every bind rather than kept, so each rebound row gets
            // whatever the adapter holds at that moment.
            binding.setPresenter(getItemPresenter())
        }
    }

    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        viewBindListener?.decorator(holder, position, viewType)
        // True exactly when a listener was set and called; with no listener the base adapter gets
        // false.
        return viewBindListener != null
    }

    companion object {
        private const val TYPE_TASK = 1
    }
}
