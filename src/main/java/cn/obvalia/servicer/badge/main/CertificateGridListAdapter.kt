package cn.obvalia.servicer.badge.main

import android.content.Context
import cn.obvalia.servicer.badge.model.BadgeInfo

/**
 * A grid of certificates: as the badge grid, but a certificate always shows its own picture.
 */
class CertificateGridListAdapter(
    context: Context?,
    badges: List<BadgeInfo>,
    columns: Int,
    spacing: Int
) : BadgeGridListAdapter(context, badges, columns, spacing) {

    override fun pictureOf(badge: BadgeInfo): String? = badge.avatar
}
