/*
 * Lets the user search a course's teachers and pick one. initData reads the extras and builds a
 * TeacherList for the course id. initViews wires that list to a SearchTeacherAdapter whose
 * callbacks open a profile or deliver a selection. Each text change in the search bar pushes the
 * current text into both the list keyword and the adapter highlight. A selection goes back to the
 * caller as an activity result when from is 1; any other value wraps it in an EventMessage handed
 * to c.b().i.
 */
package cn.obvalia.talk.module.course.detail.single.official

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.queryview.QueryListView

import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.model.CourseEvent
import cn.obvalia.talk.module.course.model.TeacherList

import com.obvalia.talk.baseui.widgets.SearchBar

import com.obvalia.utils.EventMessage
import com.obvalia.utils.event.EventListener

import core.account.profile.MemberInfo
import core.account.teacher.model.rating.RatingOwner

import j.a.a.c

import lib.talk.module.R
import lib.talk.module.helper.route.CourseNavigator

class OfficialCourseSearchTeacherActivity : BaseActivity(), EventListener {
    private val layoutId = R.layout.activtiy_official_course_search_teacher

    /**
     * All three stay 0 when the matching extra is missing.
     */
    private var courseId = 0L
    private var serialNo = 0L
    private var from = 0L
    private var profile: MemberInfo? = null

    private lateinit var searchBar: SearchBar
    private lateinit var qvTeachers: QueryListView
    private lateinit var teacherList: TeacherList
    private lateinit var teacherAdapter: SearchTeacherAdapter

    companion object {
        /**
         * The request code is always 0. The caller only gets a result when from is 1.
         */
        fun start(activity: Activity, courseId: Long, profile: MemberInfo?, serial: Long, from: Long) {
            val intent = Intent(activity, OfficialCourseSearchTeacherActivity::class.java)
            intent.putExtra("course_id", courseId)
            // initData reads this back with getSerializableExtra, so the put and the read must
            // stay in step.
            intent.putExtra("profile", profile)
            intent.putExtra("serial_no", serial)
            intent.putExtra("from", from)
            activity.startActivityForResult(intent, 0)
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getViews() {
        // The nav bar from BaseActivity must be a SearchBar here, or this cast throws
        // ClassCastException.
        searchBar = mNavBar as SearchBar
        qvTeachers = findViewById(R.id.qvTeachers)
    }

    override fun initData(): Boolean {
        courseId = intent.getLongExtra("course_id", 0)
        teacherList =  TeacherList(courseId)
        // A missing profile extra gives null, which is passed on to the adapter.
        profile = intent.getSerializableExtra("profile") as MemberInfo?
        serialNo = intent.getLongExtra("serial_no", 0)
        from = intent.getLongExtra("from", 0)
        return true
    }


    override fun initViews() {
        searchBar.setHint(getString(R.string.servicer_search_teacher_hint))
        teacherAdapter = SearchTeacherAdapter(this, teacherList, profile, object : SearchTeacherAdapter.OnTeacherActionListener {
            override fun onTeacherClicked(teacherInfo: RatingOwner?) {
                 // A click only opens the profile; it never selects a teacher.
                 CourseNavigator.openTeacherProfile(this@OfficialCourseSearchTeacherActivity, teacherInfo)
            }

            override fun onTeacherSelected(teacherInfo: RatingOwner?): Boolean {
                // Only from == 1 returns a result. Any other value, including the default 0, takes
                // the event path.
                if (from == 1L) {
                    // Started for a result: hand the choice back to the caller
                    val selectTeacherObject = TeacherSelection(teacherInfo, courseId, serialNo)
                    val intent = Intent()
                    intent.putExtra("selectTeacherObject", selectTeacherObject)
                    setResult(Activity.RESULT_OK, intent)
                    this@OfficialCourseSearchTeacherActivity.finish()
                } else {
                    // Otherwise broadcast the choice
                    val eventMessage = EventMessage(CourseEvent.kEventSelectTeacher)
                    eventMessage.setData(TeacherSelection(teacherInfo, courseId, serialNo))
                    c.b().i(eventMessage)
                }
                // Both branches report the selection as handled.
                return true
            }
        })

        // With serial number 0, for example when start was given serial 0, the list is
        // browse-only.
        teacherAdapter.setSelectable(serialNo != 0L)
        qvTeachers.bind(teacherList, teacherAdapter)
        // Loads the list before load-more is enabled on the last visible item.
        qvTeachers.reload()
        qvTeachers.setLoadMoreOnLastItemVisible(true)
    }

    override fun registerListeners() {
        searchBar.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every keystroke with the full current text. Clearing the box removes the
                // right icon (resource 0) and resets both the keyword and the highlight.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.drawable.close)
                    teacherList.setKeyword(s.toString())
                    teacherAdapter.setHighlightKeyword(s.toString())
                } else {
                    searchBar.setRightImageResource(0)
                    teacherList.setKeyword("")
                    teacherAdapter.setHighlightKeyword("")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        searchBar.setOnClickListener(object:View.OnClickListener{
            @AutoClick
            override fun onClick(v: View?) {
                // The click is tracked first, then the search bar's input is focused.
                ClickTracker.trackClick(v)
                searchBar.focusInput()
            }

        })
    }
}
