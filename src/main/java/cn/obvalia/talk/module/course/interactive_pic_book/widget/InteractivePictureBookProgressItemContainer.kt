/*
 * Fills one of two fixed layouts, a four-item variant or a six-item variant, with day cells from a
 * JSON array and sets that variant's three text views. The variant is chosen by how many items get
 * bound. Each bound cell hands its JSON object to
 * InteractivePictureBookExperienceItemLayout.bindData.
 */
package cn.obvalia.talk.module.course.interactive_pic_book.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obvalia.talk.R
import org.json.JSONArray

class InteractivePictureBookProgressItemContainer @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    // A null array does nothing. Any throwable raised while binding, such as a cast failure on a
    // child that is missing or of another type, is printed and ends the rest of the binding.
    fun bindItems(items: JSONArray?, explain: String, title: String, content: String) {
        items?.let {
            try {
                // The count is capped by this layout's own direct child count, not by the chosen
                // container's child count. For example, 6 items with 2 direct children bind only 2
                // cells, and they go into the four-item variant.
                val count = Math.min(childCount, items.length())

                val containerId = when(count <= 4) {
                    true -> R.id.experience_four_item_container
                    false -> R.id.experience_six_item_container
                }
                val container = findViewById<LinearLayout>(containerId)
                // Cells at positions from count onward keep whatever they showed before.
                for (i in 0 until count) {
                    val view = container.getChildAt(i) as InteractivePictureBookExperienceItemLayout
                    view.bindData(it.optJSONObject(i))
                }

                val titleViewId = when(count <= 4) {
                    true -> R.id.four_title
                    false -> R.id.six_title
                }
                val ruleViewId = when (count <= 4) {
                    true -> R.id.four_rule
                    false -> R.id.six_rule
                }
                val contentViewId = when(count <= 4) {
                    true -> R.id.four_content
                    false -> R.id.six_content
                }

                // Each text view is looked up as nullable, so a variant that lacks one of them
                // skips it. The explain argument goes to the title view, and title goes to the
                // rule view.
                val titleView: TextView? = findViewById(titleViewId)
                titleView?.text = explain
                val ruleView: TextView? = findViewById(ruleViewId)
                ruleView?.text = title
                val contentView: TextView? = findViewById(contentViewId)
                contentView?.text = content
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
