/*
 * Shows a lesson introduction as an overlay view placed directly in the activity's decor view.
 * showDialog reuses the overlay already attached under R.id.view_appointment_lesson_intro, or
 * inflates and adds a new one, then fills a title and four optional sections. Each section's text
 * and heading hide together when its text is empty. The overlay is detached by removeSelf, which
 * is reached from the close image, from a press outside alertDialogFrame, or from dismissDialog.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import com.obvalia.talk.baseui.dialog.BaseDialog

import talk.app.res.R

class AppointmentLessonIntroDlg(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs) {

    // Swallows clicks so they do not reach the views below the dialog.
    private object ConsumeClickListener :
        View.OnClickListener {
        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)

        }

    }

    /**
     * Screen area that counts as inside the dialog; each press is tested against it to decide
     * whether the overlay stays.
     */
    private lateinit var alertDialogFrame: RelativeLayout

    private lateinit var textTitle: TextView
    private lateinit var textVocabularyTitle: TextView
    private lateinit var textVocabulary: TextView
    private lateinit var textTargetTitle: TextView
    private lateinit var textTarget: TextView
    private lateinit var textLessonIntro: TextView
    private lateinit var textLessonIntroTitle: TextView
    private lateinit var textScheduleNote: TextView
    private lateinit var textScheduleNoteTitle: TextView

    /**
     * Tests a screen point against the box built from getLocationOnScreen plus the measured size,
     * with all four edges inclusive. With left 100 and measured width 200, both x 100 and x 300
     * count as inside. A null view always yields false.
     */
    private fun isPointInView(view: View?, x: Int, y: Int): Boolean {
        if (null == view) {
            return false
        }

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return !(y < top || y > bottom || x < left || x > right)
    }

    override fun getViews() {
        alertDialogFrame = findViewById(R.id.alert_dialog_frame)

        textTitle = findViewById(R.id.text_title)
        textVocabularyTitle = findViewById(R.id.text_vocabulary_title)
        textVocabulary = findViewById(R.id.text_vocabulary)
        textTargetTitle = findViewById(R.id.text_target_title)
        textTarget = findViewById(R.id.text_target)
        textLessonIntro = findViewById(R.id.text_lesson_intro)
        textLessonIntroTitle = findViewById(R.id.text_lesson_intro_title)
        textScheduleNote = findViewById(R.id.text_schedule_note)
        textScheduleNoteTitle = findViewById(R.id.text_schedule_note_title)

        findViewById<ImageView>(R.id.img_close).run {
            setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)

                    removeSelf()
                }

            })
        }
    }

    override fun getDialogContainer(): View? {
        return null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Registering a listener makes the root clickable, so super.onTouchEvent consumes presses
        // inside the frame that no child takes, and they do not fall through to the activity
        // underneath.
        setOnClickListener(ConsumeClickListener)
    }

    // A touch outside the dialog frame dismisses the dialog.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawX and rawY are screen coordinates, matching the getLocationOnScreen values
                // that isPointInView compares against.
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                if (isPointInView(alertDialogFrame, x, y)) {
                    super.onTouchEvent(event)
                } else {
                    // Returning true claims the press after the overlay has detached itself.
                    removeSelf()
                    true
                }
            }
            else -> {
                super.onTouchEvent(event)
            }
        }
    }

    /**
     * Every section is set to shown or hidden on each call, because showDialog may reuse an
     * overlay whose sections an earlier call hid. TextUtils.isEmpty treats null and "" alike, so a
     * vocabulary of "" hides both its heading and its text. The title is assigned unconditionally,
     * so a null title shows blank.
     */
    private fun setContentTexts(title: String?, vocabulary: String?, target: String?, lessonIntro: String?, scheduleNote: String?) {
        textTitle.text = title

        if (TextUtils.isEmpty(vocabulary)) {
            textVocabularyTitle.visibility = View.GONE
            textVocabulary.visibility = View.GONE
        } else {
            textVocabulary.visibility = View.VISIBLE
            textVocabularyTitle.visibility = View.VISIBLE
            textVocabulary.text = vocabulary
        }

        if (TextUtils.isEmpty(target)) {
            textTarget.visibility = View.GONE
            textTargetTitle.visibility = View.GONE
        } else {
            textTarget.visibility = View.VISIBLE
            textTargetTitle.visibility = View.VISIBLE
            textTarget.text = target
        }

        if (TextUtils.isEmpty(lessonIntro)) {
            textLessonIntro.visibility = View.GONE
            textLessonIntroTitle.visibility = View.GONE
        } else {
            textLessonIntro.visibility = View.VISIBLE
            textLessonIntroTitle.visibility = View.VISIBLE
            textLessonIntro.text = lessonIntro
        }

        if (TextUtils.isEmpty(scheduleNote)) {
            textScheduleNote.visibility = View.GONE
            textScheduleNoteTitle.visibility = View.GONE
        } else {
            textScheduleNote.visibility = View.VISIBLE
            textScheduleNoteTitle.visibility = View.VISIBLE
            textScheduleNote.text = scheduleNote
        }

    }

    /**
     * Does nothing when there is no ViewGroup parent, so a second call changes nothing.
     */
    fun removeSelf() {
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {

        /**
         * Removes the overlay found under the shared id and returns true. It returns false,
         * leaving any view in place, when no view has that id or the view found is of another
         * type.
         */
        private fun findDialog(activity: Activity): Boolean {
            (activity.window.decorView as FrameLayout).findViewById<View>(R.id.view_appointment_lesson_intro)?.run {
                return if (this is AppointmentLessonIntroDlg) {
                    this.removeSelf()
                    true
                } else {
                    false
                }
            }
            return false
        }

        fun dismissDialog(activity: Activity): Boolean {
            return findDialog(activity)
        }

        fun showDialog(
            activity: Activity,
            title: String?,
            vocabulary: String?,
            target: String?,
            lessonIntro: String?,
            scheduleNote: String?
        ): AppointmentLessonIntroDlg {
            val layoutInflater = LayoutInflater.from(activity)
            (activity.window.decorView as FrameLayout).run {
                // Reuse depends on the inflated layout root carrying
                // R.id.view_appointment_lesson_intro, the same id findDialog looks up; repeated
                // calls then refill one instance instead of stacking new ones.
                var dlg = this.findViewById<View>(R.id.view_appointment_lesson_intro) as? AppointmentLessonIntroDlg
                if (dlg == null) {
                    // Inflating against the decor view with attachToRoot false gives the root
                    // FrameLayout params; addView then places it after the existing children, so
                    // it draws above the activity content.
                    dlg = layoutInflater.inflate(R.layout.dlg_appointment_lesson_intro, this, false) as AppointmentLessonIntroDlg
                    this.addView(dlg)
                }

                dlg.setContentTexts(title, vocabulary, target, lessonIntro, scheduleNote)
                return dlg
            }
        }
    }
}
