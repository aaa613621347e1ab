/*
 * Collects a lesson report from a student: a type, a written detail and picked photos, all sent
 * through ReportLessonViewModel. The launcher passes section, lesson and teacher ids, and initData
 * hands them to setParams together with the current account's userId. The view model then
 * publishes the type list and the chosen type, and the observers fill the dropdown and label from
 * them. Picked photos arrive as an event-bus message and go into the photo grid adapter. onClick
 * validates the type and detail before submitting, with a loading dialog shown until either
 * callback runs.
 */
package cn.obvalia.talk.module.report.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import app.talk.main.R
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.picture.util.PhotoUtils
import cn.obvalia.picture.adapter.PhotoPickerAdapter
import cn.obvalia.talk.common.AppInstances
import com.obvalia.talk.baseui.utils.common.MaxLengthInputFilter
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.toast.ToastUtil
import app.base.ResourceUtils
import app.talk.main.databinding.ActivityReportLessonByStudentBinding
import app.talk.main.report.mvvm.viewmodel.ReportLessonViewModel
import com.obvalia.base.ui.mvvm.BaseBindingActivity
import com.obvalia.base.ui.picture.event.PictureEventType
import java.util.Locale

class ReportLessonByStudentActivity : BaseBindingActivity<ReportLessonViewModel, ActivityReportLessonByStudentBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_report_lesson_by_student
    }

    override fun initData(): Boolean {
        val viewModel = mViewModel
        // A missing extra defaults to 0, and initData returns true anyway, so the ids are not
        // checked on this screen.
        val teacherId = intent.getLongExtra("teacher_id", 0)
        val lessonId = intent.getLongExtra("lesson_id", 0)
        val sectionId = intent.getLongExtra("section_id", 0)
        viewModel.setParams(AppInstances.getAccount().userId, teacherId, lessonId, sectionId)
        return true
    }

    override fun initObserver() {
        mViewModel.observeTypes(this, Observer {
            // A null list is replaced by an empty one, so the dropdown still gets an adapter.
            mBindingView.listTypes.adapter = LessonTypeAdapter(this, it ?: arrayListOf())
        })
        // Choosing a type also collapses the list and resets the arrow to point down, the same
        // state that onClick's collapse branch sets.
        mViewModel.observeSelectedType(this, Observer {
            mBindingView.listTypes.visibility = View.GONE
            mBindingView.textType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_nav_arrow_down, 0)
            mBindingView.textType.text = it
        })
    }

    override fun initViews() {
        // The limit of 100 here matches the "/100" shown by the counter in registerListeners.
        mBindingView.editDetail.filters = arrayOf(MaxLengthInputFilter(100))
        photoAdapter = PhotoPickerAdapter(this, null, 6)

        // One dimension value serves as both horizontal and vertical spacing for the photo grid.
        val w: Int = ResourceUtils.getDimen(this, R.dimen.space_2).toInt()

        mBindingView.gridPhotos.numColumns = 3
        mBindingView.gridPhotos.horizontalSpacing = w
        mBindingView.gridPhotos.verticalSpacing = w
        mBindingView.gridPhotos.adapter = photoAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.setErrorCallback { message ->
            ToastUtil.showToast(message)
        }
    }

    /**
     * Only photo-selection events are handled here; every other event is passed to the base class.
     */
    override fun onEventMainThread(event: EventMessage) {
        if (event.eventType() == PictureEventType.kInnerPhotoSelected) {
            val data = event.getData()
            val paths = arrayListOf<String>()
            // Keeps only the String items of an ArrayList payload; any other payload yields an
            // empty path list, which is still passed to setPhotos.
            if (data is ArrayList<*>) {
                for (item in data) {
                    if (item is String) paths.add(item)
                }
            }
            photoAdapter?.setPhotos(PhotoUtils.convert(paths))
        } else {
            super.onEventMainThread(event)
        }
    }

    override fun registerListeners() {
        mBindingView.listTypes.setOnItemClickListener { parent, view, position, id ->
            mViewModel.selectType(position)
        }
        mBindingView.editDetail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The counter shows characters, not words: typing "hello world" displays 11/100,
                // while the confirm check counts words.
                mBindingView.textCount.text = String.format(Locale.getDefault(), "%d/100", editable?.length ?: 0)
            }
        })
    }

    private var photoAdapter: PhotoPickerAdapter? = null

    /**
     * Dispatches by view id: text_type toggles the type list and its arrow icon, btn_confirm
     * validates and submits, and any other id is ignored.
     */
    fun onClick(v: View?) {
        when (v?.id ?: 0) {
            R.id.text_type -> {
                if (mBindingView.listTypes.visibility == View.VISIBLE) {
                    mBindingView.listTypes.visibility = View.GONE
                    mBindingView.textType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_nav_arrow_down, 0)
                } else {
                    mBindingView.listTypes.visibility = View.VISIBLE
                    mBindingView.textType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_nav_arrow_up, 0)
                }
            }
            R.id.btn_confirm -> {
                // The label stays empty until the selected-type observer sets it, so this check
                // means "no type chosen yet".
                if (TextUtils.isEmpty(mBindingView.textType.text)) {
                    ToastUtil.showToast(R.string.report_lesson_by_student_type_hint)
                    return
                }
                // The detail must be non-empty and give a countWords result of at least 5; a
                // result of 4 shows the detail toast and stops the submit.
                if (TextUtils.isEmpty(mBindingView.editDetail.text)
                        || TimeFormatter.countWords(mBindingView.editDetail.text) < 5) {
                    ToastUtil.showToast(R.string.report_lesson_by_student_detail_toast)
                    return
                }
                // Both submit callbacks dismiss this dialog, so any new exit path from the submit
                // must dismiss it too.
                LoadingDialogUtil.show(this)
                // The photo list may be null if the adapter was never created, and it is passed on
                // as-is.
                mViewModel.submit(this, photoAdapter?.photos,
                        mBindingView.editDetail.text.toString(), {
                    LoadingDialogUtil.dismiss(this)
                    ToastUtil.showToast(R.string.report_lesson_by_student_success)
                    finish()
                }, {
                    LoadingDialogUtil.dismiss(this)
                    ToastUtil.showToast(it)
                })
            }
            else -> {

            }
        }
    }

    companion object LessonLauncher {
        /**
         * The parameter order here differs from the order initData reads the extras in, so the
         * named keys are what keep the values matched.
         */
        fun launch(context: Context, sectionId: Long, lessonId: Long, teacherId: Long) {
            val intent = Intent(context, ReportLessonByStudentActivity::class.java)
            intent.putExtra("section_id", sectionId)
            intent.putExtra("lesson_id", lessonId)
            intent.putExtra("teacher_id", teacherId)
            context.startActivity(intent)
        }
    }

}
