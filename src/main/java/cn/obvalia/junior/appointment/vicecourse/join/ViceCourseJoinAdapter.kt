/*
 * Shows the join screen as one list of mixed rows: a String becomes a date row (type 0), a
 * ViceCourseJoinHeadInfo the header (type 1), and anything else the footer (type 2). Each date row
 * builds its own three-column SelectTimeAdapter from the matching group in body, and a tap in any
 * grid clears the slots of every group before the whole list is rebound. The tapped slot is
 * published through the read-only selectedTime; setSelectedTime lets outside code push one in.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewFooterViceCourseJoinBinding
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewHeaderViceCourseJoinBinding
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemSelectDateBinding
import cn.obvalia.junior.appointment.model.OpenTime
import cn.obvalia.junior.appointment.model.ViceCourseJoinHeadInfo
import cn.obvalia.junior.appointment.utils.Constants
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import me.jessyan.autosize.utils.AutoSizeUtils

class ViceCourseJoinAdapter(context: Context, list: ObservableArrayList<Any>) :
    MultiTypeAdapter<Any>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.X)
        addViewTypeToLayoutMap(1, R.layout.V)
        addViewTypeToLayoutMap(2, R.layout.T)
    }

    /**
     * Read only while binding the header, so a change shows after the header row is rebound.
     */
    var showArrowDirection = false
    private var mSelectedTime = MutableLiveData<OpenTime>()
    val selectedTime: LiveData<OpenTime>
        get() = mSelectedTime

    /**
     * Parallel to the date rows, offset by the single row before them: the date at position p uses
     * body[p - 1]. E.g. with [header, "Mon", "Tue", footer], position 2 reads body[1].
     */
    internal var body: ArrayList<ArrayList<OpenTime>> = arrayListOf<ArrayList<OpenTime>>()


    override fun getViewType(item: Any): Int {
        return when (item) {
            is String -> {
                0
            }
            is ViceCourseJoinHeadInfo -> {
                1
            }
            else -> {
                2
            }
        }

    }

    override fun onItemDecorator(holder: BindingViewHolder<*>, position: Int, viewType: Int): Boolean {
        if (holder.binding is JuniorAppointmentViewItemSelectDateBinding) {
            val binding = holder.binding as JuniorAppointmentViewItemSelectDateBinding
            binding.c.text = list[position] as String
            binding.b.layoutManager = GridLayoutManager(this.context, Constants.APPOINTMENT_TIME_SELECTOR_COLUMN, RecyclerView.VERTICAL, false)
            val timeList = ObservableArrayList<OpenTime>()
            // Copied into a fresh list, and a new adapter and layout manager are made on every
            // bind, so notifyDataSetChanged below rebuilds every grid.
            timeList.addAll(body[position - 1])
            val adapter = SelectTimeAdapter(this.context, timeList)
            binding.b.adapter = adapter
            adapter.setItemPresenter(object : ItemClickPresenter<OpenTime> {
                override fun onItemClick(v: View, item: OpenTime) {
                    // Walks every group, not just this row's: items equal to the tapped one flip
                    // their flag and all others are cleared, so tapping a selected slot deselects
                    // it.
                    body.forEach {
                        it.forEach {
                            if (item == it) {
                                item.selected = !item.selected
                            } else {
                                it.selected = false
                            }
                        }
                    }
                    // Set even when the tap just deselected the slot, so observers must check
                    // item.selected. Assigning value needs the main thread, unlike setSelectedTime
                    // below.
                    mSelectedTime.value = item
                    notifyDataSetChanged();
                }

            })


        } else if (holder.binding is JuniorAppointmentViewHeaderViceCourseJoinBinding) {
            val binding = holder.binding as JuniorAppointmentViewHeaderViceCourseJoinBinding
            // The cover loads into c, which gets 8 dp corners converted to pixels for the screen.
            ImageLoadUtil.getInstance().displayImage((list.get(position) as ViceCourseJoinHeadInfo)?.cover, binding.c)
            val cornerPx = AutoSizeUtils.dp2px(this.context, 8f)
            binding.c.setRadius(cornerPx, cornerPx, cornerPx, cornerPx)
            binding.e.text = (list.get(position) as ViceCourseJoinHeadInfo)?.title
            binding.d.text = (list.get(position) as ViceCourseJoinHeadInfo)?.desc
            if (showArrowDirection) {
                binding.b.visibility = View.VISIBLE
            } else {
                binding.b.visibility = View.GONE
            }

        } else if (holder.binding is JuniorAppointmentViewFooterViceCourseJoinBinding) {
            val binding = holder.binding as JuniorAppointmentViewFooterViceCourseJoinBinding
            // Only an Int -1 entry matches this boxed comparison; any other footer item keeps the
            // layout's own text.
            if (list.get(position) == -1) {
                binding.b.text = context?.getString(R.string.Q1)
            }
        }
        return true
    }

    fun setSelectedTime(openTime: OpenTime) {
        // postValue delivers later on the main thread, so it can be called from a background
        // thread; rapid posts may collapse to the last one.
        mSelectedTime.postValue(openTime)
    }

    override fun setVariable(holder: BindingViewHolder<*>, item: Any?) {
        holder.binding.setVariable(BR.c, item)
        holder.binding.setVariable(BR.e, getItemPresenter())
    }

}
