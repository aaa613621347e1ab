/*
 * Shows a list of Poster items in a single row layout and hands click handling to the presenter
 * passed in. Each row's binding receives its item and that presenter.
 */
package com.rendavel.customer

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class HomeJingGangAdapter(
    context: Context, list: ObservableArrayList<Poster>,
    val presenter: ItemClickPresenter<Poster>) : MultiTypeAdapter<Poster>(context, list) {

    init {
        setItemPresenter(presenter)
        // View type 0 is the only one registered, so every row inflates
        // item_customer_home_jingang.
        this.addViewTypeToLayoutMap(0, R.layout.item_customer_home_jingang)
    }

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: Poster?) {
        holder.binding.setVariable(BR.presenter, item)
        holder.binding.setVariable(BR.itemPresenter, getItemPresenter())
    }

}
