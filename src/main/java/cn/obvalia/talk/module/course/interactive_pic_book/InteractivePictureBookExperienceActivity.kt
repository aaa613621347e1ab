/*
 * Shows an interactive picture book experience screen built from intent extras and offers a
 * reservation button. start packs a kid id, a JSON array string of items and three text fields
 * into the intent. initData reads them back under the same keys and reports whether it found both
 * a non-zero kid id and a parsed array. initViews then picks one of two progress containers by
 * item count and binds the items and texts to it.
 */
package cn.obvalia.talk.module.course.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.view.View

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.cydevex.ui.ViewUtil
import cn.obvalia.talk.AppResource
import cn.obvalia.talk.module.course.interactive_pic_book.widget.InteractivePictureBookProgressItemContainer

import org.json.JSONArray

class InteractivePictureBookExperienceActivity: BaseActivity() {
    private var kidId = 0L
    private var items: JSONArray? = null
    private lateinit var fourDayContainer: InteractivePictureBookProgressItemContainer
    private lateinit var sixDayContainer: InteractivePictureBookProgressItemContainer
    private var courseExplain = ""
    private var courseTitle = ""
    private var courseContent = ""

    private val layoutResId: Int = AppResource.layout.activity_interactive_picture_book_experience

    companion object Starter {

        /**
         * The extra keys here must match the ones read in initData; scheduleContent travels under
         * content and becomes courseContent.
         */
        fun start(context: Context, kidId: Long, items: String, courseExplain: String?, courseTitle: String?, scheduleContent: String?) {
            val starter = Intent(context, InteractivePictureBookExperienceActivity::class.java)
            starter.putExtra("kid", kidId)
            starter.putExtra("item", items)
            starter.putExtra("explain", courseExplain)
            starter.putExtra("title", courseTitle)
            starter.putExtra("content", scheduleContent)
            context.startActivity(starter)
        }
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun showBlackStatusBar(): Boolean {
        return false
    }

    override fun hideStatusBar(): Boolean {
        return true
    }

    fun getKidId(): Long {
        return kidId
    }

    override fun initData(): Boolean {
        kidId = intent.getLongExtra("kid", 0)
        // These three fields are non-null Strings, so a null explain, title or content extra is
        // stored as an empty string.
        courseExplain = intent.getStringExtra("explain") ?: ""
        courseTitle = intent.getStringExtra("title") ?: ""
        courseContent = intent.getStringExtra("content") ?: ""
        // A malformed item string makes this throw; the catch leaves items null, so the return
        // below reports false.
        try {
            items = JSONArray(intent.getStringExtra("item"))
        } catch (e: Throwable) {

        }
        // For example, kid 42 with a parsed array gives true, while kid 0 or an unparsed array
        // gives false.
        return 0L != kidId && null != items
    }

    override fun initViews() {
        fourDayContainer = findViewById(AppResource.id.experience_four_container)
        sixDayContainer = findViewById(AppResource.id.experience_six_container)
        // items is dereferenced with !!, so this assumes initData parsed the array; 3 items use
        // the four-day container, while 5 or more use the six-day one.
        if (items!!.length() <= 4) {
            ViewUtil.setVisible(true, fourDayContainer)
            fourDayContainer.bindItems(
                items,
                courseExplain,
                courseTitle,
                courseContent
            )
        } else {
            ViewUtil.setVisible(true, sixDayContainer)
            sixDayContainer.bindItems(
                items,
                courseExplain,
                courseTitle,
                courseContent
            )
        }
    }

    override fun registerListeners() {
        findViewById<View>(AppResource.id.img_back).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.onClick(v)
                finish()
            }
        })

        findViewById<View>(AppResource.id.btn_reserve).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.onClick(v)
                // 预约
                InteractivePictureBookScheduleListActivity.start(this@InteractivePictureBookExperienceActivity, kidId, 0L)
            }
        })
    }
}
