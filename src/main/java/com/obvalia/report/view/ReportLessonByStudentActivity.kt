/*
 * Collects a lesson issue report: the user picks an issue type from a collapsible list, types a
 * message and attaches up to six photos, then submits it through ReportLessonByStudentViewModel.
 * open() packs the section, lesson and teacher ids into the intent, and initData passes them to
 * the view model along with the signed-in user's id. onCreate asks the view model for the
 * issue-type config, and the observers fill the list and show the chosen type. Photos reach the
 * grid adapter through two routes, an activity result on API 33+ or a picture-selected event, and
 * both go through PictureService. onClick checks the form before calling upgradeIssue.
 */
package com.obvalia.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.input.WordLengthInputFilter
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.report.R
import com.obvalia.report.databinding.ActivityReportLessonByStudentBinding
import com.obvalia.report.view_model.ReportLessonByStudentViewModel
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.service.PictureService
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.FormatUtils
import java.util.Locale

class ReportLessonByStudentActivity :
    BaseBindingActivity<ReportLessonByStudentViewModel, ActivityReportLessonByStudentBinding>() {

    companion object {


        /**
         * Starts this screen with the three ids stored under the private extra keys below;
         * initData reads them back with 0 as the default.
         */
        fun open(context: Context, sectionId: Long, lessonId: Long, teacherId: Long) {
            val intent = Intent(context, ReportLessonByStudentActivity::class.java)
            intent.putExtra(OBJECT_SECTION_ID, sectionId)
            intent.putExtra(OBJECT_LESSON_ID, lessonId)
            intent.putExtra(OBJECT_TEACHER_ID, teacherId)
            context.startActivity(intent)
        }

        private const val OBJECT_SECTION_ID = "section_id"
        private const val OBJECT_LESSON_ID = "lesson_id"
        private const val OBJECT_TEACHER_ID = "teacher_id"

        private const val PHOTO_GRID_COLUMN_COUNT = 3
        private const val MAX_PHOTO_COUNT = 6
        private const val MAX_WORDS_COUNT = 100
        private const val MIN_WORDS_COUNT = 5
    }

    /**
     * Null until initViews runs, so later uses go through ?. and pass null photos or skip adding
     * if it was never built.
     */
    private var gridPhotoAdapter: InnerPhotoThumbnailEditAdapter? = null

    override fun getLayoutResId(): Int = R.layout.activity_report_lesson_by_student


    override fun initData(): Boolean {
        val teacherId = intent.getLongExtra(OBJECT_TEACHER_ID, 0)
        val lessonId = intent.getLongExtra(OBJECT_LESSON_ID, 0)
        val sectionId = intent.getLongExtra(OBJECT_SECTION_ID, 0)
        // The user id comes from the account singleton, not from the intent, so callers supply
        // only the lesson-related ids.
        mViewModel.setData(AccountImpl.getImpl().userId, teacherId, lessonId, sectionId)
        return true
    }

    override fun initObserver() {

        mViewModel.observeIssueTypeList(this) {
            // Each emitted list replaces the adapter, so the list always shows the latest config
            // rather than merging it with earlier items.
            mBindingView.listTypes.adapter = ReportLessonIssueTypeAdapter(this, it)
        }

        // Choosing a type collapses the list and resets the arrow to the down drawable, keeping it
        // in step with the toggle in onClick; the label text set here is what the commit check
        // later reads.
        mViewModel.observeCurrentType(this) {
            mBindingView.listTypes.visibility = View.GONE
            mBindingView.textSelectType.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.report_down, 0
            )
            mBindingView.textSelectType.text = it
        }

    }

    override fun initViews() {
        // A one-element filter array replaces any filters set on the field, so
        // WordLengthInputFilter with MAX_WORDS_COUNT is the only filter on it.
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = WordLengthInputFilter(MAX_WORDS_COUNT)
        mBindingView.textInputWords.filters = filters

        val photoAdapter = InnerPhotoThumbnailEditAdapter(this, null, MAX_PHOTO_COUNT)
        gridPhotoAdapter = photoAdapter
        // The permission message is set only when AndroidPlatformUtil.isPermissionTipRequired()
        // returns true; otherwise an empty string is passed.
        photoAdapter.setPermissionMessage2(if (AndroidPlatformUtil.isPermissionTipRequired()) "用于拍照或者选择申诉信息图片上传" else "")
        // One dimension value is used for both horizontal and vertical spacing in the three-column
        // photo grid.
        val spacing =
            ResourcesUtils.getDimension(this, R.dimen.report_activity_horizontal_margin).toInt()
        mBindingView.gridView.numColumns = PHOTO_GRID_COLUMN_COUNT
        mBindingView.gridView.horizontalSpacing = spacing
        mBindingView.gridView.verticalSpacing = spacing
        mBindingView.gridView.adapter = gridPhotoAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK and request code 123123 are handled, and only on API 33 or
        // higher; all other results are ignored after super.
        if (resultCode == Activity.RESULT_OK && requestCode == 123123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The selected paths are copied into an ArrayList and turned into photo items by
                // the PictureService found at the ARouter path; if that lookup is not a
                // PictureService, the as? cast yields null and null is passed to addItems.
                LocalPictureSelectUtils.getSelectResultsPaths(
                    this, data
                ) { strings ->
                    gridPhotoAdapter?.addItems(
                        (ARouter.getInstance().build("/image_select/service/picture/operation")
                            .navigation() as? PictureService)
                            ?.createLocalInnerPhotos(ArrayList<String>(strings))
                    )
                }
            }
        }
    }

    /**
     * Handles the inner-photo-selected event itself and returns without calling super; every other
     * event type goes to the base class.
     */
    override fun onEventMainThread(event: Event) {
        if (event.type === EventTypePicture.kInnerPhotoSelected) {
            val data = event.data
            val strings = ArrayList<String>()
            // Only String elements of an ArrayList payload are kept, so a payload of any other
            // shape produces an empty list that is still passed on.
            if (data is ArrayList<*>) {
                for (obj in data) {
                    if (obj is String) {
                        strings.add(obj)
                    }
                }
            }
            gridPhotoAdapter?.addItems(
                (ARouter.getInstance().build("/image_select/service/picture/operation")
                    .navigation() as? PictureService)
                    ?.createLocalInnerPhotos(strings)
            )
            return
        }
        super.onEventMainThread(event)
    }

    fun onClick(v: View?) {
        // A null view maps to id 0, which matches no branch, so the click does nothing.
        when (v?.id ?: 0) {
            R.id.textSelectType -> {
                // Toggles the type list and swaps the arrow drawable between up (open) and down
                // (closed).
                if (mBindingView.listTypes.visibility == View.VISIBLE) {
                    mBindingView.listTypes.visibility = View.GONE
                    mBindingView.textSelectType.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.report_down, 0
                    )
                } else {
                    mBindingView.listTypes.visibility = View.VISIBLE
                    mBindingView.textSelectType.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.report_up, 0
                    )
                }
            }

            R.id.textCommit -> {
                // Checks run in order: a type must be chosen first, and then the message must be
                // non-empty with at least MIN_WORDS_COUNT (5) words as counted by
                // FormatUtils.countWords; only one toast appears per tap.
                if (TextUtils.isEmpty(mBindingView.textSelectType.text)) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.report_lesson_select_null)
                } else if (TextUtils.isEmpty(mBindingView.textInputWords.text) ||
                    FormatUtils.countWords(mBindingView.textInputWords.text) < MIN_WORDS_COUNT
                ) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.report_lesson_message_size_insufficient)
                } else {
                    // The progress HUD is shown before the request and dismissed in both
                    // callbacks; only success closes the screen, so after a failure the form stays
                    // filled in.
                    XCProgressHUD.show(this)
                    mViewModel.upgradeIssue(this,
                        gridPhotoAdapter?.photos,
                        mBindingView.textInputWords.text.toString(),
                        success = {
                            XCProgressHUD.dismiss(this)
                            RendavelToastUtils.showLENGTH_LONG(R.string.report_lesson_upgrade_success)
                            finish()
                        },
                        failed = {
                            XCProgressHUD.dismiss(this)
                            RendavelToastUtils.showLENGTH_LONG(it)
                        }
                    )
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type config is requested after super.onCreate, and a failure message from it is
        // shown as a long toast.
        mViewModel.updateIssueTypeConfig {
            RendavelToastUtils.showLENGTH_LONG(it)
        }
    }

    override fun registerListeners() {
        // Only the position goes to the view model; the list collapses and the label changes in
        // the current-type observer from initObserver.
        mBindingView.listTypes.setOnItemClickListener { parent, view, position, id ->
            mViewModel.updateCurrentType(position)
        }

        mBindingView.textInputWords.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The counter shows the character length over MAX_WORDS_COUNT, for example 42
            // characters gives "42/100".
            override fun afterTextChanged(s: Editable?) {
                mBindingView.textInputLength.text =
                    String.format(Locale.getDefault(), "%d/$MAX_WORDS_COUNT", s?.length ?: 0)
            }

        })
    }
}
