/*
 * Shows a refreshable list of teacher schools. start() puts a title and a classify code into the
 * launching Intent. initData() builds a TeacherSchoolList for a fixed endpoint and gives it that
 * code. initViews() binds the list to the QueryListView through a TeacherSchoolAdapter and calls
 * refresh(). It reads schoolList and queryListView, so getViews() and initData() must already have
 * run, or the bind and refresh calls are skipped through the null-safe calls.
 */
package cn.obvalia.talk.module.homepage

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.talk.base.IdRes
import app.talk.base.LayoutRes
import app.talk.base.StringRes
import app.talk.base.utils.analytics.EventTracker
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.homepage.model.TeacherSchoolList

class TeacherSchoolActivity : BaseActivity() {

    private var schoolList: TeacherSchoolList? = null
    private var queryListView: QueryListView? = null

    companion object {
        fun start(context: Context, title: String, classify: Int) {
            // The entry event is logged by the caller's context before the activity exists, so it
            // counts launches rather than successful displays.
            EventTracker.onEvent(context, "TeacherClass", "页面进入")
            val intent = Intent(context, TeacherSchoolActivity::class.java)
            intent.putExtra("classify", classify)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return LayoutRes.activity_teacher_school
    }

    override fun getViews() {
        queryListView = findViewById(IdRes.qvClasses)
    }

    override fun initData(): Boolean {
        schoolList = TeacherSchoolList("/ugc/honorwall/school/list/v2")
        // classify becomes 0 when the Intent has no such extra, for example when the activity is
        // launched without start().
        schoolList?.setClassify(intent.getIntExtra("classify", 0))
        return true
    }

    override fun initViews() {
        val title = intent.getStringExtra("title")
        // A null or empty title falls back to the teacher_school string.
        if (TextUtils.isEmpty(title)) {
            mNavBar?.setLeftText(getString(StringRes.teacher_school))
        } else {
            mNavBar?.setLeftText(title)
        }

        val adapter = TeacherSchoolAdapter(this, schoolList)
        queryListView?.bindListAdapter(schoolList, adapter)
        queryListView?.refresh()
    }

    override fun registerListeners() {
    }
}
