/*
 * Fetches popup advertisements for a source and shows each one, and turns advertisement lists into
 * posters. getPopUpAdvertise can throttle itself with a saved timestamp, then runs a
 * QueryRoutineSession query. Each returned item of type 100 is queued as an AdvertisePopUpDlg with
 * PopupManager, and each item of type 200 is shown as a dialog by a StarCoinService found through
 * ARouter. Depending on reportScene, the item's adId is posted either when the popup is built or
 * from the dialog's callback. The optional listener tells the caller the flow is done; it fires on
 * throttling, errors, empty or unknown results and dialog callbacks.
 */
package cn.obvalia.common.advertise.operation

import android.app.Activity
import android.text.TextUtils

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.advertise.AdvertisePopUpDlg
import com.obvalia.baselogic.advertise.model.Advertise
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseservice.service.StarCoinService
import com.obvalia.utils.SPUtil
import com.obvalia.utils.TimeUtil

import org.json.JSONObject

object CommonAdvertiseOperation {

    fun getPopUpAdvertise(
        source: Int, justOnce: Boolean,
        listener: (() -> Unit)?
    ) {

        // Read once, so the throttle check and the timestamp saved after showing use the same
        // instant.
        val timeNow = System.currentTimeMillis()

        if (justOnce) {
            val historyTimeStamp =
                SPUtil.getLong(
                    "homepage_advertise_popup",
                    0L
                )
            // Throttle window in minutes, left at 10 when the online config value is absent or not
            // an integer, because the exception is swallowed. A stored stamp of 0 means nothing is
            // recorded yet, so the check is skipped. Example: window 10 and last stamp 4 minutes
            // ago, so the listener fires and no query is sent.
            var minutesInterval = 10
            try {
                minutesInterval =
                    OnlineConfig.getInstance().getString("Kids_AD_Time_Length").toInt()

            } catch (e: java.lang.Exception) {
            }
            if (historyTimeStamp > 0) {
                if (TimeUtil.minutesBetween(timeNow, historyTimeStamp) < minutesInterval) {
                    listener?.invoke()
                    return
                }
            }

        }

        // queryFinish on this session listener does nothing, so results arrive only through the
        // success and error lambdas below. Nothing is sent until start is called.
        val builder = QueryRoutineSession.Companion.Builder(CommonAdvertiseQueryListener())
        builder
            .getPopUpAdvertise(source, { advertiseList: ArrayList<AdvertiseData> ->
                if (advertiseList.isEmpty()) {
                    listener?.invoke()
                }

                for (t in advertiseList) {
                    when (t.type) {
                        100 -> {
                            // The throttle timestamp is written only when an item is actually
                            // handled, not when the query starts.
                            if (justOnce)
                                SPUtil.putLong(
                                    "homepage_advertise_popup",
                                    timeNow
                                )
                            // Advertise is filled through parse, so the item's fields are first
                            // copied under these JSON keys.
                            val jsonObject = JSONObject()
                            jsonObject.put("url", t.url)
                            jsonObject.put("route", t.route)
                            jsonObject.put("length", t.length)
                            jsonObject.put("height", t.height)
                            jsonObject.put("shareimage", t.shareImage)
                            jsonObject.put("name", t.name)

                            PopupManager.instance
                                .addPopup(500) { activity: Activity, show: OnDialogDismiss ->
                                    if (t.reportScene == 200) {
                                        reportAdClick(t.adId)
                                    }
                                    //Show advertisement
                                    val advertisePopUpDlg =
                                        AdvertisePopUpDlg(
                                            activity,
                                            Advertise().parse(jsonObject)
                                        ) {
                                            // A false callback value completes the flow and calls
                                            // onDismiss on the PopupManager handle. The scene 300
                                            // report runs for every callback value.
                                            if (!it) {
                                                listener?.invoke()
                                                show.onDismiss()
                                            }
                                            if (t.reportScene == 300) {
                                                reportAdClick(t.adId)
                                            }
                                        }

                                    advertisePopUpDlg.show()
                                }

                        }
                        200 -> {
                            val feedPopUpLink = t.contents
                            if (feedPopUpLink == null) {
                                listener?.invoke()
                                continue
                            }
                            try {
                                val postcard =
                                    ARouter.getInstance()
                                        .build("/junior_star_coin/my_starcoin/dialog/inner")
                                // ARouter's completion resolves the route and throws if none is
                                // registered, which lands in the catch. The stamp is saved only
                                // after this succeeds.
                                LogisticsCenter.completion(postcard)
                                if (justOnce)
                                    SPUtil.putLong(
                                        "homepage_advertise_popup",
                                        timeNow
                                    )
                                val starCoinService =
                                    postcard.navigation() as StarCoinService
                                if (t.reportScene == 200) {
                                    reportAdClick(t.adId)
                                }
                                starCoinService.showAdvertiseDialog(
                                    feedPopUpLink,
                                    t.length,
                                    t.height,
                                    t.route,
                                    t.shareImage,
                                    t.name
                                ) {
                                    if (t.reportScene == 300) {
                                        reportAdClick(t.adId)
                                    }
                                    listener?.invoke()
                                    false
                                }
                            } catch (e: Exception) {
                                // Any failure here, including a missing route or a failed cast to
                                // StarCoinService, skips the current PopupManager entry and
                                // completes the flow.
                                PopupManager.instance.skipCurrent()
                                listener?.invoke()
                            }
                        }
                        else -> {
                            // Types other than 100 and 200 are not shown and only complete the
                            // flow.
                            listener?.invoke()
                        }
                    }
                }
            }, { error ->
                listener?.invoke()

            })
        builder.start()
    }

    /**
     * Builds posters: type 100 uses the advertise url, type 200 the "animationurl"
     * of the first content entry; other types are skipped.
     */
    internal fun buildPosters(advertiseDataList: ArrayList<AdvertiseData>): ArrayList<Poster> {
        val posters = ArrayList<Poster>()
        for (data in advertiseDataList) {
            when (data.type) {
                100 -> {
                    posters.add(Poster(data.url, data.route, data.name, false, extra = data.extra, adId = data.adId))
                }
                200 -> {
                    val contents = data.contents
                    // Null or empty contents give no poster.
                    if (contents == null || contents.length() == 0) {
                        continue
                    }
                    // optJSONObject yields null when the first entry is not an object, and
                    // optString yields an empty string when the key is missing, so either case
                    // drops the item. Example: [{"animationurl":"a.gif"}] gives Poster("a.gif",
                    // route, name, true, ...).
                    val animationUrl = contents.optJSONObject(0)?.optString("animationurl")
                    if (animationUrl != null && !TextUtils.isEmpty(animationUrl)) {
                        posters.add(Poster(animationUrl, data.route, data.name, true, extra = data.extra, adId = data.adId))
                    }
                }
            }
        }
        return posters
    }

    /**
     * Sends adid to the callback path with no callback set, so the response is never read.
     */
    private fun reportAdClick(adId: Int) {
        HttpTaskBuilder("/kidapi/studentoperation/callback").add("adid", adId).execute()
    }
}
