/*
 * Binds Poster items to the advertise item layout, passing each item and the shared click
 * presenter into its data binding variables.
 */
package com.rendavel.my

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class FunctionListAdvertiseAdapter(
    context: Context,
    list: ObservableArrayList<Poster>,
    val presenter: ItemClickPresenter<Poster>
) : MultiTypeAdapter<Poster>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.item_function_list_advertise)
    }

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: Poster?) {
        // binding!! throws if the holder has no binding.
        holder.binding!!.setVariable(BR.posterId, item)
        // The presenter is set again on each bind, then read back for the binding variable.
        setItemPresenter(presenter)
        holder.binding!!.setVariable(BR.presenterId, getItemPresenter())
    }
}
