/*
 * Shows one observable list of FollowedTeacherModel rows as empty placeholders, section titles or
 * teacher cards. Each row's type picks its view type, init maps the three type constants to
 * layouts, and onItemDecorator fills whichever binding the holder carries. The inter-student flag
 * is read once when the adapter is built and then decides on every card whether d, which gets the
 * nickname, is shown. Tapping a card looks up a ProfileService through ARouter and passes it the
 * card's profile.
 */
package com.rendavel.profile.follow.adapter

import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.R
import com.rendavel.profile.databinding.FollowItemFollowedTeacherBinding
import com.rendavel.profile.databinding.ItemFollowedTeacherEmptyBinding
import com.rendavel.profile.databinding.ItemFollowedTeacherTitleBinding
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

import me.jessyan.autosize.utils.AutoSizeUtils

class FollowedTeacherAdapter2(
    context: Context,
    list: ObservableArrayList<FollowedTeacherModel>
) : MultiTypeAdapter<FollowedTeacherModel>(context, list) {
    /**
     * Set once in init, so an adapter that already exists does not pick up a later change in
     * InterStudentHelper's answer.
     */
    private var isInterStudent: Boolean

    init {
        isInterStudent = InterStudentHelper.isInterStudent()
        addViewTypeToLayoutMap(ITEM_TYPE_EMPTY, R.layout.q)
        addViewTypeToLayoutMap(ITEM_TYPE_TITLE, R.layout.r)
        addViewTypeToLayoutMap(ITEM_TYPE_TEACHER, R.layout.m)
    }

    override fun getViewType(item: FollowedTeacherModel): Int {
        // The row's type is returned unchanged, so it should be one of the constants registered in
        // init; a title row, for example, carries type 1.
        return item.type
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        // The row is read as nullable, so every field below is reached through ?. and a null row
        // yields null texts.
        val item: FollowedTeacherModel? = list[position]
        when (val binding: ViewDataBinding = holder.binding) {
            is ItemFollowedTeacherEmptyBinding -> {
                // 空view不处理
            }
            is ItemFollowedTeacherTitleBinding -> {
                binding.b.text = item?.title
            }
            is FollowItemFollowedTeacherBinding -> {
                val model: ServicerProfile? = item?.model

                // The shadow background is rebuilt on each bind, with a 10dp shadow radius and a
                // 10dp corner radius converted to pixels.
                ShadowDrawable.Builder(binding.c)
                    .setColor(ResourcesUtils.getColor(context, R.color.k))
                    .setShadowColor(ResourcesUtils.getColor(context, R.color.c))
                    .setShadowRadius(AutoSizeUtils.dp2px(context, 10f))
                    .setCornerRadius(AutoSizeUtils.dp2px(context, 10f)).apply()

                val avatarPadding: Int = ResourcesUtils.getDimension(context, R.dimen.a).toInt()
                binding.b.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding)
                ImageLoadUtil.getInstance().displayImage(model?.avatarUrl(), binding.b)

                binding.e.text = model?.displayName()
                // INVISIBLE rather than GONE keeps the space of d, so the card layout does not
                // shift.
                binding.d.visibility = if (isInterStudent) View.INVISIBLE else View.VISIBLE
                binding.d.text = model?.getNick()
                binding.root.setOnClickListener {
                    val service: ProfileService? =
                        ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService
                    service?.openProfile(context, model)
                }
            }
        }
        return true
    }

    companion object {
        const val ITEM_TYPE_EMPTY = 0
        const val ITEM_TYPE_TITLE = 1
        const val ITEM_TYPE_TEACHER = 2
    }
}
