/*
 * Shows a pop-up list of tappable action rows, with an arrow that can be placed above or below and
 * shifted sideways toward its anchor. It works in one of two modes. In single-select mode, a tap
 * reports that row's id and hides the sheet. In multi-select mode, taps toggle ids in the shared
 * selectedIds list, and an appended confirm row reports a copy of that list and hides the sheet.
 * Rows read multiSelect, selectedIds and selectedColor only when setItems builds them, so
 * setConfirmButton and setSelection must be called before setItems. The arrow and container views
 * must be bound by getViews before setArrowPosition or setItems runs.
 */
package cn.obvalia.talk.utils.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import com.obvalia.talk.baseui.dialog.BaseDialog
import core.talk.res.ColorRes2
import core.talk.res.DimenRes
import core.talk.res.IdRes
import core.talk.res.LayoutRes
import core.util.ResourceUtils

class PopUpActionSheet : BaseDialog {

    /**
     * The id is the value reported to the listener; an iconRes of 0 leaves the row with no left
     * icon.
     */
    class ActionItem(val id: Int, val title: String, @DrawableRes val iconRes: Int = 0)

    /**
     * Receives a one-element list in single-select mode, or a copy of the toggled ids in
     * multi-select mode.
     */
    interface SelectionListener {
        fun onSelected(selectedIds: ArrayList<Int>)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Inflates the sheet into this view at construction, so the lookups in getViews have views
        // to find.
        inflateLayout()
    }

    /**
     * These three views are lateinit and assigned only in getViews; touching them before that
     * throws.
     */
    private lateinit var imgBottomArrow: ImageView

    private lateinit var imgTopArrow: ImageView

    private lateinit var llActionContainer: LinearLayout

    /**
     * Replaced on every setItems call, including with null.
     */
    private var selectionListener: SelectionListener? = null

    /**
     * Chosen by setConfirmButton; decides divider visibility, the tap behaviour and whether
     * setItems adds a confirm row.
     */
    private var multiSelect = false

    /**
     * Holds the highlighted ids: setSelection seeds it, and taps in multi-select mode edit it.
     */
    private val selectedIds = ArrayList<Int>()

    private var selectedColor: Int = Color.BLUE

    /**
     * confirmText and confirmTextColor are used only by the confirm row of multi-select mode.
     */
    private var confirmText: String = ""

    private var confirmTextColor: Int = Color.BLUE

    /**
     * Builds one row. isLast hides the divider only in single-select mode, since in multi-select
     * mode the confirm row follows. For example, with three items in single-select mode, rows 0
     * and 1 keep a divider and row 2 does not.
     */
    @SuppressLint("InflateParams")
    private fun createItemView(item: ActionItem, isLast: Boolean): View {
        val view = LayoutInflater.from(context).inflate(LayoutRes.view_item_popup_sheet, null)
        val titleView = view.findViewById<TextView>(IdRes.text_item_title)
        val dividerView = view.findViewById<View>(IdRes.view_divider_line)

        dividerView.visibility = if (isLast && !multiSelect) View.GONE else View.VISIBLE
        // The colour is fixed here at build time, so a later setSelection does not recolour rows
        // that already exist.
        if (selectedIds.contains(item.id)) {
            titleView.setTextColor(selectedColor)
        } else {
            titleView.setTextColor(ResourceUtils.getColor(context, ColorRes2.text_color_50))
        }
        titleView.text = item.title
        titleView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0)

