package cn.obvalia.servicer.badge.main

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obvalia.servicer.badge.calback.OnItemClick
import cn.obvalia.servicer.badge.model.BadgeInfo
import com.obvalia.image.imageloader.ImageLoadUtil

/**
 * A grid of badges, `columns` to a row with `spacing` pixels between them: each cell shows the
 * badge's picture (the grey one while no teacher holds it) and its title. A tap on a cell goes to
 * the click listener.
 */
open class BadgeGridListAdapter(
    protected val context: Context?,
    protected val badges: List<BadgeInfo>,
    val columns: Int,
    val spacing: Int
) : BaseAdapter() {

    private var listener: OnItemClick? = null

    fun setOnItemClickListener(listener: OnItemClick?) {
        this.listener = listener
    }

    override fun getCount(): Int = badges.size

    override fun getItem(position: Int): BadgeInfo = badges[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /** The picture a cell shows for this badge. */
    protected open fun pictureOf(badge: BadgeInfo): String? =
        if (badge.cn == 0) badge.grayavatar else badge.avatar

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val cell = (convertView as? LinearLayout) ?: LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            addView(ImageView(context), LinearLayout.LayoutParams(spacing * 3, spacing * 3))
            addView(TextView(context).apply { gravity = Gravity.CENTER })
        }
        val badge = getItem(position)
        ImageLoadUtil.getInstance().displayImage(pictureOf(badge), cell.getChildAt(0) as ImageView)
        (cell.getChildAt(1) as TextView).text = badge.title
        cell.setOnClickListener { listener?.onItemClick(badge) }
        return cell
    }
}
