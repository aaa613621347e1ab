/*
 * Flies a star image to a target and updates star counts when a user gains stars, and plays
 * chained view animations for prompts and scaling. onGetNewStar is the entry point: it picks
 * either the user's own star area or another user's avatar as the target. The two private starters
 * add a fresh star image to rootView and hand it to transactionAnimationStar. That method waits
 * for the image's first layout, plays six animations one after another, then plays a movement set
 * whose end callback updates the counts. The chaining in every method works the same way: each
 * listener looks up the animation that just ended, attaches itself to the next one and starts it.
 */
package com.rendavel.classroom.old.classroomtasks

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rendavel.classroom.R
import com.rendavel.classroom.old.widgets.ClassRoomUserView
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomStarView
import com.obvalia.account.AccountImpl
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil

object ClassroomStarAnimationUtils {

    /**
     * 生成荣耀之星
     */
    private fun getGloriaStar(context: Context): ImageView {
        // Each call builds a new view, so stars from earlier awards are never reused.
        val imageView = ImageView(context)
        imageView.setImageDrawable(BitmapUtil.getDrawable(context, R.mipmap.e))
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Centring the star in a RelativeLayout parent sets the left/top that the translation
        // offsets are later measured from.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        imageView.layoutParams = layoutParams
        return imageView
    }