        titleView.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                if (multiSelect) {
                    // Toggling edits selectedIds in place, and the confirm row later passes a
                    // copy of this list.
                    if (selectedIds.contains(item.id)) {
                        selectedIds.remove(item.id)
                        titleView.setTextColor(ResourceUtils.getColor(context, ColorRes2.text_color_50))
                    } else {
                        selectedIds.add(item.id)
                        titleView.setTextColor(selectedColor)
                    }
                } else {
                    // Single-select mode reports the tapped id without recording it in
                    // selectedIds, then hides the whole sheet.
                    selectionListener?.onSelected(arrayListOf(item.id))
                    visibility = GONE
                }
            }
        })

        return view
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(LayoutRes.dlg_popup_action_sheet, this)
    }

    // arrowPosition 1 shows the bottom arrow, any other value the top arrow
    fun setArrowPosition(arrowPosition: Int, gravity: Int, rightMargin: Int) {
        val layoutParms: FrameLayout.LayoutParams?
        if (arrowPosition == 1) {
            imgBottomArrow.visibility = View.VISIBLE
            imgTopArrow.visibility = View.GONE
            layoutParms = imgBottomArrow.layoutParams as FrameLayout.LayoutParams?
        } else {
            imgBottomArrow.visibility = View.GONE
            imgTopArrow.visibility = View.VISIBLE
            layoutParms = imgTopArrow.layoutParams as FrameLayout.LayoutParams?
        }
        // Adds the vertical side to the caller's gravity; for example, END with a bottom arrow
        // becomes END|BOTTOM.
        layoutParms?.gravity =
            if (arrowPosition == 1) gravity or Gravity.BOTTOM else gravity or Gravity.TOP
        // Only an exact END, RIGHT, START or LEFT value gets a margin. A combined gravity such as
        // END|CENTER_VERTICAL falls to the else branch, which clears every side margin. On the
        // start side, rightMargin is applied as the start and left margin.
        when (gravity) {
            Gravity.END, Gravity.RIGHT -> {
                layoutParms?.marginEnd = rightMargin
                layoutParms?.rightMargin = rightMargin
            }
            Gravity.START, Gravity.LEFT -> {
                layoutParms?.marginStart = rightMargin
                layoutParms?.leftMargin = rightMargin
            }
            else -> {
                layoutParms?.marginEnd = 0
                layoutParms?.rightMargin = 0
                layoutParms?.marginStart = 0
                layoutParms?.leftMargin = 0
            }
        }
    }

    override fun getViews() {
        imgBottomArrow = findViewById(IdRes.img_bottom_arrow)
        imgTopArrow = findViewById(IdRes.img_top_arrow)
        llActionContainer = findViewById(IdRes.ll_action_container)
    }

    /**
     * Drops any existing rows and rebuilds them from items. With an empty list no item rows are
     * added, but multi-select mode still appends the confirm row.
     */
    fun setItems(items: ArrayList<ActionItem>, listener: SelectionListener?) {
        selectionListener = listener
        llActionContainer.removeAllViews()
        for (i in items.indices) {
            llActionContainer.addView(createItemView(items[i], i == items.size - 1))
        }
        // The confirm row is created in code, always sits last, and is 40 height units tall.
        if (multiSelect) {
            val textView = TextView(context)
            val lp = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimension(context, DimenRes.height_40).toInt()
            )
            lp.gravity = Gravity.CENTER
            textView.layoutParams = lp
            textView.gravity = Gravity.CENTER
            textView.text = confirmText
            textView.setTextColor(confirmTextColor)
            val paint = textView.paint
            paint.textSize = ResourceUtils.getDimension(context, DimenRes.text_size_15)
            textView.setOnClickListener(object : OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)
                    // Passes a copy of selectedIds, which is empty if nothing was picked.
                    listener?.onSelected(ArrayList(selectedIds))
                    visibility = View.GONE
                }
            })
            llActionContainer.addView(textView)
        }
    }

    /**
     * Takes effect only for rows built by a later setItems call.
     */
    fun setConfirmButton(multiSelect: Boolean, confirmText: String = "", @ColorInt confirmTextColor: Int = Color.BLUE) {
        this.multiSelect = multiSelect
        this.confirmText = confirmText
        this.confirmTextColor = confirmTextColor
    }

    /**
     * Copies the given ids into selectedIds rather than keeping the caller's list; only rows built
     * afterwards show the colour.
     */
    fun setSelection(ids: ArrayList<Int>, @ColorInt color: Int) {
        selectedIds.clear()
        selectedIds.addAll(ids)
        selectedColor = color
    }

    override fun getDialogContainer(): View? {
        return null
    }

}
