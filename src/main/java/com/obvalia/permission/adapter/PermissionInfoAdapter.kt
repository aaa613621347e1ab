/*
 * Binds each PermissionInfo to a single row layout registered as view type 0, showing its name and
 * tip and choosing an icon from the name. The icon choice compares the name with a fixed set of
 * string resources. It uses one set of drawables when BaseApp reports a standard release and
 * another set otherwise. The list passed in is used as the adapter's data.
 */
package com.obvalia.permission.adapter

import android.content.Context
import android.text.TextUtils

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.permission.PermissionInfo
import com.obvalia.permission.R
import com.obvalia.permission.databinding.PermissionItemPermissioninfoBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class PermissionInfoAdapter(mContext: Context?, list: ObservableArrayList<PermissionInfo>) :
    MultiTypeAdapter<PermissionInfo>(mContext, list) {

    init {
        // Registers the one row layout under view type 0; no other view type is added here.
        this.addViewTypeToLayoutMap(0, R.layout.b)
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        // Reads the item at the bound position, with info and name treated as possibly null. A
        // null name matches none of the comparisons below unless the resource lookup also yields
        // null, because TextUtils.equals treats two nulls as equal.
        val info = list.get(position)
        val name = info?.name
        val binding: ViewDataBinding? = holder.binding
        // Only a binding of type PermissionItemPermissioninfoBinding gets filled; for any other
        // binding the method returns true without touching the view.
        if (binding is PermissionItemPermissioninfoBinding) {
            (binding as PermissionItemPermissioninfoBinding).e.text = name
            (binding as PermissionItemPermissioninfoBinding).d.text = info?.tip
            // Standard releases map R.string.e, f, g, d and c to their own drawables, and a name
            // matching none of them gets no setImageResource call here.
            if (BaseApp.isStandardRelease()) {
                if (TextUtils.equals(name, context?.resources?.getString(R.string.e))) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.c)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.f)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.g)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.g)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.e)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.d)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.b)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.c)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.a)
                }
            } else {
                // Non-standard releases use different drawables for e, f and g and the same
                // drawable a for c. There is no branch for R.string.d, so that name sets no icon
                // here.
                if (TextUtils.equals(name, context?.resources?.getString(R.string.e))) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.d)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.f)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.h)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.g)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.f)
                } else if (TextUtils.equals(
                        name,
                        context?.resources?.getString(R.string.c)
                    )
                ) {
                    (binding as PermissionItemPermissioninfoBinding).b.setImageResource(R.drawable.a)
                }
            }
        }

        return true
    }
}
