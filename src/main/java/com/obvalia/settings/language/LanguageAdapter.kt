/*
 * Binds language triples into list rows that all use one layout. Each row's label is set to the
 * display name, and the check mark goes on the row whose codes match the stored language setting.
 * The setting is read from MultiLanguageUtils on every bind, so the check reflects what was saved
 * rather than the last row clicked.
 */
package com.obvalia.settings.language

import android.content.Context
import android.text.TextUtils
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.settings.BR
import com.obvalia.settings.R
import com.obvalia.settings.databinding.ItemLanguageBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class LanguageAdapter(context: Context, list: ObservableArrayList<Triple<String, String, String>>) : MultiTypeAdapter<Triple<String, String, String>>(context, list) {

    private fun getCurrentLanguage(): Pair<String, String> {
        return MultiLanguageUtils.getCurrentLanguage()
    }

    init {
        // Only view type 0 is registered, so every row inflates the same item layout.
        this.addViewTypeToLayoutMap(0, R.layout.l)
    }

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: Triple<String, String, String>?) {
        // Binds the item and the click presenter into the row layout, which is how row clicks
        // reach the fragment's presenter.
        holder!!.binding.setVariable(BR.c, item)
        holder!!.binding.setVariable(BR.d, this.getItemPresenter())
    }

    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        val data = list[position] as Triple<String, String, String>?
        if (holder!!.binding is ItemLanguageBinding) {
            val viewBinding: ItemLanguageBinding = holder.binding as ItemLanguageBinding
            viewBinding.d.text = data?.first

            val currentLanguage = getCurrentLanguage()
            // The stored setting reads as ("", "") when nothing explicit is saved. In that case
            // only the follow-system entry, whose codes are also empty, gets checked.
            viewBinding.b.isChecked = TextUtils.equals(data?.second, currentLanguage.first)
                    && TextUtils.equals(data?.third, currentLanguage.second)
        }
        return true
    }

}
