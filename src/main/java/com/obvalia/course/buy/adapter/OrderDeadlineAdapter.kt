/*
 * Binds order records into rows of one layout, filling count texts, the order id, a
 * status-dependent line and a purchase time. The base hook onItemDecorator sends every row to the
 * private bind method, which acts only when the row's binding is ItemOrderDeadlineBinding.
 */
package com.obvalia.course.buy.adapter

import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.course.R
import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.course.databinding.ItemOrderDeadlineBinding
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil

class OrderDeadlineAdapter(context: Context, list: ObservableArrayList<OrderDealine>) : MultiTypeAdapter<OrderDealine>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.K)
    }

    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        // Binds every position the same way whatever the viewType is, and always reports true to
        // the base adapter.
        onBindItemViewHolder(holder, position)
        return true
    }


    private fun onBindItemViewHolder(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {


        holder.binding?.let {
            if (it is ItemOrderDeadlineBinding) {

                // A null element skips the text fields, but the visibility of l and the click
                // listener on b below are still set.
                list[position]?.let { item ->
                    it.i.text = context?.getString(R.string.i1, item.totalBought)
                    it.k.text = context?.getString(R.string.i1, item.totalLeft)
                    it.c.text = context?.getString(R.string.i1, item.leftBought)
                    it.g.text = context?.getString(R.string.i1, item.leftGift)
                    it.d.text = item.orderId.toString()

                    // Each branch sets both f and the visibility of e, so a reused row never keeps
                    // values from an earlier order with another status.
                    when (item.status) {
                        0 -> { //停课
                            // Model times are in seconds, so a starttime of 2 becomes 2000 ms
                            // before it is formatted.
                            it.f.text = context?.getString(
                                R.string.u,
                                TimeUtil.format(item.starttime * 1000, "yyyy.MM.dd"),
                                TimeUtil.format(item.endtime * 1000, "yyyy.MM.dd")
                            )
                            // e is shown only for a positive day count; 0 or a negative value
                            // hides it.
                            if (item.days > 0) {
                                it.e.visibility = View.VISIBLE
                                it.e.text = context?.getString(R.string.P0, item.days)
                            } else {
                                it.e.visibility = View.GONE
                            }
                        }
                        1 -> {
                            it.f.text = context?.getString(R.string.w)
                            it.e.visibility = View.GONE
                        }
                        2 -> {
                            it.f.text = context?.getString(R.string.v)
                            it.e.visibility = View.GONE
                        }
                        else -> {
                            it.f.text = ""
                            it.e.visibility = View.GONE
                        }
                    }

                    it.j.text = TimeUtil.format(item.pt * 1000, "yyyy-MM-dd HH:mm")
                }

                // This uses the adapter's item count, not the item, so every row shows l when
                // there are two or more items.
                if (itemCount >= 2) {
                    it.l.visibility = View.VISIBLE
                } else {
                    it.l.visibility = View.GONE
                }

                // Each bind replaces the listener, and the URL joins getBaseUrl(false) with a
                // fixed path.
                it.b.setOnClickListener {
                    // 跳转权益详情页
                    val url = RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/preparation/rightsdetail"
                    RouterConstants.openWebPage(null, url)
                }

            }
        }
    }
}
