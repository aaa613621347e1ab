/*
 * Lets the user send a free-text report about a student in a given lesson, with a live character
 * counter capped at 2000. ARouter opens it by route and injects the student and lesson id into the
 * Autowired fields in initData; without both, initData returns false. The view model then supplies
 * the avatar, name and message length that the observers display. Sending passes the text to
 * reportStudent, and the action bar's right text opens the view model's report list.
 */
package com.obvalia.report.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.report.R
import com.obvalia.report.databinding.ActivityReportStudentBinding
import com.obvalia.report.view_model.ReportStudentViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import java.util.Locale
import kotlin.jvm.JvmField

@Route(path = "/report/activity/student")
class ReportStudentActivity :
    BaseBindingActivity<ReportStudentViewModel, ActivityReportStudentBinding>() {

    /**
     * The Autowired names must match the extra keys used by whoever routes here, and the fields
     * stay null or 0 until inject runs.
     */
    @Autowired(name = "student")
    @JvmField
    var student: MemberInfo? = null
    @Autowired(name = "lesson_id")
    @JvmField
    var lessonId = 0L

    companion object {
        private const val OBJECT_STUDENT = "student"
        private const val OBJECT_LESSON_ID = "lesson_id"

        private const val MAX_WORDS_COUNT = 2000
    }

    override fun getLayoutResId(): Int = R.layout.activity_report_student


    override fun initData(): Boolean {
        // Injection has to happen before the check below, or student and lessonId would still hold
        // their defaults.
        ARouter.getInstance().inject(this)
        if (student == null || lessonId <= 0L) {
            return false
        }
        mViewModel.setData(student!!, lessonId)
        return true
    }

    override fun initObserver() {
        mViewModel.observeAvatar(this) {
            ImageLoadUtil.getInstance().displayCircleImage(
                it,
                mBindingView.imageAvatar, R.drawable.default_avatar
            )
        }

        mViewModel.observeName(this) {
            mBindingView.textName.text = it
        }

        // The count comes from the view model, which the text watcher updates; for example, 12
        // gives "12 / 2000".
        mViewModel.observeMessageLength(this) {
            mBindingView.textCurrentLength.text =
                String.format(Locale.getDefault(), "%d / %d", it, MAX_WORDS_COUNT)
        }
    }

    override fun initViews() {
        mBindingView.actionBarSystemBroadcast.setRightText(getString(R.string.report_action_bar))
        mBindingView.actionBarSystemBroadcast.setRightTextColor(
            ResourcesUtils.getColor(this, R.color.themeColor)
        )
    }

    override fun registerListeners() {
        mBindingView.textSend.setOnClickListener {
            // TextUtils.isEmpty is true for null as well as "", so message is non-null when it
            // reaches reportStudent.
            val message = mBindingView.editContent.text?.toString()
            if (TextUtils.isEmpty(message)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.report_input_nothing)
                return@setOnClickListener
            }
            // The first callback handles success by toasting and closing; the second shows the
            // failure text and keeps the screen open.
            mViewModel.reportStudent(message!!,
                {
                    RendavelToastUtils.showLENGTH_LONG(R.string.report_success)
                    finish()
                }, {
                    RendavelToastUtils.showLENGTH_LONG(it)
                })
        }

        mBindingView.actionBarSystemBroadcast.setOnRightTextClick {
            mViewModel.showReportList(this)
        }

        mBindingView.editContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text over 2000 characters, as from a paste, is cut to its first 2000 characters
                // with the cursor at the end; for example, 2050 characters become 2000. Calling
                // setText fires this watcher again at length 2000, which takes the else branch.
                if ((s?.length ?: 0) > MAX_WORDS_COUNT) {
                    RendavelToastUtils.showLENGTH_SHORT("your message is too long")
                    mBindingView.editContent.setText(
                        String(
                            s.toString().toCharArray(), 0, MAX_WORDS_COUNT
                        )
                    )
                    mBindingView.editContent.setSelection(MAX_WORDS_COUNT)
                    mViewModel.updateMessageLength(MAX_WORDS_COUNT)
                } else {
                    mViewModel.updateMessageLength(s?.length ?: 0)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

}
