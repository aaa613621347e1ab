/*
 * Builds a header view holding a carousel banner that is sized from the raw screen width and
 * filled with advertising posters. The constructor inflates the layout, configures and applies the
 * banner options, and then requests posters straight away, so creating the holder starts the
 * fetch. Each poster becomes a Banner pairing its image URL with its route. An empty result or a
 * failure hides the banner.
 */
package cn.obvalia.moments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.cydevex.ResourcesUtils
import cn.obvalia.moments.R

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.utils.manage.PadManager
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.model.banner.Banner
import com.obvalia.talk.baseui.widgets.ShadowedBannerView

import me.jessyan.autosize.utils.ScreenUtils

class GrowUpMomentsHeaderHolder(var mContext: Context, parent: ViewGroup) {
    var layoutView: View? = null
    private var shadowedBannerView: ShadowedBannerView? = null

    init {
        val inflater = LayoutInflater.from(mContext)
        layoutView = inflater.inflate(R.layout.z, null)
        layoutView?.tag = this
        var screenWidth1 = ScreenUtils.getRawScreenSize(mContext)[0]
        val screenHeight1 = ScreenUtils.getRawScreenSize(mContext)[1]
        // On a pad in landscape the banner only takes part of the screen width
        if (PadManager.instance.getUsePad() && screenWidth1 > screenHeight1) {
            // For example, a landscape pad 2560 pixels wide gives a banner width of 977, since
            // 2560 × 0.382 = 977.92 and toInt truncates.
            screenWidth1 = (screenWidth1 * 0.382).toInt()
        }

        shadowedBannerView = layoutView?.findViewById(R.id.c)

        // The left and right paddings come from the same dimension, and the width passed in is the
        // possibly reduced one computed above.
        shadowedBannerView?.setOption(ShadowedBannerView.BannerOption(335, 110)
                .setPageMargin2(ResourcesUtils.getDimension(mContext, R.dimen.x).toInt()).setCornerRadius(ResourcesUtils.getDimension(mContext, R.dimen.b).toInt())
                .setLeftPadding(ResourcesUtils.getDimension(mContext, R.dimen.j).toInt()).setRightPadding(ResourcesUtils.getDimension(mContext, R.dimen.j).toInt())
                .setBorderWidth(ResourcesUtils.getDimension(mContext, R.dimen.a).toInt()).setScreenWidth(screenWidth1)
        )
        // applyOption runs after setOption, so the configured option is in place before
        // getJuniorBanner loads any banners.
        shadowedBannerView?.applyOption()
        getJuniorBanner()
    }

    fun getJuniorBanner() {
        // Each call looks up the service by route and asks for posters for the single id 9. The
        // first lambda handles the returned list, and the second handles a failure.
        val adService = ARouter.getInstance().build("/advertise/service/getposter").navigation() as AdvertiseService
        adService.getAdvertisePosters(arrayListOf(9), { poiID, posterList ->
            if (posterList.size == 0) {
                shadowedBannerView?.visibility = View.GONE
            } else {
                val banners = ArrayList<Banner>()
                // Posters keep their order, and each one's image URL stays paired with its own
                // route before the list is passed to setBanners.
                for (i in posterList.indices) {
                    val imageUrl = (posterList[i] as Poster).imageUrl
                    val route = (posterList[i] as Poster).route
                    banners.add(Banner(imageUrl, route))
                }
                shadowedBannerView?.visibility = View.VISIBLE
                shadowedBannerView?.setBanners(banners)
            }
        }, { _ ->
            shadowedBannerView?.visibility = View.GONE
        })
    }
}
