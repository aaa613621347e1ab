/*
 * Shows one day of an experience plan from a JSON entry. The entry's seconds timestamp (`stamp`),
 * finished flag (`isfinish`) and day number (`content`) become a day label, a month/day date and a
 * visible or hidden icon. The title background is chosen from four cases: whether the entry falls
 * on today's calendar date, and whether it is finished. The view references are resolved in
 * onFinishInflate, so bind must only be called on an inflated instance.
 */
package cn.obvalia.talk.module.interactive_pic_book.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import common.talk.base.DrawableRes2
import common.talk.base.IdRes
import common.ui.widget.ViewHelper
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class InteractivePictureBookExperienceItemLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvDate: TextView
    private lateinit var tvTitle: TextView

    /**
     * The three lateinit views are assigned only here, so calling bind before inflation finishes
     * throws UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        ivIcon = findViewById(IdRes.experience_item_icon)
        tvTitle = findViewById(IdRes.experience_item_title)
        tvDate = findViewById(IdRes.experience_item_date)
    }

    fun bind(json: JSONObject?) {
        if (json == null) {
            return
        }

        // The stamp is stored in seconds and scaled to milliseconds. A missing key gives 0, which
        // formats as the epoch day.
        val dateNum = json.optLong("stamp") * 1000
        val finished = json.optBoolean("isfinish")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateNum

        val tFrmdMMDD = SimpleDateFormat("MM月dd日")
        tvTitle.text = "第${json.optInt("content")}天"
        ivIcon.visibility = if (finished) VISIBLE else GONE
        tvDate.text = tFrmdMMDD.format(calendar.time)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateCur = dateFormat.format(Date(dateNum))
        val today = Calendar.getInstance()

        // Both dates are reduced to yyyy-MM-dd strings in the default time zone, so any two
        // instants on the same local day match, whatever the time of day.
        if (TextUtils.equals(dateFormat.format(today.time), dateCur)) {
            // 今天
            if (finished) {
                tvTitle.background = resources.getDrawable(DrawableRes2.bg_circle_fee967_with_border)
            } else {
                tvTitle.background = resources.getDrawable(DrawableRes2.bg_circle_ff775d_none_solid)
            }
        } else {
            if (finished) {
                tvTitle.background = resources.getDrawable(DrawableRes2.bg_circle_fee967_none_border)
            } else {
                // Clearing the background matters when a view is bound again, so it does not keep
                // a circle from an earlier entry.
                tvTitle.background = null
            }
        }

        ViewHelper.updateView(true, this)
    }
}
