/*
 * Displays badge and certification pictures as square rounded images sized so that three fit
 * across totalWidth. The base adapter binds each row through setVariable, which hands the item and
 * presenter to the layout, and through onItemDecorator, which forwards to onBindItemViewHolder.
 * That method sizes view b, sets its margins from its position, then loads the picture URL taken
 * from the item's type.
 */
package com.rendavel.profile.achievement

import android.content.Context
import android.view.ViewGroup

import androidx.databinding.ObservableArrayList

import cn.cydevex.ResourcesUtils

import com.rendavel.profile.BR
import com.rendavel.profile.R
import com.rendavel.profile.databinding.ViewItemTeacherCertificationBinding
import com.rendavel.profile.model.TeacherCertification
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class TeacherAchieveMentAdapter(
    context: Context,
    list: ObservableArrayList<Any>,
    val totalWidth: Float
) : MultiTypeAdapter<Any>(context, list) {

    init {
        // Only view type 0 is registered, so every item uses this single layout.
        addViewTypeToLayoutMap(0, R.layout.C)
    }

    private fun onBindItemViewHolder(holder: BindingViewHolder<*>, position: Int) {
        val padding: Int = ResourcesUtils.getDimension(context, R.dimen.b).toInt()
        // three pictures per row, separated by two paddings
        val pictureWidth: Int = ((totalWidth - padding * 2) / 3).toInt()
        val viewBinding = holder.binding as ViewItemTeacherCertificationBinding
        var params: ViewGroup.MarginLayoutParams? =
            viewBinding.b.layoutParams as ViewGroup.MarginLayoutParams?
        if (params == null) {
            params = ViewGroup.MarginLayoutParams(pictureWidth, pictureWidth)
            viewBinding.b.layoutParams = params
        } else {
            params.width = pictureWidth
            params.height = pictureWidth
        }
        // The first item sits flush, and each later item gets a left gap of one padding.
        if (position == 0) {
            params.leftMargin = 0
            params.rightMargin = 0
        } else {
            params.leftMargin = padding
            params.rightMargin = 0
        }


        // Items that are neither Badge nor TeacherCertification keep a null URL, which is still
        // passed to the loader.
        var imageUrl: String? = null
        if (getItem(position) is Badge) {
            val badge: Badge = getItem(position) as Badge
            imageUrl = badge.iconUrl
        } else if (getItem(position) is TeacherCertification) {
            val certification: TeacherCertification =
                getItem(position) as TeacherCertification
            imageUrl = certification.pictureUrl
        }
        // Reassigning the params applies the changed size and margins to the view.
        viewBinding.b.layoutParams = params
        ImageLoadUtil.getInstance().displayRoundedBitmap(imageUrl, viewBinding.b, padding)
    }

    override fun setVariable(holder: BindingViewHolder<*>, item: Any?) {
        holder.binding.setVariable(BR.a, item)
        holder.binding.setVariable(BR.b, getItemPresenter())
    }

    override fun onItemDecorator(holder: BindingViewHolder<*>, position: Int, viewType: Int): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }
}
