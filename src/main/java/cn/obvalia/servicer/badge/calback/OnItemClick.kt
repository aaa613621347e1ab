package cn.obvalia.servicer.badge.calback

import cn.obvalia.servicer.badge.model.BadgeInfo

/**
 * Hears a tap on one badge of a badge grid.
 */
interface OnItemClick {
    fun onItemClick(badgeInfo: BadgeInfo?)
}
