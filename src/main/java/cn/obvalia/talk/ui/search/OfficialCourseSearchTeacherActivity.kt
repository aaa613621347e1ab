/*
 * Lets the user pick a teacher for one course from a searchable, paged list and returns the choice
 * to the caller. start launches the screen for a result, passing the course id and the current
 * teacher. initData turns these into the data source and the preselected teacher, and initViews
 * binds both to the list. Text typed in the search bar is copied into the keyword of both the data
 * source and the adapter. Picking a teacher sets RESULT_OK with the teacher under
 * "selected_teacher" and finishes.
 */
package cn.obvalia.talk.ui.search

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.model.servicer.ServicerProfile
import cn.obvalia.talk.model.servicer.TeacherListDataSource
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.course.detail.single.official.OfficialTeacherAdapter
import cn.obvalia.talk.ui.widget.SearchBar
import java.io.Serializable

class OfficialCourseSearchTeacherActivity : BaseActivity() {

    private val layoutResId = AppResources.Layout.activtiy_official_course_search_teacher

    private lateinit var qvTeachers: QueryListView
    private lateinit var searchBar: SearchBar
    private lateinit var teacherList: TeacherListDataSource
    private lateinit var teacherAdapter: OfficialTeacherAdapter

    private var selectedTeacher: ServicerProfile? = null

    override fun getLayoutResId(): Int = layoutResId

    override fun initData(): Boolean {
        teacherList = TeacherListDataSource(intent.getLongExtra(courseIdKey, 0))
        selectedTeacher = intent.getSerializableExtra(profileKey) as ServicerProfile?
        return true
    }

    override fun getViews() {
        // The cast requires the layout's navigation bar to be a SearchBar; a bar of any other
        // type, or a missing one, throws here.
        searchBar = mNavBar as SearchBar
        qvTeachers = findViewById<View>(AppResources.Id.qvTeachers) as QueryListView
    }

    override fun initViews() {
        searchBar.setHint(getString(AppResources.StringRes.servicer_search_teacher_hint))
        teacherAdapter = OfficialTeacherAdapter(this, teacherList, selectedTeacher, object : OfficialTeacherAdapter.OnTeacherSelectedListener {
            override fun onSelected(teacher: ServicerProfile?) {
                val intent = Intent()
                intent.putExtra("selected_teacher", teacher)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        qvTeachers.setDataSourceAdapter(teacherList, teacherAdapter)
        qvTeachers.refresh()
        qvTeachers.setLoadMoreOnLastItemVisible(true)
    }

    override fun registerListeners() {
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                // The data source and the adapter always get the same keyword, so they stay in
                // step; empty text resets both to "" and passes 0 instead of the close icon.
                if (!TextUtils.isEmpty(s)) {
                    searchBar!!.setRightImageResource(AppResources.Drawable.close)
                    teacherList!!.keyword = s.toString()
                    teacherAdapter!!.keyword = s.toString()
                } else {
                    searchBar!!.setRightImageResource(0)
                    teacherList!!.keyword = ""
                    teacherAdapter!!.keyword = ""
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        searchBar.setOnClickListener { searchBar!!.showSearch() }
    }

    companion object {
        private val profileKey = "profile"

        private val courseIdKey = "course_id"

        fun start(context: Activity, courseId: Long, servicer: ServicerProfile?,
                  requestCode: Int) {
            val intent = Intent(context, OfficialCourseSearchTeacherActivity::class.java)
            intent.putExtra(courseIdKey, courseId)
            // The cast selects the Serializable overload of putExtra, which matches the
            // getSerializableExtra read in initData; a null servicer is stored as null, so
            // selectedTeacher starts as null.
            intent.putExtra(profileKey, servicer as Serializable?)
            // For example, start(activity, 42L, null, 7) opens the list for course 42 with no
            // teacher selected, and the chosen teacher comes back to activity.onActivityResult
            // with request code 7.
            context.startActivityForResult(intent, requestCode)
        }
    }
}
