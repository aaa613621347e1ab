/*
 * Shows a list of AppointmentDateTime slots as HH:mm cells and highlights the one the user picked.
 * The selection is kept only in selectedItem. A tap stores the new slot, redraws the old and new
 * rows, and then passes the click on to the presenter. setSelectedItem changes that state without
 * redrawing, so the caller must refresh the list afterwards.
 */
package cn.obvalia.junior.appointment

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerSliceBinding
import cn.obvalia.junior.appointment.model.AppointmentDateTime
import com.obvalia.autotracker.SensorsDataAutoTrackHelper
import com.obvalia.autotracker.SensorsDataInstrumented
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class AppointmentTimePickerAdapter(
    mContext: Context, lists:
    ObservableArrayList<AppointmentDateTime>
) : MultiTypeAdapter<AppointmentDateTime>(mContext, lists) {

    /**
     * This is the same list given to the base adapter, so positions here match the rows it lays
     * out.
     */
    private val items: ObservableArrayList<AppointmentDateTime>
    private val context: Context
    /**
     * Matched by equals(), and null means no cell is highlighted.
     */
    private var selectedItem: AppointmentDateTime? = null

    init {
        items = lists
        context = mContext

        // Every row uses view type 0.
        addViewType(0, R.layout.junior_appointment_time_picker_slice)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindItem(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        val binding = holder.getBinding()
        val time = items[position]
        // For example, hour 9 and minute 5 show as "09:05", while hour 14 and minute 30 show as
        // "14:30".
        if (binding is JuniorAppointmentTimePickerSliceBinding) {

            // zero-padded HH:mm
            binding.tvTime.text = "${if (time.hour >= 10) "" else "0"}${time.hour}:${if (time.minute < 10) "0" else ""}${time.minute}"

            // Because this is an equality check, any entries equal to the selected one are
            // highlighted as well.
            if (selectedItem != null && selectedItem == time) {
                binding.tvTime.setBackgroundResource(R.drawable.bg_time_slice_selected)
                binding.tvTime.setTextColor(ResourcesUtils.getColor(context, R.color.time_slice_text_selected))
            } else {
                binding.tvTime.setBackgroundResource(R.drawable.bg_time_slice_normal)

                binding.tvTime.setTextColor(ResourcesUtils.getColor(context, R.color.time_slice_text_normal))
            }

            // The listener captures the position from bind time, and onItemClick redraws that row.
            binding.tvTime.setOnClickListener {
                onItemClick(time, position, it)
            }
        }
        return true
    }

    @SensorsDataInstrumented
    private  fun onItemClick(appointmentDateTime: AppointmentDateTime,position:Int, holder: View) {
        // The old index is looked up before selectedItem is overwritten. It is -1 when nothing was
        // selected or the old item is no longer in the list.
        val index = if (selectedItem != null) items.indexOf(selectedItem) else -1
        selectedItem = appointmentDateTime
        // refresh the previously selected slice and the newly selected one
        if (index >= 0) {
            notifyItemChanged(index)
        }
        // Tapping the selected cell again gives index == position, so that row is redrawn twice
        // and stays highlighted.
        notifyItemChanged(position)
        val presenter = getPresenter()
        presenter?.onItemClick(holder, appointmentDateTime)
        // The tracking call runs after the presenter has handled the click.
        SensorsDataAutoTrackHelper.E(holder)
    }

    /**
     * No notify happens here, so rows already on screen keep their old highlight until they are
     * rebound.
     */
    fun setSelectedItem(item: AppointmentDateTime?) {
        this.selectedItem = item
    }


}
