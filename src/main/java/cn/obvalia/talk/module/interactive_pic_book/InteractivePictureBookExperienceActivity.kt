/*
 * Shows a kid's picture-book experience progress. The launcher packs a kid id, a JSON item string
 * and three optional texts into intent extras. initData reads them back and reports failure when
 * the kid is 0 or the items don't parse. initViews assumes that check passed: it hands everything
 * to one of two progress containers, chosen by item count. The reserve button opens the schedule
 * list for the same kid.
 */
package cn.obvalia.talk.module.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.view.View
import base.common.view.ViewHelper
import base.talk.res.R
import cn.obvalia.talk.module.interactive_pic_book.widget.InteractivePictureBookProgressItemContainer
import org.json.JSONArray

class InteractivePictureBookExperienceActivity : BaseActivity() {
    /**
     * A value of 0 means the extra was missing, and initData treats it as a failed setup.
     */
    private var kid = 0L

    private var items: JSONArray? = null
    private lateinit var fourDayContainer: InteractivePictureBookProgressItemContainer
    private lateinit var sixDayContainer: InteractivePictureBookProgressItemContainer

    private var explain = ""
    private var title = ""
    private var content = ""

    override val layoutResId: Int
        get() = R.layout.activity_interactive_picture_book_experience

    fun getKid(): Long {
        return kid
    }

    override fun initData(): Boolean {
        kid = intent.getLongExtra("kid", 0)
        explain = intent.getStringExtra("explain") ?: ""
        title = intent.getStringExtra("title") ?: ""
        content = intent.getStringExtra("content") ?: ""
        try {
            // A missing or malformed "item" extra throws here; the catch below swallows it and
            // leaves items null.
            items = JSONArray(intent.getStringExtra("item"))
        } catch (ignored: Throwable) {
            // an invalid item list leaves items null
        }

        // Both conditions must hold to continue; for example, a valid item array with kid 0 still
        // returns false.
        return if (0L == kid || items == null) {
            false
        } else {
            true
        }
    }

    override fun initViews() {
        fourDayContainer = findViewById(R.id.experience_four_container)
        sixDayContainer = findViewById(R.id.experience_six_container)

        // Four or fewer items use the four-day container and five or more use the six-day one, so
        // 5 items go to the six-day container. The !! depends on initData having returned true.
        if (items!!.length() <= 4) {
            ViewHelper.setVisible(true, fourDayContainer)
            fourDayContainer.showExperience(
                items,
                explain,
                title,
                content
            )
        } else {
            ViewHelper.setVisible(true, sixDayContainer)
            sixDayContainer.showExperience(
                items,
                explain,
                title,
                content
            )
        }
    }

    override fun registerListeners() {
        findViewById<View>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.btn_reserve).setOnClickListener {
            InteractivePictureBookScheduleListActivity.start(this, getKid(), 0L)
        }
    }

    override fun hideStatusBar(): Boolean {
        return true
    }

    override fun showBlackStatusBar(): Boolean {
        return false
    }

    companion object ExperienceLauncher {
        /**
         * The explain, title and content extras may be null, and initData turns a missing one into
         * "". The items string goes under the key "item", which is the key initData reads.
         */
        fun start(
            context: Context,
            kid: Long,
            items: String,
            explain: String?,
            title: String?,
            content: String?
        ) {
            val intent = Intent(context, InteractivePictureBookExperienceActivity::class.java)
            intent.putExtra("kid", kid)
            intent.putExtra("item", items)
            intent.putExtra("explain", explain)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }
}
