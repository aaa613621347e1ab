package com.obvalia.baselogic.banner

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

/**
 * Gallery look for a banner pager: the page in the middle at full size, its neighbours scaled down
 * toward [minScale] as they move off centre.
 */
class GalleryTransformer(private val minScale: Float = 0.9f) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val scale = max(minScale, 1f - abs(position) * (1f - minScale))
        page.scaleX = scale
        page.scaleY = scale
    }
}
