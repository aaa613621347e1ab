/*
 * One adapter row: type picks the layout, and title or model supply its content.
 */
package com.rendavel.profile.follow.adapter

import com.rendavel.profile.domain.ServicerProfile

data class FollowedTeacherModel(
    val type: Int,
    val title: String? = null,
    val model: ServicerProfile? = null
)
