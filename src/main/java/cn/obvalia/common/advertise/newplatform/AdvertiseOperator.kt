/*
 * Fetches advertisements for an ad type and either converts them into Poster lists for callers or
 * queues them as popups. getAdvertisePosters and popUpAdvertise both request data through
 * addAdvertise on a query session builder. For each ad, popUpAdvertise then checks an optional
 * global popup interval and a per-ad display interval from online config, and keeps both as
 * timestamps in AppKeyValueStore. goNext continues into whatever the caller shows next: it is
 * invoked whenever an ad is skipped or fails, or when its dialog callback passes false. It can run
 * more than once when several ads arrive.
 */
package cn.obvalia.common.advertise.newplatform

import android.text.TextUtils
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.advertise.AdvertisePopUpDlg
import com.obvalia.baselogic.advertise.model.Advertise
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.talk.baseservice.query.CoroutineQueryListener
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseservice.service.StarCoinService
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONException
import org.json.JSONObject

object AdvertiseOperator {

    /**
     * 配置定时广告时间
     */
    private const val HOMEPAGE_ADVERTISE = "homepage_advertise_popup"

    /**
     * Prefix for the per-ad timestamp keys, which are suffixed with _adId, e.g.
     * homepage_ad_popup_time_42, and read by needShowAdDlg.
     */
    private const val HOMEPAGE_ADVERTISE_AD_TIME = "homepage_ad_popup_time"

    /**
     * 返回需要基础包显示的广告
     */
    private fun getPosters(advertiseDataList: ArrayList<AdvertiseData>): ArrayList<Poster> {
        // Type 100, including converted video ads, becomes a static poster built from image with
        // the flag false. Type 200 uses the first dynamic item's animationurl with the flag true,
        // and is dropped if the array, the item or the URL is empty. Any other type adds nothing.
        val posters = ArrayList<Poster>()
        advertiseDataList.forEach { ad ->

            when (ad.showType) {
                100 -> {
                    posters.add(Poster(ad.image, ad.route, ad.name, false, text = ad.text, id = ad.adId))
                }
                200 -> {
                    if (ad.dynamic != null && ad.dynamic.length() != 0) {
                        val item = ad.dynamic.optJSONObject(0)
                        if (item != null) {
                            val animationUrl = item.optString("animationurl")
                            if (animationUrl != null && !TextUtils.isEmpty(animationUrl)) {
                                posters.add(Poster(animationUrl, ad.route, ad.name, true, text = ad.text, id = ad.adId))
                            }
                        }

                    }
                }
            }
        }

        return posters
    }

    /**
     * Returns a string, not a Boolean: "none" when home_alert_config is empty or has no entry for
     * this id, otherwise "true" or "false" for whether the per-ad interval has passed. The config
     * is comma-separated "adId-minutes"; with "12-30,15-60", adID 15 and a last show 70 minutes
     * ago, 70 > 60 gives "true".
     */
    private fun needShowAdDlg(adID: Int): String {
        var result = "none"
        val appId = OnlineConfig.getInstance().getString("home_alert_config")
        if (appId.isNullOrEmpty()) {
            return result
        }

        val key = "$adID-"
        // contains is only a pre-check: for adID 5, "15-60" contains "5-", but startsWith in the
        // loop rejects it, and "none" is returned.
        if (!appId.contains(key)) {
            return result
        }

        val temp = appId.split(",")
        for (current in temp) {
            if (current.startsWith(key)) {
                val lastAdTime = AppKeyValueStore.getLong("${HOMEPAGE_ADVERTISE_AD_TIME}_$adID")
                // The entry starts with "adId-", so index 1 always exists; nothing after the dash
                // gives an empty string.
                val limitTime = current.split("-")[1]

                //时间戳
                if (lastAdTime >= 0 && TextUtils.isDigitsOnly(limitTime)) {
                    // Minutes are converted to milliseconds before comparing, e.g. 60 becomes
                    // 3,600,000.
                    result = (System.currentTimeMillis() - lastAdTime > (limitTime.toInt() * 60000)).toString()
                } else {
                    // A negative stored time or a non-numeric minute count means the ad is shown.
                    result = "true"
                }
                return result
            }
        }

        return result
    }

    /**
     * Sends the ad id to the callback endpoint; the response is not examined.
     */
    private fun reportAdvertClick(adId: Int) {
        HttpTaskBuilder("/kidapi/studentoperation/callback")
                .addParam("adid", adId)
                .execute()
    }

