/*
 * A card view that shows one homework lesson with a white, shadowed, rounded container and a
 * button to enter it. Construction inflates the card layout into the view and reads padding,
 * shadow width and shadow offsets from XML attributes. onFinishInflate then looks up the child
 * views and turns those values into the container's margins, padding and shadow, so the attributes
 * must be read first. bindHomework fills in the lesson name, time, unfinished count and enter
 * action, and depends on the child views found in onFinishInflate.
 */
package cn.obvalia.talk.module.homework.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.ViewUtil
import cn.cydevex.route.core.Router
import cn.cydevex.util.TimeUtil
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.module.homework.HomeworkActivity
import cn.obvalia.talk.module.homework.HomeworkInfo
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity

/**
 * 功能：用户作业界面
 */
class HomeworkCardView : FrameLayout {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs)
    }

    /**
     * Outer spacing from the card edge to the shadow; it defaults to space_15 only when attributes
     * are present, otherwise it stays 0.
     */
    private var padding = 0

    /**
     * Shadow blur width in pixels; it is used both as the shadow radius and as the container's
     * inner padding.
     */
    private var shadowWidth = 0

    private var offsetX = 0

    private var offsetY = 0

    /**
     * 初始化变量
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        // The layout is inflated with this view as its root, so the card's children become
        // children of this FrameLayout.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_homework_card, this)

        if (null != attrs) {
            val typeArray = context?.obtainStyledAttributes(attrs, AppResources.StyleableRes.RendaVelCardView)

            typeArray?.let {
                padding = it.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_padding, ViewUtil.getDimension(context, AppResources.DimenRes.space_15).toInt())
                offsetX = it.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_x, 0)
                offsetY = it.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_y, 0)
                shadowWidth = it.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_shadow_width, 0)

                // The typed array is recycled once all four dimensions have been copied into
                // fields.
                it.recycle()
            }
        }
    }

    private lateinit var rlCardContainer: RelativeLayout

    private lateinit var textMyHomeworkCount: TextView

    private lateinit var textLessonName: TextView

    private lateinit var textLessonTime: TextView

    private lateinit var llEnter: LinearLayout

    private lateinit var textEnter: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()

        rlCardContainer = findViewById(AppResources.IdRes.rl_card_container) as RelativeLayout
        textMyHomeworkCount = findViewById(AppResources.IdRes.text_my_homework_count) as TextView
        textLessonName = findViewById(AppResources.IdRes.text_lesson_name) as TextView
        textLessonTime = findViewById(AppResources.IdRes.text_lesson_time) as TextView
        llEnter = findViewById(AppResources.IdRes.ll_enter) as LinearLayout
        textEnter = findViewById(AppResources.IdRes.text_enter) as TextView

        // The shadow is drawn inside the container, so the margin is shortened by the shadow
        // width, e.g. padding 15 and shadowWidth 5 give a 10px margin and a 5px shadow band.
        val margin = padding - shadowWidth
        (rlCardContainer.layoutParams as FrameLayout.LayoutParams?)?.let {
            it.topMargin = margin
            it.bottomMargin = margin
            it.leftMargin = margin
            it.rightMargin = margin
        }

        // The left and top padding are reduced by the offsets so the content follows the shifted
        // shape, e.g. shadowWidth 6 and offsetX 2 give left padding 4 and right padding 6.
        rlCardContainer.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth, shadowWidth)

        // A ShadowDrawable is built for the container from the same offsets and shadow width used
        // for its padding, with a white shape, a black_10 shadow and space_10 corners.
        ShadowDrawable.Builder(rlCardContainer)
                .setShapeColor(ViewUtil.getColor(context, AppResources.ColorRes.white))
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .setShadowColor(ViewUtil.getColor(context, AppResources.ColorRes.black_10))
                .setShadowRadius(shadowWidth)
                .setShapeRadius(ViewUtil.getDimension(context, AppResources.DimenRes.space_10).toInt())
                .build()
    }

    /**
     * 渲染作业内容
     * @param homework  需要渲染的作业内容
     */
    fun bindHomework(homework: HomeworkInfo, count: Int) {
        // The unfinished-count label only appears when there is more than one homework, and
        // tapping it opens the homework list.
        if (count > 1) {
            textMyHomeworkCount.visibility = View.VISIBLE
            textMyHomeworkCount.text = context.getString(AppResources.StringRes.homework_card_unfinished_count, count)
            textMyHomeworkCount.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    HomeworkActivity.start(context)
                }

            })
        } else {
            // For a count of 0 or 1 the label is hidden and its listener is cleared, so a rebound
            // card keeps no earlier click action.
            textMyHomeworkCount.visibility = View.GONE
            textMyHomeworkCount.setOnClickListener(null)
        }

        textLessonName.text = homework.getLessonName()
        // The lesson time is multiplied by 1000 before formatting, e.g. 1500 becomes 1500000.
        textLessonTime.text = TimeUtil.formatTime(homework.getLessonTime() * 1000)

        // A finished homework can only be opened through its route URL, while an unfinished one
        // can also fall back to its picture book.
        if (homework.isFinished()) {
            textEnter.setText(AppResources.StringRes.my_homework_done)
            llEnter.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    // The route is opened only when the URL is non-empty and the view's context is
                    // an Activity; otherwise the tap does nothing.
                    if (!TextUtils.isEmpty(homework.getRouteUrl()) && context is Activity) {
                        Router.getInstance().openUrl(context as Activity, homework.getRouteUrl())
                    }
                }
            })
        } else {
            textEnter.setText(AppResources.StringRes.order_go_do_homework)
            llEnter.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    if (!TextUtils.isEmpty(homework.getRouteUrl()) && context is Activity) {
                        Router.getInstance().openUrl(context as Activity, homework.getRouteUrl())
                    } else if (null != homework.getPictureBook()) {
                        val book = homework.getPictureBook()
                        if (book.getBookId() > 0) {
                            PictureBookPagesActivity.open(context, book.getBookId(), book.getOpenMode())
                        }
                    }
                }
            })
        }
    }
}
