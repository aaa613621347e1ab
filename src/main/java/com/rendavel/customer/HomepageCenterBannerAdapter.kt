/*
 * Shows HomeCenterBanner items in one layout, and the adapter is its own click presenter. A click
 * opens the item's route through RouterConstants.openUrl and then runs the item's optional onClick
 * callback. When a row is decorated, its image comes from a drawable resource if drawableId is
 * positive, and otherwise from imageUrl through ImageLoadUtil. The image's horizontal gravity
 * alternates by position.
 */
package com.rendavel.customer

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.rendavel.customer.databinding.ItemHomepageCenterBannerBinding
import com.rendavel.customer.model.HomeCenterBanner
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class HomepageCenterBannerAdapter(
    context: Context,
    lists: ObservableArrayList<HomeCenterBanner>
) : MultiTypeAdapter<HomeCenterBanner>(context, lists),
    ItemClickPresenter<HomeCenterBanner> {

    init {
        this.addViewTypeToLayoutMap(0, R.layout.item_homepage_center_banner)
        // Registering this instance means setVariable hands the adapter itself to each row as
        // itemPresenter.
        setItemPresenter(this)
    }

    override fun onItemClick(v: View, item: HomeCenterBanner) {
        // The cast yields null when the view's context is not an Activity, and the callback on the
        // next line still runs.
        RouterConstants.openUrl(v.context as? Activity, item.route)
        item.onClick?.invoke()
    }

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: HomeCenterBanner?) {
        holder.binding.setVariable(BR.presenter, item)
        holder.binding.setVariable(BR.itemPresenter, getItemPresenter())
    }

    private fun onBindItemViewHolder(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        val binding = holder.binding
        val banner = list[position]

        if (binding is ItemHomepageCenterBannerBinding) {
            // A positive drawableId takes precedence even when imageUrl is also set.
            if (banner.drawableId > 0) {
                binding.imageView.setImageResource(banner.drawableId)
            } else {
                ImageLoadUtil.getInstance().displayImage(list[position].imageUrl, binding.imageView)
            }

            // Alternate items align to the start and end edges
            (binding.imageView.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = if (position % 2 == 0) Gravity.START else Gravity.END
            }
        }
    }

    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }
}
