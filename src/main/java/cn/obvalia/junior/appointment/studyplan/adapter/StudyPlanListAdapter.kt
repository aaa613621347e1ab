/*
 * Binds each StudyPlan in an observable list to the one item layout this adapter registers, and
 * forwards list insertions and removals to an optional listener. For each bound position,
 * onItemDecorator fills the ParentStudyPlanBinding views from the plan, converting its
 * second-based stamps to milliseconds before formatting. It also installs click handlers that
 * build a title and a partly coloured message and pass them to showPlanCloseMessage. Removal is
 * handed to onRemoveStudyPlanListener. The three callback properties are plain nullable lambdas,
 * so any left unset makes the matching action do nothing.
 */
package cn.obvalia.junior.appointment.studyplan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.core.view.isVisible
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.databinding.ViewDataBinding
import cn.cydevex.ResourcesUtils
import cn.cydevex.util.GeneralTimeUtil
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentStudyPlanBinding
import cn.obvalia.junior.appointment.studyplan.model.StudyPlan
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil
import java.text.SimpleDateFormat

@SuppressLint("SimpleDateFormat")
class StudyPlanListAdapter(mContext: Context, mList: ObservableArrayList<StudyPlan>) :
    MultiTypeAdapter<StudyPlan>(mContext, mList) {
    /**
     * Only one view type exists, and it is mapped to its layout in init.
     */
    companion object {
        private const val PARENT_ITEM_VIEW = 0
    }

    init {
        addViewTypeToLayoutMap(PARENT_ITEM_VIEW, R.layout.d0)
        // Notify the listener whenever plans are added or removed
        mList.addOnListChangedCallback(object : SimpleOnListChangedCallback() {
            // Only insertions and removals reach the listener; changes, moves and onChanged fall
            // through to the empty base methods.
            override fun onItemRangeInserted(
                sender: ObservableList<StudyPlan>?,
                positionStart: Int,
                itemCount: Int
            ) {
                onDataChangedListener?.invoke()
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<StudyPlan>?,
                positionStart: Int,
                itemCount: Int
            ) {
                onDataChangedListener?.invoke()
            }
        })
    }

    /**
     * Read when the list callback fires, so it may be set after construction and still receive
     * later changes.
     */
    var onDataChangedListener: (() -> Unit)? = null
    /**
     * Shared by the three click handlers below, each passing a title and a message with one
     * coloured span.
     */
    var showPlanCloseMessage: ((title: String, content: CharSequence) -> Unit)? = null
    var onRemoveStudyPlanListener: ((studyPlan: StudyPlan) -> Unit)? = null
    /**
     * "E HH:mm" yields a short weekday name and a 24-hour time in the default locale, for example
     * "Mon 09:30" in English.
     */
    private val simpleDateFormat = SimpleDateFormat("E HH:mm")

    @SuppressLint("SetTextI18n")
    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {

        val binding = holder.binding
        // Every field access below goes through safe calls, so a null entry binds empty or
        // zero-based values instead of throwing.
        val studyPlan = list[position]

        if (binding is ParentStudyPlanBinding) {
            ShadowDrawable.Builder(binding.c)
                .setColor(ResourcesUtils.getColor(context, R.color.b0))
                .setOffsetX(0)
                .setOffsetY(ResourcesUtils.getDimension(context, R.dimen.o).toInt())
                .setShadowColor(ResourcesUtils.getColor(context, R.color.N))
                .setShadowRadius(ResourcesUtils.getDimension(context, R.dimen.d).toInt())
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.p).toInt())
                .apply()

            ImageLoadUtil.getInstance().displayCircleImage(
                studyPlan?.avatar,
                binding.k,
                R.mipmap.b
            )

            // schedulestamp holds seconds; for example 1700000000 becomes 1700000000000 ms before
            // formatting, and a null stamp becomes 0.
            binding.r.text = context?.getString(
                R.string.A1, simpleDateFormat.format(
                    (studyPlan?.schedulestamp ?: 0L) * 1000
                )
            )

            // TextUtils.isEmpty treats both null and "" as empty, so title is used whenever
            // gradekidtitle has no text.
            binding.s.text = if (TextUtils.isEmpty(studyPlan?.gradekidtitle)) {
                studyPlan?.title
            } else {
                studyPlan?.gradekidtitle
            }


            // The lambda captures the plan from this bind, so a click reports the plan that was
            // shown when it was bound.
            binding.i.setOnClickListener {
                studyPlan?.let {
                    onRemoveStudyPlanListener?.invoke(it)
                }
            }

            binding.p.text = studyPlan?.name ?: ""
            // Shown only when weekly is exactly false; a null weekly hides the view, just as true
            // does.
            binding.b.isVisible = studyPlan?.weekly == false

            binding.f.setOnClickListener {
                val beginTimeStamp = (studyPlan?.schedulestamp ?: 0L) * 1000
                val beginTime = TimeUtil.formatTime(beginTimeStamp, "HH:mm")
                val beginTimeDate = GeneralTimeUtil.getDayOfWeekText(
                    context, TimeUtil.getDayOfWeek(beginTimeStamp)
                )


                val beginTimeMessage = context?.getString(
                    R.string.y1, beginTime, beginTimeDate
                ) ?: ""

                val message = context?.getString(R.string.w1, beginTimeMessage) ?: ""
                // The span starts where beginTimeMessage first appears inside the w1 text and runs
                // for its length, so only that inserted part is coloured.
                showPlanCloseMessage?.invoke(
                    context?.getString(R.string.x1) ?: "",
                    SpanUtils.setColorSpan(
                        message.indexOf(beginTimeMessage),
                        beginTimeMessage.length,
                        message,
                        ResourcesUtils.getColor(context, R.color.I)
                    )
                )
            }

            val closedList = studyPlan?.closed_stamp ?: listOf()
            binding.q.isVisible = closedList.isNotEmpty()

            // Everything below runs only when closed_stamp has entries, which also guarantees that
            // closedList[0] exists.
            if (closedList.isNotEmpty()) {
                var message = context?.getString(R.string.v1) ?: ""
                message += "："
                closedList.forEach { stamp ->
                    message += TimeUtil.formatTime(stamp * 1000, "yyyy.MM.dd")
                    // A separator goes after every stamp that differs from the last element, so
                    // two stamps give "<first>, <second>".
                    if (stamp != closedList.last()) {
                        message += ", "
                    }
                }

                binding.m.text = message

                // Rebuilds the same joined dates without the v1 prefix, then appends the time and
                // weekday of the first closed stamp through z1.
                var dateTimeMessage = ""
                closedList.forEach { stamp ->
                    dateTimeMessage += TimeUtil.formatTime(stamp * 1000, "yyyy.MM.dd")
                    if (stamp != closedList.last()) {
                        dateTimeMessage += ", "
                    }
                }
                dateTimeMessage += " "
                dateTimeMessage += context?.getString(
                    R.string.z1,
                    TimeUtil.formatTime(closedList[0] * 1000, "HH:mm"),
                    GeneralTimeUtil.getDayOfWeekText(context, TimeUtil.getDayOfWeek(closedList[0] * 1000))
                ) ?: ""

                val showTeacherMessage =
                    context?.getString(R.string.u1, dateTimeMessage) ?: ""
                // The dialog colours dateTimeMessage where it first appears inside the u1 text.
                binding.g.setOnClickListener {
                    showPlanCloseMessage?.invoke(
                        context?.getString(R.string.v1) ?: "",
                        SpanUtils.setColorSpan(
                            showTeacherMessage.indexOf(dateTimeMessage),
                            dateTimeMessage.length,
                            showTeacherMessage,
                            ResourcesUtils.getColor(context, R.color.I)
                        )
                    )
                }
            }

            // bt is in seconds like the other stamps; a null bt gives 0, which formats as the date
            // of epoch millisecond 0 in the device time zone.
            val timeStamp = (studyPlan?.bt ?: 0L) * 1000
            binding.o.text = (context?.getString(
                R.string.C1
            ) ?: "") + "：" + TimeUtil.formatTime(timeStamp, "yyyy.MM.dd")

            binding.j.setOnClickListener {
                val timeMessage = TimeUtil.formatTime(timeStamp, "yyyy.MM.dd")
                val timeMessageContent = context?.getString(R.string.B1, timeMessage) ?: ""
                showPlanCloseMessage?.invoke(
                    context?.getString(R.string.C1) ?: "",
                    SpanUtils.setColorSpan(
                        timeMessageContent.indexOf(
                            timeMessage
                        ),
                        timeMessage.length,
                        timeMessageContent,
                        ResourcesUtils.getColor(context, R.color.I)
                    )
                )
            }
        }

        // Returns true for every position and view type.
        return true
    }

    /**
     * No-op implementation of every callback, so the anonymous subclass in init overrides only the
     * two it needs.
     */
    open class SimpleOnListChangedCallback : ObservableList.OnListChangedCallback<ObservableList<StudyPlan>>() {
        override fun onChanged(sender: ObservableList<StudyPlan>?) {

        }

        override fun onItemRangeChanged(
            sender: ObservableList<StudyPlan>?,
            positionStart: Int,
            itemCount: Int
        ) {

        }

        override fun onItemRangeInserted(
            sender: ObservableList<StudyPlan>?,
            positionStart: Int,
            itemCount: Int
        ) {

        }

        override fun onItemRangeMoved(
            sender: ObservableList<StudyPlan>?,
            fromPosition: Int,
            toPosition: Int,
            itemCount: Int
        ) {

        }

        override fun onItemRangeRemoved(
            sender: ObservableList<StudyPlan>?,
            positionStart: Int,
            itemCount: Int
        ) {

        }
    }
}
