/*
 * Binds share-target items to one item layout that shows each item's label and icon, and passes
 * taps on to the adapter's item presenter. On devices reported as over 7.5 inches it widens the
 * margins and, in portrait, sets each cell's width so the items split the screen height between
 * them.
 */
package com.obvalia.baselogic.share

import android.content.Context
import android.view.ViewGroup
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.ItemShareBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.AndroidPlatformUtil

class ShareAdapter(context: Context, list: ObservableArrayList<ViewModuleShare.Item>) :
    MultiTypeAdapter<ViewModuleShare.Item>(context, list) {

    /**
     * Computed once, at construction, as the screen height divided by the item count at that
     * moment; an empty list counts as one item so nothing divides by zero. For example, 2000 px
     * over 5 items gives 400 px per cell.
     */
    private val mSreenHeight =
        AndroidPlatformUtil.getScreenHeight(context) / if (list.size == 0) 1 else list.size

    init {
        addViewTypeToLayoutMap(0, R.layout.item_share)
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }

    private fun onBindItemViewHolder(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        // The cast holds because view type 0, mapped to item_share in init, is the only type
        // registered here.
        val binding = holder.binding as ItemShareBinding

        binding.tvTitle.text = (getItem(position) as ViewModuleShare.Item).label
        binding.ivIcon.setImageResource((getItem(position) as ViewModuleShare.Item).iconRes)

        binding.root.setOnClickListener { v ->
            val presenter = getItemPresenter()
            if (null != presenter) {
                presenter.onItemClick(binding.root, getItem(position) as ViewModuleShare.Item)
            }
        }
        if (AndroidPlatformUtil.isOver7d5InchDevice(context)) {
            (binding.ivIcon.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                AndroidPlatformUtil.dpToPx(18.0f, context)
            (binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = AndroidPlatformUtil.dpToPx(20.0f, context)
                bottomMargin = AndroidPlatformUtil.dpToPx(18.0f, context)
            }

            if (!AndroidPlatformUtil.isLandscape(context)) {
                (binding.root.layoutParams as ViewGroup.MarginLayoutParams).width = mSreenHeight
            }
        }
    }
}
