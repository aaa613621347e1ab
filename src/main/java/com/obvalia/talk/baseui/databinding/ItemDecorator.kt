/*
 * Hook called for each row with its holder, its position and its view type.
 */
package com.obvalia.talk.baseui.databinding

import androidx.databinding.ViewDataBinding

interface ItemDecorator {
    fun decorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    )
}
