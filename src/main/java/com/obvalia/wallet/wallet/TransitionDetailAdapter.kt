/*
 * Shows a list of transaction records, one row each, with a flag fixed at construction that picks
 * the junior row layout and amount colours or the default ones. getItemView inflates a row and
 * stores its child views in a ViewHolder set as the view's tag. onBindViewHolder then fills a
 * holder from the item at a position.
 */
package com.obvalia.wallet.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.BaseListAdapter2
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.BaseList
import com.obvalia.wallet.R
import com.obvalia.wallet.wallet.model.TransitionDetail
import java.util.Locale

class TransitionDetailAdapter(
    context: Context,
    mIsJuniorTransition: Boolean,
    list: BaseList<out TransitionDetail?>
) : BaseListAdapter2<TransitionDetailAdapter.ViewHolder, TransitionDetail?>(context, list) {

    private val mIsJuniorTransition:Boolean

    /**
     * Without the flag, the adapter uses the default layout and colours.
     */
    constructor(context: Context, list: BaseList<out TransitionDetail?>) : this(context, false, list)

    init {
        this.mIsJuniorTransition = mIsJuniorTransition
    }

    override fun onBindViewHolder(position: Int, holder: ViewHolder?) {
        // A null entry leaves the holder's views untouched.
        val detail = mList.itemAt(position) as TransitionDetail?
        if (detail != null) {
            holder?.textTitle?.setText(detail.title)
            // Only a positive amount gets "+"; zero shows "-". amountStr is appended as it is, so
            // amount 5.0 with "5.00" shows "+￥5.00", or "+5.00" in junior mode, which has no
            // currency sign.
            val prefix = if (detail.amount > 0.0f) "+" else "-"
            if (mIsJuniorTransition) {
                holder?.textAmount?.text = String.format(Locale.getDefault(),
                        "%s%s", prefix, detail.amountStr)
                holder?.textAmount?.setTextColor(ResourcesUtils.getColor(mContext,
                        if (detail.amount > 0.0f) R.color.junior_amount_income else R.color.junior_amount_expense))

            } else {
                holder?.textAmount?.text = String.format(Locale.getDefault(),
                        "%s￥%s", prefix, detail.amountStr)
                holder?.textAmount?.setTextColor(ResourcesUtils.getColor(mContext,
                        if (detail.amount > 0.0f) R.color.amount_income else R.color.amount_expense))
            }
            // The time and memo are separated by two spaces.
            holder?.textStatus?.text = String.format(Locale.getDefault(), "%s  %s", detail.time, detail.memo)
            ImageLoadUtil.getInstance().displayCircleImage(detail.avatar, holder?.imgAvatar,
                R.drawable.default_avatar)
        }
    }

    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        // The layout must match the flag, because onBindViewHolder looks up the same four view ids
        // in either layout.
        val view = LayoutInflater.from(mContext).inflate(
            if (mIsJuniorTransition) R.layout.view_item_junior_transition_detail
            else R.layout.view_item_transition_detail, null, false)
        val holder = ViewHolder()
        holder.imgAvatar = view.findViewById<View>(R.id.imgAvatar) as ImageView
        holder.textTitle = view.findViewById<View>(R.id.textTitle) as TextView
        holder.textStatus = view.findViewById<View>(R.id.textStatus) as TextView
        holder.textAmount = view.findViewById<View>(R.id.textAmount) as TextView
        view.tag = holder
        return view
    }

    class ViewHolder {
        var textTitle: TextView? = null
        var textStatus: TextView? = null
        var textAmount: TextView? = null
        var imgAvatar: ImageView? = null
    }
}
