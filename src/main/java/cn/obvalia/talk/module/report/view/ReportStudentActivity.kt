/*
 * Lets a teacher report a student from a lesson, with a short text that has a live word counter.
 * The launcher passes the student as a MemberInfo and the lesson id, and initData accepts the
 * screen only when both are valid. The view model then exposes the avatar, name and word count,
 * which the observers render. Every text change is counted, sent to the view model, and shown
 * again through its word-count observer. The title bar's right-hand text opens the view model's
 * records screen, and confirm submits the text.
 */
package cn.obvalia.talk.module.report.view

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.Observer
import app.talk.main.R
import cn.obvalia.talk.common.AppInstances
import com.obvalia.talk.baseui.utils.common.MaxLengthInputFilter
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.toast.ToastUtil
import app.talk.main.databinding.ActivityReportStudentBinding
import app.talk.main.report.mvvm.viewmodel.ReportStudentViewModel
import app.base.ResourceUtils
import com.obvalia.image.MemberInfo
import com.obvalia.base.ui.mvvm.BaseBindingActivity
import java.util.Locale

class ReportStudentActivity : BaseBindingActivity<ReportStudentViewModel, ActivityReportStudentBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_report_student
    }

    override fun initData(): Boolean {
        val student = intent.getSerializableExtra("student")
        val lessonId = intent.getLongExtra("lesson_id", 0L)
        // The lesson id defaults to 0L, so a missing extra fails the > 0 check just as a wrong
        // student type does; loadStudent then never runs and initData returns false.
        if (student is MemberInfo && lessonId > 0) {
            mViewModel.loadStudent(student, lessonId)
        } else {
            return false
        }

        return true
    }

    override fun initObserver() {
        mViewModel.observeAvatar(this, Observer {
            AppInstances.getImageLoader().load(it, mBindingView.imageAvatar, R.drawable.default_avatar)
        })

        mViewModel.observeName(this, Observer {
            mBindingView.textUserName.text = it
        })

        mViewModel.observeWordCount(this, Observer {
            // The 100 here is fixed display text only; the actual input limit comes from the
            // filter set in initViews.
            mBindingView.textWordsCount.text = String.format(Locale.getDefault(), "%d / %d", it, 100)
        })
    }

    override fun initViews() {
        mBindingView.editReportStudent.filters = arrayOf(MaxLengthInputFilter(100))
        mBindingView.titleBar.setRightText(getString(R.string.order_connect_pal_fish_records))
        mBindingView.titleBar.setRightTextColor(ResourceUtils.getColor(this, R.color.text_color_33))
    }

    override fun registerListeners() {
        mBindingView.btnConfirm.setOnClickListener {
            val content: String? = mBindingView.editReportStudent.text?.toString()
            // isEmpty is true for null, so the content!! below is only reached with non-null text.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(R.string.order_connect_pal_fish_tip)
                return@setOnClickListener
            }
            // Success closes the screen; failure only shows the message, so the typed text stays
            // in place for a retry.
            mViewModel.submit(content!!, {
                ToastUtil.showToast(R.string.order_connect_pal_fish_success)
                finish()
            }, {
                ToastUtil.showToast(it)
            })
        }

        mBindingView.titleBar.setOnRightTextClick {
            mViewModel.openFishRecords(this)
        }

        mBindingView.editReportStudent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter is not set here directly; it updates only when the view model
                // publishes the new count to the word-count observer.
                mViewModel.updateWordCount(TimeFormatter.countWords(s))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    companion object StudentLauncher {
        /**
         * The keys "student" and "lesson_id" must match the ones initData reads.
         */
        fun launch(context: Context, student: MemberInfo, lessonId: Long) {
            val intent = Intent(context, ReportStudentActivity::class.java)
            intent.putExtra("student", student)
            intent.putExtra("lesson_id", lessonId)
            context.startActivity(intent)
        }
    }
}
