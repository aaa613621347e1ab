/*
 * Builds the header view for a moments list: a time-zone label, a divider line and a tappable
 * banner image that opens the create route. The constructor inflates the layout, fills the label
 * and wires the click. getTeacherBanner must then be called with the current item count. It
 * toggles the label and divider, and in parent builds it fetches one entry from the label-list
 * endpoint, whose result decides whether the banner is shown.
 */
package cn.obvalia.moments.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class AllMomentsHeaderHolder(var mContext: Context, parent: ViewGroup) {
    var layoutView: View? = null
    private var shadowedBannerView: ImageView? = null
    private var tvLocal : TextView ?= null
    var viewLine:View? = null

    init {
        val inflater = LayoutInflater.from(mContext)
        layoutView = inflater.inflate(R.layout.y, null)
        // Tagging the view with its holder lets code that only holds the view get back to this
        // holder.
        layoutView?.tag = this

        shadowedBannerView = layoutView?.findViewById(R.id.c)
        tvLocal = layoutView?.findViewById<TextView>(R.id.U0)!!
        viewLine = layoutView?.findViewById<View>(R.id.f2)!!
        // Passing false asks for the standard-time name even during daylight saving, and
        // TimeZone.LONG gives the full zone name rather than an abbreviation.
        tvLocal?.text = String.format(Locale.getDefault(), mContext.resources.getString(R.string.o0), TimeZone.getDefault().getDisplayName(false, TimeZone.LONG))
        shadowedBannerView?.setOnClickListener {
            // The navigation casts mContext to Activity, so the holder must be built with an
            // Activity context. Request code 1000 lets that activity tell results coming back from
            // this create screen apart from others.
            ARouter.getInstance().build("/moments/moments/create")
                    .withInt("ExtraKeyType", Podcast.Type.kVideo.value())
                    .withBoolean("isTop",true)
                    .navigation(mContext as Activity, 1000)
        }

    }



    fun getTeacherBanner(itemCount: Int) {
        // A count of zero hides the label and divider, and any other count shows them. This runs
        // before the build check, so it happens in every build.
        if (itemCount == 0){
            tvLocal?.visibility = View.GONE
            viewLine?.visibility = View.GONE
        }else{
            tvLocal?.visibility = View.VISIBLE
            viewLine?.visibility = View.VISIBLE
        }
        // Outside parent builds the banner is hidden and no request is sent.
        if (!BaseApp.isParentBuild()) {
            shadowedBannerView?.visibility = View.GONE
            return
        }
        // Only the first entry is requested (limit 1, offset 0), and the task is bound to the
        // lifecycle owner found for this context.
        val task = HttpTaskBuilder("/ugc/live/label/list")
                .addParam("source", 3)
                .addParam("limit", 1)
                .addParam("offset", 0)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(mContext))
                .setListener { task ->
                    try {
                        val jsonResult = task.result.data
                        val ent = jsonResult?.optJSONObject("ent")
                        val labels = ent?.optJSONObject("labels")
                        val items = labels?.optJSONArray("items")

                        // The banner shows only when the call succeeded, data.ent.labels.items
                        // exists and is non-empty, and the first item has a non-empty image and a
                        // positive top value. For example, a top value of 0 hides it even when an
                        // image is present.
                        if (task.result.success && items != null && items.length() > 0) {
                            val item = items.get(0) as JSONObject
                            if (TextUtils.isEmpty(item.optString("image")) || item.optLong("top") <= 0) {
                                shadowedBannerView?.visibility = View.GONE

                            } else {
                                shadowedBannerView?.visibility = View.VISIBLE
                                ImageLoadUtil.getInstance().displayImage(item.optString("image"), shadowedBannerView)
                            }

                        } else {
                            shadowedBannerView?.visibility = View.GONE
                        }

                    } catch (e: Exception) {
                        // Any failure while reading the response, such as a first item that is not
                        // a JSONObject, also hides the banner.
                        shadowedBannerView?.visibility = View.GONE
                    }

                }
        task.execute()
    }
}
