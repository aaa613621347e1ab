/*
 * RecyclerView row holder that keeps the data binding whose root view it displays.
 */
package com.obvalia.talk.baseui.databinding

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder<T : ViewDataBinding>(val binding: T) :
    RecyclerView.ViewHolder(binding.root)
