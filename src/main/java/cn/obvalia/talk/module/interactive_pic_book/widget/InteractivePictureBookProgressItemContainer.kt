/*
 * Binds a JSONArray of experience entries into either a four-slot or a six-slot row of item views,
 * then fills that layout's three labels. Which layout is used depends only on how many items are
 * bound.
 */
package cn.obvalia.talk.module.interactive_pic_book.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import common.talk.base.IdRes
import org.json.JSONArray

class InteractivePictureBookProgressItemContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    fun showExperience(experiences: JSONArray?, explain : String, title : String, content : String) {
        if (experiences == null) {
            return
        }

        try {
            // Capped by this RelativeLayout's own direct child count, not the inner row's. For
            // example, 6 entries with 3 direct children bind only 3 items.
            val itemCount = Math.min(childCount, experiences.length())
            // Four items or fewer pick the four-slot row, so 5 or 6 items use the six-slot row.
            val containerId = if (itemCount <= 4) IdRes.experience_four_item_container else IdRes.experience_six_item_container
            val container : LinearLayout = findViewById(containerId)

            for (i in 0 until itemCount) {
                // Every slot must be an InteractivePictureBookExperienceItemLayout. A wrong type
                // throws here and is caught below.
                val item = container.getChildAt(i) as InteractivePictureBookExperienceItemLayout
                // Non-object entries come back as null, and bind returns early for those.
                item.bind(experiences.optJSONObject(i))
            }

            val fourSixTitleId = if (itemCount <= 4) IdRes.four_title else IdRes.six_title
            val fourSixRuleId = if (itemCount <= 4) IdRes.four_rule else IdRes.six_rule
            val experienceContentId = if (itemCount <= 4) IdRes.four_content else IdRes.six_content

            // The explain text goes to the title view and the title text goes to the rule view.
            // The safe calls skip views absent from the layout.
            findViewById<TextView>(fourSixTitleId)?.text = explain
            findViewById<TextView>(fourSixRuleId)?.text = title
            findViewById<TextView>(experienceContentId)?.text = content
        }catch (e : Throwable) {
            e.printStackTrace()
        }
    }
}
