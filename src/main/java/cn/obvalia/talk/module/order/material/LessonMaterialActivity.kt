/*
 * Shows the textbook and workbook materials of one courseware entry. A caller launches it through
 * start, which puts the id into the intent extra that initData reads back. initViews passes that
 * id to CoursewareLoader and, on success, fills two titled sections, adding one MaterialItemView
 * per item (title and audio URL) into the matching vertical container. The title and container
 * views found in getViews must already be set when the loader callback runs, because the callback
 * writes to them directly.
 */
package cn.obvalia.talk.module.order.material

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.res.R
import app.util.ResourceUtils
import cn.obvalia.talk.module.base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.utils.toast.ToastUtil
import java.util.Locale

@Route(path = "/talk/order/material/lesson")
class LessonMaterialActivity : BaseActivity() {

    /**
     * Read from the "course_ware_id" extra; it stays 0 when the extra is absent, and that 0 is
     * then passed to the loader unchanged.
     */
    private var coursewareId = 0L
    private val layoutResId: Int = R.layout.activity_lesson_material

    private lateinit var textbookTitle: TextView
    private lateinit var textbookAudioContainer: LinearLayout
    private lateinit var workbookTitle: TextView
    private lateinit var workbookAudioContainer: LinearLayout

    private lateinit var textbookContainer: RelativeLayout
    private lateinit var workbookContainer: RelativeLayout

    companion object {
        fun start(ctx: Context, coursewareId: Long) {
            ctx.startActivity(Intent(ctx, LessonMaterialActivity::class.java).apply {
                // The extra key must match the one read in initData, or the id falls back to 0.
                this.putExtra("course_ware_id", coursewareId)
            })
        }
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun getViews() {
        textbookContainer = findViewById(R.id.rl_textbook_material_container)
        textbookTitle = findViewById(R.id.textbook_material_title)
        textbookAudioContainer = findViewById(R.id.ll_textbook_material_audio_container)
        workbookContainer = findViewById(R.id.rl_workbook_material_container)
        workbookTitle = findViewById(R.id.workbook_material_title)
        workbookAudioContainer = findViewById(R.id.ll_workbook_material_audio_container)
    }

    override fun initData(): Boolean {
        coursewareId = intent.getLongExtra("course_ware_id", 0)
        return true
    }

    override fun initViews() {
        CoursewareLoader.load(coursewareId, object : CoursewareLoader.LoadCallback {
            // A null material ends here with nothing filled in and no toast, unlike onFailure.
            override fun onSuccess(material: LessonMaterial?) {
                material?.let {
                    // Name and description are joined with " : ", so "Book 1" and "Unit 3" give
                    // "Book 1 : Unit 3".
                    textbookTitle.text = String.format(
                        Locale.getDefault(),
                        "%s : %s",
                        it.textbookName,
                        it.textbookDesc
                    )
                    // Rows are only appended, so the container gets exactly one row per textbook
                    // item, in list order; an empty list leaves the section with just its title.
                    for (item in it.textbookItems) {
                        MaterialItemView(this@LessonMaterialActivity).apply {
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // Each row is spaced from the one above by the space_10 dimension,
                            // truncated to an Int.
                            params.topMargin =
                                ResourceUtils.getDimension(this@LessonMaterialActivity, R.dimen.space_10)
                                    .toInt()

                            this.bind(
                                item.title,
                                item.audioUrl
                            )
                            textbookAudioContainer.addView(
                                this,
                                params
                            )
                        }
                    }

                    // The workbook section repeats the textbook steps with its own name,
                    // description and items, writing into the workbook views.
                    workbookTitle.text = String.format(
                        Locale.getDefault(),
                        "%s : %s",
                        it.workbookName,
                        it.workbookDesc
                    )
                    for (item in it.workbookItems) {
                        MaterialItemView(this@LessonMaterialActivity).apply {
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.topMargin =
                                ResourceUtils.getDimension(this@LessonMaterialActivity, R.dimen.space_10)
                                    .toInt()

                            this.bind(
                                item.title,
                                item.audioUrl
                            )
                            workbookAudioContainer.addView(
                                this,
                                params
                            )
                        }
                    }
                }
            }

            override fun onFailure(message: String?) {
                // The loader's message is shown as given; what a null message displays is left to
                // ToastUtil.
                ToastUtil.show(message)
            }
        })
    }

    override fun registerListeners() {

    }
}
