/*
 * Builds the empty-state views of the order list through four factories, each inflating its own
 * layout and attaching the caller's click listener to one purchase button. The plain variant picks
 * its texts by VIP status and hides the button for non-VIP users when
 * InterStudentHelper.isInterStudent() is true. The banner variant also configures a paging
 * carousel. The two Singapore variants only inflate and wire the button. The returned view has no
 * parent, so the caller must add it to the hierarchy.
 */
package cn.obvalia.junior.afterclass.order.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R

import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.talk.baseui.model.banner.Banner
import com.obvalia.baselogic.banner.GalleryTransformer
import com.obvalia.baselogic.banner.ShadowedBannerView
import com.obvalia.baselogic.base.UIStyleController

object JuniorOrderEmptyView {

    fun getEmptyView(context: Context,
                     isVip: Boolean,
                     listener: View.OnClickListener): View {
        // Inflated without a parent, so layout attributes on the layout's root element are ignored
        // until the caller attaches the view.
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.view_junior_order_empty, null, false)
        emptyView.findViewById<TextView>(R.id.tvAlert).setText(if(isVip) R.string.order_empty_vip_alert else R.string.order_empty_alert)

        val tvBuy = emptyView.findViewById<TextView>(R.id.tvBuy)
        tvBuy.setText(if (isVip) R.string.order_empty_vip_button else R.string.order_empty_buy_button)
        // VIP users see the button in every case; for others it is hidden (GONE) when
        // isInterStudent() is true, so non-VIP plus inter student gives a hidden button.
        tvBuy.isVisible = isVip || !InterStudentHelper.isInterStudent()
        // The sinology style replaces only the background; text, visibility and listener are set
        // the same way.
        if (UIStyleController.isSinologyStyle()) {
            tvBuy.background = ResourcesUtils.getDrawable(context, R.drawable.bg_sinology_button)
        }

        tvBuy.setOnClickListener(listener)

        return emptyView
    }

    fun getBannerEmptyView(
        context: Context,
        banners: ArrayList<Banner>,
        listener: View.OnClickListener
    ): View {
        val emptyView =
            LayoutInflater.from(context).inflate(R.layout.view_junior_order_banner_empty, null, false)

        val bannerView = emptyView.findViewById<ShadowedBannerView>(R.id.vpBanners)
        // One value feeds both side margins, keeping the gap equal on the left and right.
        val sideMargin = ResourcesUtils.getDimension(context, R.dimen.banner_side_margin).toInt()
        bannerView.prepare()
        bannerView.setOption(
            ShadowedBannerView.BannerOption(
                ResourcesUtils.getDimension(context, R.dimen.banner_width).toInt(),
                ResourcesUtils.getDimension(context, R.dimen.banner_height).toInt()
            ).setPageMargin(ResourcesUtils.getDimension(context, R.dimen.banner_page_margin).toInt())
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.banner_corner_radius).toInt())
                .setLeftMargin(sideMargin)
                .setRightMargin(sideMargin)
                .setShadowOffset(ResourcesUtils.getDimension(context, R.dimen.banner_shadow_offset).toInt())
                .setPageTransformer(GalleryTransformer())
        )
        bannerView.setPageCount(10000)
        bannerView.setPageScrollSetCurrent(false)
        bannerView.setBanners(banners)

        val tvBuy = emptyView.findViewById<View>(R.id.tvBannerBuy)
        // Unlike getEmptyView, there is no VIP check: the button is hidden for inter students
        // whatever their status.
        tvBuy.isVisible = !InterStudentHelper.isInterStudent()
        tvBuy.setOnClickListener(listener)
        return emptyView
    }

    fun getSingaporeEmptyView(
        context: Context,
        listener: View.OnClickListener
    ): View {
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.view_junior_order_singapore_empty, null, false)

        // No visibility rule here; the button keeps whatever visibility the layout defines.
        emptyView.findViewById<View>(R.id.tvBuyCourse).setOnClickListener(listener)

        return emptyView
    }

    fun getSingaporeVipEmptyView(
        context: Context,
        listener: View.OnClickListener
    ): View {
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.view_junior_order_singapore_vip_empty, null, false)

        emptyView.findViewById<View>(R.id.tvBuyVip).setOnClickListener(listener)

        return emptyView
    }
}
