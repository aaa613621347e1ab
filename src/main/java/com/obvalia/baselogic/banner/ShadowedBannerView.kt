package com.obvalia.baselogic.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.model.banner.Banner

/**
 * A row of banner pictures in a pager, the neighbours peeking in at the sides. Set the option
 * first (picture size, page margin, side margins, corner radius, shadow offset, page transformer),
 * then the banners. With a page count above the number of banners the pages repeat, so the row
 * can be swiped on without end; a tap opens the banner's route.
 */
class ShadowedBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    class BannerOption(val width: Int, val height: Int) {
        var pageMargin = 0
        var cornerRadius = 0
        var leftMargin = 0
        var rightMargin = 0
        var shadowOffset = 0
        var pageTransformer: ViewPager.PageTransformer? = null

        fun setPageMargin(margin: Int) = apply { pageMargin = margin }
        fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
        fun setLeftMargin(margin: Int) = apply { leftMargin = margin }
        fun setRightMargin(margin: Int) = apply { rightMargin = margin }
        fun setShadowOffset(offset: Int) = apply { shadowOffset = offset }
        fun setPageTransformer(transformer: ViewPager.PageTransformer) = apply { pageTransformer = transformer }
    }

    private val viewPager = ViewPager(context)
    private val banners = ArrayList<Banner>()
    private var option = BannerOption(0, 0)
    private var pageCount = 0
    private var scrollSetCurrent = true

    private val adapter = object : PagerAdapter() {
        override fun getCount(): Int = if (banners.isEmpty()) 0 else maxOf(pageCount, banners.size)

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val banner = banners[position % banners.size]
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setPadding(0, 0, 0, option.shadowOffset)
            ImageLoadUtil.getInstance().displayRoundedBitmap(banner.img, image, option.cornerRadius)
            image.setOnClickListener {
                if (!TextUtils.isEmpty(banner.route)) {
                    RouterConstants.openUrl(context as? Activity, banner.route, Param())
                }
            }
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /** Clears what an earlier use left: the banners and the pager's adapter. */
    fun prepare() {
        removeAllViews()
        banners.clear()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        viewPager.adapter = null
    }

    fun setOption(option: BannerOption) {
        this.option = option
        viewPager.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, option.height + option.shadowOffset)
        viewPager.clipToPadding = false
        viewPager.setPadding(option.leftMargin, 0, option.rightMargin, 0)
        viewPager.pageMargin = option.pageMargin
        option.pageTransformer?.let { viewPager.setPageTransformer(false, it) }
    }

    fun setPageCount(count: Int) {
        pageCount = count
    }

    /** Whether setBanners starts in the middle of the repeated pages (true) or at the first one. */
    fun setPageScrollSetCurrent(setCurrent: Boolean) {
        scrollSetCurrent = setCurrent
    }

    fun setBanners(list: List<Banner>) {
        banners.clear()
        banners.addAll(list)
        viewPager.adapter = adapter
        adapter.notifyDataSetChanged()
        if (scrollSetCurrent && banners.isNotEmpty() && adapter.count > banners.size) {
            val middle = adapter.count / 2
            viewPager.setCurrentItem(middle - middle % banners.size, false)
        }
    }
}