    /**
     * 开始荣耀之星飞到自己的星星处的动画
     * @param context 上下文环境
     * @param starContent 星星所在的区域，获取全局绝对坐标时使用
     * @param rootView 放置荣耀之星的View
     */
    private fun startGloriaStarAnimationToStarView(context: Context, starContent: ViewGroup,
                                                   rootView: ViewGroup?, userView: ClassRoomUserView, baStars: ClassroomStarView, starCount: Int) {
        // Throws NullPointerException if ClassroomStarView has no next star position.
        val nextStarPoint = baStars.nextStarPoint!!
        // Adds starContent's left/top to the star's offset, turning it into a position in
        // starContent's parent.
        val point = Point(starContent.left + nextStarPoint.x,
                starContent.top + nextStarPoint.y)
        val gloriaStar = getGloriaStar(context)
        // If rootView is null the star is never attached or laid out, so the layout callback never
        // runs and the counts below are not updated.
        rootView?.addView(gloriaStar)
        transactionAnimationStar(context, point, gloriaStar, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The finished star is hidden rather than removed, so it stays a child of
                // rootView.
                gloriaStar.visibility = View.GONE
                // The counts are updated only after the flight ends, so the new star appears when
                // the flying one arrives.
                baStars.setStars(starCount)
                baStars.playStarAnimation()
                userView.setStarCount(starCount)
            }
        })
    }

    /**
     * 开始荣耀之星飞到用户头像处的动画
     * @param context 上下文环境
     * @param view 用户的头像
     * @param rootView 放置荣耀之星的View
     * @param starCount 当前获得的星星总数
     * @param point 动画结束时荣耀之星所在的坐标
     */
    private fun startGloriaStarAnimationToUserView(context: Context, view: ClassRoomUserView, rootView: ViewGroup?, starCount: Int, point: Point) {
        val gloriaStar = getGloriaStar(context)
        rootView?.addView(gloriaStar)
        transactionAnimationStar(context, point, gloriaStar, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                gloriaStar.visibility = View.GONE
                // Sets the new total before animateStarCount runs.
                view.starCount = starCount
                view.animateStarCount()
            }
        })
    }

    /**
     * 等荣耀之星完成布局后，先播放闪烁动画，再将其移动到 point 处
     */
    private fun transactionAnimationStar(context: Context, point: Point, gloriaStar: ImageView, listener: Animation.AnimationListener?) {
        // Width and position are unknown until layout, and the translation offsets below need
        // them.
        gloriaStar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Callbacks that arrive before the star has a width are ignored, and the listener
                // stays registered until one arrives with a width.
                if (gloriaStar.width != 0) {
                    // Removing the listener stops the sequence from restarting on later layouts.
                    // The non-deprecated removal method exists only from API 16.
                    if (AndroidPlatformUtil.isSdkAtLeast(16)) {
                        gloriaStar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        @Suppress("deprecation")
                        gloriaStar.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                    // The six animations play strictly in list order, one after another, through
                    // starBlinkAnimationListener.
                    val starAnimations = ArrayList<Animation?>()
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.a))
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.c))
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.d))
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.e))
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.f))
                    starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.g))
                    // Passing false lets each child keep its own interpolator. Both children run
                    // together.
                    val starAnimationSet = AnimationSet(false)
                    val starTransitionAnimation = AnimationUtils.loadAnimation(context, R.anim.h)
                    // Moves the star so that its centre lands on point. Example: point (300, 500),
                    // a 40×40 star at left 100 and top 200 gives dx = 300 − 20 − 100 = 180 and dy
                    // = 500 − 20 − 200 = 280.
                    val starScaleAnimation = TranslateAnimation(0f,
                            (point.x - gloriaStar.width / 2 - gloriaStar.left).toFloat(), 0f,
                            (point.y - gloriaStar.height / 2 - gloriaStar.top).toFloat())
                    // 800 ms.
                    starScaleAnimation.duration = 800
                    starAnimationSet.addAnimation(starTransitionAnimation)
                    starAnimationSet.addAnimation(starScaleAnimation)
                    // Forwards the set's events to the caller's listener, so the caller's
                    // onAnimationEnd runs only after the move.
                    starAnimationSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                            listener?.onAnimationStart(animation)
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                            listener?.onAnimationRepeat(animation)
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            listener?.onAnimationEnd(animation)
                        }
                    })
                    val starBlinkAnimationListener = object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {

                        }

                        override fun onAnimationRepeat(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // Finds the position of the animation that just ended. After the last
                            // one the index equals the list size, which moves playback on to the
                            // set.
                            val index = starAnimations.indexOf(animation) + 1
                            if (index < starAnimations.size) {
                                starAnimations[index]!!.setAnimationListener(this)
                                gloriaStar.startAnimation(starAnimations[index])
                            } else {
                                gloriaStar.startAnimation(starAnimationSet)
                            }
                        }
                    }
                    // Only the first animation gets the listener up front. Each later one receives
                    // it just before it starts.
                    starAnimations[0]!!.setAnimationListener(starBlinkAnimationListener)
                    gloriaStar.startAnimation(starAnimations[0])
                }
            }
        })
    }

    /**
     * 当获得新的星星时，调用该函数
     *
     * @param context       使用的上下文环境
     * @param userView      获得星星的用户界面
     * @param baStars       用户界面中承载星星的界面
     * @param starContent   所有获得星星所在的容器，播放星星飞到自己星星处的动画时用于计算坐标
     * @param rootView      负责播放荣耀之星动画的容器
     * @param point         荣耀之星动画结束时的坐标，仅在播放动画到其他用户头像时需要此参数
     * @param starCount     获得的星星总数
     * @param needAnimation 是否需要播放动画
     */
    fun onGetNewStar(context: Context, userView: ClassRoomUserView, baStars: ClassroomStarView,
                     starContent: ViewGroup, rootView: ViewGroup?,
                     point: Point, starCount: Int, needAnimation: Boolean) {
        // Compares the award owner with the signed-in account: your own stars fly to the star
        // area, and other users' stars fly to their avatar.
        if (userView.user.id() == AccountImpl.getImpl().userId) {
            // Only a higher total triggers an update, so equal or lower counts are ignored.
            if (starCount > userView.starCount) {
                if (needAnimation) {
                    startGloriaStarAnimationToStarView(context, starContent, rootView, userView, baStars, starCount)
                } else {
                    baStars.setStars(starCount)
                    userView.starCount = starCount
                }
            }
        } else {
            if (userView.starCount < starCount) {
                if (needAnimation) {
                    startGloriaStarAnimationToUserView(context, userView, rootView, starCount, point)
                } else {
                    userView.starCount = starCount
                }
            }
        }
    }

    /**
     * Plays three animations on the view one after another and then stops. Nothing is repeated or
     * reported back to the caller.
     */
    fun scaleAnimationStar(context: Context?, view: View) {
        val starAnimations = ArrayList<Animation?>()
        starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.i))
        starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.j))
        starAnimations.add(AnimationUtils.loadAnimation(context, R.anim.b))
        val starAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Once the last animation ends, the index reaches the list size and the chain
                // ends.
                val index = starAnimations.indexOf(animation) + 1
                if (index < starAnimations.size) {
                    starAnimations[index]!!.setAnimationListener(this)
                    view.startAnimation(starAnimations[index])
                }
            }
        }
        starAnimations[0]!!.setAnimationListener(starAnimationListener)
        view.startAnimation(starAnimations[0])
    }

    fun startPromptAnimation(context: Context?, view: View?, repeatTime: Int) {
        // A null context or view makes this a no-op.
        if (context == null || view == null) {
            return
        }
        val startAnimations = ArrayList<Animation?>()
        startAnimations.add(AnimationUtils.loadAnimation(context, R.anim.k))
        startAnimations.add(AnimationUtils.loadAnimation(context, R.anim.l))

        val startAnimationListener = object : Animation.AnimationListener {
            // Counts passes through the sequence, starting at 1. It rises each time the sequence
            // wraps back to the first animation, and playback stops when the pass numbered
            // repeatTime ends.
            var animationTime: Int = 1
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                var index = startAnimations.indexOf(animation) + 1
                // Wraps back to the first animation while passes remain. Example: with repeatTime
                // 2, the first pass ends with animationTime 1 < 2, so it becomes 2 and playback
                // restarts. The second pass then ends with no wrap. A repeatTime of 1 or less
                // still plays one full pass.
                if (index >= startAnimations.size && animationTime < repeatTime) {
                    animationTime++
                    index = 0
                }
                // Past the last animation with no passes left, the chain stops.
                if (index >= startAnimations.size) {
                    return
                }
                startAnimations[index]!!.setAnimationListener(this)
                view.startAnimation(startAnimations[index])
            }
        }
        startAnimations[0]!!.setAnimationListener(startAnimationListener)
        view.startAnimation(startAnimations[0])
    }
}
