/*
 * Renders one day cell of a check-in strip from a JSON object. The cell shows a day-number title,
 * a month/day date, a tick icon when the day is finished, and a title background chosen by whether
 * the day is finished and whether it falls on today's date. Child views are looked up in
 * onFinishInflate, so bindData must run only after inflation.
 */
package cn.obvalia.talk.module.course.interactive_pic_book.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ui.ViewUtils
import cn.obvalia.talk.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class InteractivePictureBookExperienceItemLayout @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var tvTitle: TextView
    private lateinit var ivIcon: ImageView
    private lateinit var tvDate: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        ivIcon = findViewById(R.id.experience_item_icon)
        tvTitle = findViewById(R.id.experience_item_title)
        tvDate = findViewById(R.id.experience_item_date)
    }

    // A null object leaves the cell unchanged. Missing keys fall back to the optLong, optInt and
    // optBoolean defaults of 0 and false.
    fun bindData(power: JSONObject?) {
        power?.let {
            // "stamp" is read as seconds and multiplied by 1000 to get the milliseconds that
            // Calendar and Date expect. For example, 1700000000 becomes 1700000000000, and a
            // missing stamp becomes 0.
            val timeStamp = it.optLong("stamp") * 1000
            val isChecked = it.optBoolean("isfinish")

            Calendar.getInstance().apply {
                timeInMillis = timeStamp
            }.let { time ->
                tvTitle.text = "第${it.optInt("content")}天"

                ivIcon.visibility = when(isChecked) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                tvDate.text = SimpleDateFormat("MM月dd日").format(time.time)

                // "Today" is detected by comparing yyyy-MM-dd strings in the default time zone, so
                // two times on the same calendar day match whatever their hours.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val dateStr = sdf.format(Date(timeStamp))

                val calendar = Calendar.getInstance()
                val today = sdf.format(calendar.time)

                // There are four cases: today and finished, today and unfinished, another day and
                // finished, and no background at all for an unfinished day that is not today.
                when(TextUtils.equals(today, dateStr)) {
                    true -> {
                        if (isChecked) {
                            tvTitle.background = resources.getDrawable(R.drawable.bg_circle_fee967_with_border)
                        } else {
                            tvTitle.background = resources.getDrawable(R.drawable.bg_circle_ff775d_none_solid)
                        }
                    }
                    false -> {
                        if (isChecked) {
                            tvTitle.background = resources.getDrawable(R.drawable.bg_circle_fee967_none_border)
                        } else {
                            tvTitle.background = null
                        }
                    }
                }

                // The cell is made visible only after a non-null object has been bound.
                ViewUtils.setVisible(true, this)
            }
        }
    }
}