    /**
     * Delivers Poster lists tagged with adtype. With a caller-supplied builder the request is only
     * added to it, so the caller runs that session. With null, a private session with an empty
     * finish listener is created and built here.
     */
    fun getAdvertisePosters(queryRoutineBuilder: QueryRoutineSession.Companion.Builder?, adtype:Int, success: (adtype: Int, posters: ArrayList<Poster>) -> Unit, error: (adType: Int, error: String) -> Unit) {
        try {
            queryRoutineBuilder?.addAdvertise(adtype, {
                val posters = getPosters(it)
                success(adtype, posters)
            }, {
                error(adtype, it)
            }) ?: QueryRoutineSession.Companion.Builder(object : CoroutineQueryListener {
                override fun queryFinish() {

                }
            }).apply {
                this.addAdvertise(adtype, {
                    val posters = getPosters(it)
                    success(adtype, posters)
                }, {
                    error(adtype, it)
                })
            }.build()

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * interval turns on the global throttle shared by every call that passes true. When goNext is
     * null, skips and failures do nothing further.
     */
    fun popUpAdvertise(adtype: Int, interval: Boolean, goNext: (() -> Unit)? = null) {
        val now = System.currentTimeMillis()
        if (interval) {
            // homepage_advertise_popup holds the last interval popup time in ms; the default 0
            // means none yet, so the first call always proceeds.
            val lastHomepagePopTime = AppKeyValueStore.getLong(HOMEPAGE_ADVERTISE, 0)
            // Minutes between interval popups come from online config; a missing or non-numeric
            // value falls back to 10.
            val adTimeLength = try {
                OnlineConfig.getInstance().getString("Kids_AD_Time_Length").toInt()
            } catch (e: Exception) {
                10
            }
            if (lastHomepagePopTime > 0 && TimeUtil.minutesBetween(now, lastHomepagePopTime) < adTimeLength) {
                //上次弹出距离当前时间未超过配置的分钟数，不弹指定弹窗
                goNext?.invoke()
                return
            }
        }

        QueryRoutineSession.Companion.Builder(object : CoroutineQueryListener {
            override fun queryFinish() {

            }
        }).apply {
            this.addAdvertise(adtype, {
                // An empty list continues the chain once, and forEach then does nothing.
                if (it.isEmpty()) {
                    goNext?.invoke()
                }

                it.forEach { adv ->
                    when (adv.showType) {
                        // 图片类
                        100 -> {
                            // The interval is stamped with now, captured before the request and
                            // before the per-ad check, so an ad later skipped as "false" still
                            // restarts the interval.
                            if (interval) {
                                AppKeyValueStore.putLong(HOMEPAGE_ADVERTISE, now)
                            }
                            val advertise = JSONObject().apply {
                                this.put("url", adv.image)
                                this.put("route", adv.route)
                                this.put("length", adv.width)
                                this.put("height", adv.height)
                                this.put("shareimage", adv.shareImage)
                                this.put("name", adv.name)
                            }
                            //是否需要展示
                            val result = this@AdvertiseOperator.needShowAdDlg(adv.adId)
                            // Only "false" skips. "none" always shows, and "true" shows and
                            // restamps the per-ad time.
                            if (TextUtils.equals(result, "false")) {
                                //不需要展示，直接下一个
                                goNext?.invoke()
                                return@forEach
                            }

                            // The popup is queued in PopupManager instead of being shown here; the
                            // lambda receives an activity and a dismiss handle and builds the
                            // dialog.
                            PopupManager.instance().push(500, { activity, dismiss ->
                                if (adv.resourceType == 200) {
                                    // resourceType 200 is reported as the popup is built, while
                                    // 300 is reported from the dialog callback instead.
                                    this@AdvertiseOperator.reportAdvertClick(adv.adId)
                                }

                                if (TextUtils.equals(result, "true")) {
                                    //是否需要切换时间
                                    AppKeyValueStore.putLong("${HOMEPAGE_ADVERTISE_AD_TIME}_${adv.adId}", System.currentTimeMillis())
                                }

                                AdvertisePopUpDlg(activity,
                                        Advertise().parse(advertise),
                                        {
                                            // When the callback passes false, goNext runs first
                                            // and then the PopupManager entry is dismissed.
                                            if (!it) {
                                                goNext?.invoke()
                                                dismiss.onDismiss()
                                            }
                                            if (adv.resourceType == 300) {
                                                this@AdvertiseOperator.reportAdvertClick(adv.adId)
                                            }
                                        }).show()
                            })
                        }
                        // 动画类
                        200 -> {
                            // A null dynamic array skips straight to goNext through the Elvis at
                            // the end of this block.
                            adv.dynamic?.run {
                                try {
                                    val interalService = ARouter.getInstance().build("/junior_star_coin/my_starcoin/dialog/inner")
                                    // completion fills the routing data of the postcard before
                                    // navigation() resolves the StarCoinService instance.
                                    LogisticsCenter.completion(interalService)
                                    if (interval) {
                                        AppKeyValueStore.putLong(HOMEPAGE_ADVERTISE, now)
                                    }
                                    // A failure to resolve or cast the service throws into the
                                    // catch below, by which point the interval time may already be
                                    // stamped.
                                    val starCoinService = interalService.navigation() as StarCoinService
                                    if (adv.resourceType == 200) {
                                        this@AdvertiseOperator.reportAdvertClick(adv.adId)
                                    }
                                    starCoinService.submitStarCoinRequest(
                                        this,
                                        adv.width,
                                        adv.height,
                                        adv.route,
                                        adv.shareImage,
                                        adv.name,
                                        {
                                            //展示兑换金币的浮层，确定后再弹展示其他通知
                                            if (adv.resourceType == 300) {
                                                this@AdvertiseOperator.reportAdvertClick(adv.adId)
                                            }

                                            goNext?.invoke()
                                            // The callback always returns false after continuing
                                            // the chain.
                                            false
                                        }
                                    )
                                } catch (e: Exception) {
                                    // On any failure the top PopupManager entry is popped and the
                                    // chain continues.
                                    PopupManager.instance().pop()
                                    goNext?.invoke()
                                }

                            } ?: goNext?.invoke()
                        }
                        else -> {
                            //对于暂不支持的类型不弹，直接下一个
                            goNext?.invoke()
                        }
                    }

                }
            }, {
                // A failed request also continues the chain, so callers are not left waiting.
                goNext?.invoke()
            })
        }.build()
    }
}
