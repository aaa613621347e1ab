/*
 * Shows a homepage top card in one of two layouts, chosen by TopCardData.cardType. Type 2 shows a
 * centered title pair with a pulsing action icon, and its AnimatorSet is rebuilt on each call.
 * Other types show the tip container with a title, a subtitle and a button, each hidden when its
 * text is empty. The child views are looked up in onFinishInflate, so setTopCardData and
 * updateAnimation only affect them after that. The action button's click is routed by card type to
 * the shared openRoute helper, a video player route or a plain URL.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.homepage.junior.model.TopCardData
import common.util.ResourceUtils
import common.app.talk.ColorRes
import common.app.talk.DimenRes
import common.app.talk.DrawableRes
import common.app.talk.IdRes
import common.app.talk.LayoutRes
import common.app.talk.utils.stat.EventTracker
import ext.router.kit.core.link.UrlOpener

class HomepageTopCard @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These child views are found in onFinishInflate. Until then, or if the view is built in code
     * instead of XML, they stay null and every safe call on them does nothing.
     */
    private var tipContainer: ViewGroup? = null
    private var centerContainer: ViewGroup? = null
    private var centerTitle: TextView? = null
    private var title: TextView? = null
    private var subTitle: TextView? = null
    private var centerSubTitle: TextView? = null
    private var actionButton: TextView? = null
    private var actionIcon: ImageView? = null
    /**
     * Holds the pulse animation for type 2 cards. It is null until the first type 2 card, and
     * after later cards it is kept but cancelled.
     */
    private var animatorSet: AnimatorSet? = null
    init {
        initView()
    }
    private fun initView() {
        LayoutInflater.from(context).inflate(LayoutRes.homepage_view_top_card, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        tipContainer = findViewById(IdRes.rlTopCardTipContainer)
        centerContainer = findViewById(IdRes.rlTopCardCenterContainer)
        title = findViewById(IdRes.tvTitle)
        centerTitle = findViewById(IdRes.tvCenterTitle)
        subTitle = findViewById(IdRes.tvSubTitle)
        centerSubTitle = findViewById(IdRes.tvCenterSubTitle)
        actionButton = findViewById(IdRes.tvAction)
        actionIcon = findViewById(IdRes.ivAction)
    }

    fun updateAnimation(run: Boolean) {
        // The animation runs only while the icon is VISIBLE. So after a non-type-2 card hides the
        // icon, updateAnimation(true) cancels the old set instead of restarting it.
        if (actionIcon?.visibility == View.VISIBLE && run) {
            animatorSet?.start()
        } else {
            animatorSet?.cancel()
        }
    }

    private fun openRoute(url: String?) {
        EventTracker.onEvent(context, "Home_Kid_Page", "任务中心按钮点击")
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        UrlOpener.openUrl(context as Activity, url)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun setTopCardData(topCardData: TopCardData) {
        // Stops any infinite animation left from an earlier card before the set is replaced or the
        // icon is hidden.
        animatorSet?.cancel()
        if (topCardData.cardType == 2) {
            centerContainer?.visibility = View.VISIBLE
            tipContainer?.visibility = View.GONE
            actionIcon?.visibility = View.VISIBLE
            // The center texts take the fields swapped: the centered title shows subTitle, and the
            // line under it shows title.
            centerTitle?.text = topCardData.subTitle
            centerSubTitle?.text = topCardData.title
            actionIcon?.setOnClickListener(object : OnClickListener {
                @AutoClick
                override fun onClick(v: View) {
                    ClickTracker.trackClick(v)
                    openRoute(topCardData.route)
                }
            })
            // Both axes run from 1.1 to 0.8 with infinite REVERSE repeat. With the 666 ms
            // duration, the icon shrinks from 110% to 80% in 666 ms, then grows back over the next
            // 666 ms, until the set is cancelled.
            val xAnimator = ObjectAnimator.ofFloat(actionIcon, "scaleX", 1.1f, 0.8f)
            val yAnimator = ObjectAnimator.ofFloat(actionIcon, "scaleY", 1.1f, 0.8f)
            xAnimator.repeatCount = ObjectAnimator.INFINITE
            xAnimator.repeatMode = ObjectAnimator.REVERSE
            yAnimator.repeatCount = ObjectAnimator.INFINITE
            yAnimator.repeatMode = ObjectAnimator.REVERSE
            animatorSet = AnimatorSet()
            animatorSet?.playTogether(xAnimator, yAnimator)
            animatorSet?.duration = 666
            updateAnimation(true)
        } else {
            centerContainer?.visibility = View.GONE
            tipContainer?.visibility = View.VISIBLE
            title?.text = topCardData.title
            subTitle?.text = topCardData.subTitle
            // When the subtitle or button text is empty, that view is hidden with GONE, though the
            // text is still assigned first.
            subTitle?.visibility = if (TextUtils.isEmpty(topCardData.subTitle)) View.GONE else View.VISIBLE
            actionButton?.text = topCardData.buttonText
            actionButton?.visibility = if (TextUtils.isEmpty(topCardData.buttonText)) View.GONE else View.VISIBLE
            actionIcon?.visibility = View.GONE
        }

        // The listener captures this call's topCardData, so each call replaces the previous
        // routing. Type 2 goes through openRoute, which logs an event before opening the route.
        // Type 3 logs its own event and navigates to the video play path, with the route passed as
        // video_path. Any other type opens the route without logging an event.
        actionButton?.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.trackClick(v)
                when (topCardData.cardType) {
                    2 -> {
                        openRoute(topCardData.route)
                    }
                    3 -> {
                        EventTracker.onEvent(context, "Home_Kid_Page", "热身课点击次数")
                        i.a.a.a.d.a.c().a("/talk/media/video/play").withString("video_path", topCardData.route)
                            .withString("time_process_key", "Home_Kid_Page")
                            .withString("time_process_tag", "热身课用户退出视频时长").navigation()
                    }
                    else -> {
                        UrlOpener.openUrl(context as Activity, topCardData.route)
                    }
                }
            }
        })
        // The card is made visible first so that a card hidden by an earlier call with an unknown
        // type shows again.
        visibility = View.VISIBLE
        // card types 1 and 3 restyle the tip container, type 2 keeps its look, anything else is hidden
        when (topCardData.cardType) {
            1 -> {
                tipContainer?.setBackgroundResource(DrawableRes.homepage_top_bg_corner_eafaff_12)
                // Text sizes are written to each TextView's paint directly. Type 3 below uses the
                // 18 and 12 size resources for the title and subtitle instead of 13 for both.
                title?.paint?.textSize = ResourceUtils.getDimension(context, DimenRes.text_size_13)
                subTitle?.paint?.textSize = ResourceUtils.getDimension(context, DimenRes.text_size_13)
                subTitle?.setTextColor(ResourceUtils.getColor(context, ColorRes.c_54607e))
            }
            3 -> {
                tipContainer?.setBackgroundResource(DrawableRes.homepage_top_bg_corner_f9f9f9_12)
                title?.paint?.textSize = ResourceUtils.getDimension(context, DimenRes.text_size_18)
                subTitle?.paint?.textSize = ResourceUtils.getDimension(context, DimenRes.text_size_12)
                subTitle?.setTextColor(ResourceUtils.getColor(context, ColorRes.c_8895a5))
            }
            2 -> {

            }
            else -> {
                visibility = View.GONE
            }
        }
    }
}
