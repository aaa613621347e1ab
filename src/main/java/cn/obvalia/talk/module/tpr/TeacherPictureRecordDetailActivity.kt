/*
 * Shows one courseware's pictures in a pager and lets the teacher upload a video for its task.
 * initData injects the route arguments and reports whether courseware id, task id and status are
 * all non-zero. initViews sizes the video cover, applies the status to the video area and upload
 * button, and asks the view model for pictures; the pictures fill the pager when they arrive
 * through the initObserver observer. The upload button opens a picker with request code 1000.
 * onActivityResult passes the first picked media to uploadVideo, and a successful upload stores
 * the local path, moves status to 3, submits the returned uri and refreshes those views.
 */
package cn.obvalia.talk.module.tpr

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.picture.select.PictureSelectOptions
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.tpr.viewmodel.TprListViewModel

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil

import lib.base.ResourceUtils
import lib.base.screen.ScreenUtils
import lib.base.image.ImageLoader
import lib.base.image.BitmapLoader
import lib.talk.app.ColorRes2
import lib.talk.app.DrawableRes2
import lib.talk.app.LayoutRes
import lib.talk.app.StringRes
import lib.talk.app.databinding.TprDetailBinding

import kit.ui.net.upload.FileUploader
import kit.ui.net.upload.UploadResult
import kit.ui.base.core.activity.BaseActivity
import kit.ui.base.core.media.picker.PickedMedia

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/talk/tpr/activity/detail", name = "TPR详情页")
class TeacherPictureRecordDetailActivity :
    BaseActivity<TprListViewModel, TprDetailBinding>(), EventListener {

    @JvmField
    @Autowired(name = "cid", desc = "课件ID，必传参数")
    var courseWareId: Long = 0

    @JvmField
    @Autowired(name = "taskid", desc = "视频任务ID， 必传参数")
    var taskId: Long = 0

    @JvmField
    @Autowired(name = "status", desc = "视频审核状态，必传参数")
    var status: Int = 1

    @JvmField
    @Autowired(name = "videopreface", desc = "视频封面，非必传参数")
    var imageUrl: String = ""

    @JvmField
    @Autowired(name = "video", desc = "视频地址，非必传参数")
    var videoUrl: String = ""

    /**
     * Number of pictures last delivered, used as the total in the "n / total" page label.
     */
    private var pageCount = 0

    override fun getLayoutResId() = LayoutRes.tpr_activity_tpr_detail

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        // Injection must run first so the checked fields hold the intent extras rather than their
        // defaults; a missing required extra leaves 0 and makes this false.
        return courseWareId != 0L && status != 0 && taskId != 0L
    }

    @SuppressLint("SetTextI18n")
    override fun initObserver() {
        mViewModel.pictureUrls.observe(this, Observer {
            // Null or empty lists are ignored, so the pager and label keep their previous state.
            if (it.isNullOrEmpty().not()) {
                this.pageCount = it.size
                mBindingView.tvPictureIndex.text = "1 / ${it.size}"
                // Only the first picture's bitmap sets the pager size: its height is scaled to
                // fill the screen width while keeping the aspect ratio, e.g. an 800x600 bitmap on
                // a 1080 px screen gives 1080 * 600 / 800 = 810 px.
                ImageLoader.getInstance()
                    .loadBitmap(it[0], object : BitmapLoader.ImageLoadCallback {
                        override fun onLoadComplete(
                            isSuccess: Boolean,
                            bitmap: Bitmap?,
                            requestUrl: String?
                        ) {
                            if (isSuccess && bitmap != null) {
                                val width = bitmap.width
                                val height = bitmap.height
                                val screenWidth = ScreenUtils.getScreenWidth(this@TeacherPictureRecordDetailActivity)
                                val screenHeight = screenWidth * height / width
                                mBindingView.viewPager.layoutParams?.width = screenWidth
                                mBindingView.viewPager.layoutParams?.height = screenHeight
                            }
                        }
                    })
                // The adapter is set without waiting for the bitmap callback, so the pager may be
                // resized after its pages appear.
                mBindingView.viewPager.adapter = RatingScoreView(this, it)
            }
        })
    }

    private fun loadThumbnail(videoUrl: String) {
        val bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, 2)
        mBindingView.imgVideoPreface.setImageBitmap(bitmap)
    }

    private fun updateUploadButton() {
        mBindingView.btnUpload.run {
            // Status 5 gets a transparent background, the text_color_b4 color and the passed
            // label. Status 1 asks for an upload. Every other value, including the 3 set after a
            // successful upload, offers a re-upload.
            when (status) {
                1 -> {
                    setBackgroundResource(DrawableRes2.bg_corner_ff9b37_24)
                    setTextColor(ResourceUtils.getColor(this@TeacherPictureRecordDetailActivity, ColorRes2.white))
                    text = getString(StringRes.tpr_btn_upload)
                }
                5 -> {
                    setBackgroundResource(ColorRes2.transparent)
                    setTextColor(ResourceUtils.getColor(this@TeacherPictureRecordDetailActivity, ColorRes2.text_color_b4))
                    text = getString(StringRes.tpr_btn_passed)
                }
                else -> {
                    setBackgroundResource(DrawableRes2.bg_corner_ff9b37_24)
                    setTextColor(ResourceUtils.getColor(this@TeacherPictureRecordDetailActivity, ColorRes2.white))
                    text = getString(StringRes.tpr_btn_re_upload)
                }
            }
        }
    }

    private fun updateVideoContainer() {
        // The video container stays hidden while videoUrl is empty, e.g. when the video extra was
        // absent and nothing has been uploaded yet.
        if (TextUtils.isEmpty(videoUrl)) {
            mBindingView.flVideoContainer.visibility = View.GONE
        } else {
            mBindingView.flVideoContainer.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        AutoSizeUtils.dp2px(this, 12F).let {
            mBindingView.imgVideoPreface.setCornerRadius(
                it,
                it,
                it,
                it
            )
        }

        updateVideoContainer()
        updateUploadButton()

        // The cover takes the screen width minus 80 dp and a 296:166 aspect ratio, e.g. a 1080 px
        // screen at 3x density gives 840 px wide and 840 * 166 / 296 = 471 px high.
        val screenWidth = ScreenUtils.getScreenWidth(this) - AutoSizeUtils.dp2px(this, 80F)
        val screenHeight = screenWidth * 166 / 296
        mBindingView.imgVideoPreface.layoutParams?.height = screenHeight
        mBindingView.imgVideoPreface.layoutParams?.width = screenWidth
        ImageLoader.getInstance()
            .loadImage(imageUrl, mBindingView.imgVideoPreface)
        mViewModel.loadPictures(courseWareId)
    }

    private fun uploadVideo(media: PickedMedia) {
        // The progress dialog stays up until onFailure or onSuccess dismisses it; onProgress only
        // changes its text.
        LoadingDialogUtil.showProgress(this)
        AppInstances.getUploader().upload(media.path, media.fileType, object : FileUploader.UploadCallback {
            override fun onFailure(e: Exception) {
                LoadingDialogUtil.dismiss(this@TeacherPictureRecordDetailActivity)
                // A too-large file reports its limit in whole megabytes, e.g. a max size of
                // 104857600 bytes shows 100; other failures show the exception message.
                if (e is FileUploader.FileTooLargeException) {
                    val msg = getString(
                        StringRes.file_too_large,
                        e.getMaxSize() / 1024 / 1024
                    )
                    ToastUtil.show(msg)
                } else {
                    ToastUtil.show(e.message)
                }
            }

            override fun onProgress(progress: Int, total: Int) {
                // Integer division truncates to whole megabytes, so a file under 1 MB shows 0 and
                // 0. The total is passed as the first format argument and the uploaded amount as
                // the second.
                val uploadedSize = progress / 1024 / 1024
                val totalFileSize = total / 1024 / 1024
                val progressStr = getString(
                    StringRes.file_upload_format,
                    totalFileSize,
                    uploadedSize
                )
                LoadingDialogUtil.updateProgress(
                    this@TeacherPictureRecordDetailActivity,
                    progressStr
                )
            }

            override fun onSuccess(result: UploadResult) {
                LoadingDialogUtil.dismiss(this@TeacherPictureRecordDetailActivity)
                // The local picked path, not the uploaded uri, becomes videoUrl, so the thumbnail
                // and later playback use the file on the device while the server receives
                // result.uri.
                this@TeacherPictureRecordDetailActivity.videoUrl = media.path!!
                // Status 3 makes updateUploadButton take its re-upload branch.
                this@TeacherPictureRecordDetailActivity.status = 3
                loadThumbnail(this@TeacherPictureRecordDetailActivity.videoUrl)
                mViewModel.submitVideo(taskId, result.uri)
                updateVideoContainer()
                updateUploadButton()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000 is the request code that the upload button passes when it opens the picker.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val pics = data?.getSerializableExtra("pics")
            val medias: ArrayList<PickedMedia> = ArrayList()
            // Only PickedMedia entries of an ArrayList extra are kept. Anything else in the result
            // is dropped, and an empty selection starts no upload.
            if (pics is ArrayList<*>) {
                pics.forEach {
                    if (it is PickedMedia) {
                        medias.add(it)
                    }
                }
            }
            if (medias.isNotEmpty()) {
                uploadVideo(medias[0])
            }
        }
    }

    override fun registerListeners() {
        mBindingView.imgVideoPreface.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            // The cover plays videoUrl, which is the local file path after an upload in this
            // session and the route's video extra otherwise.
            ARouter.getInstance().build("/talk/media/video/play")
                .withString("video_path", videoUrl)
                .navigation()
        }

        mBindingView.btnUpload.setOnClickListener { view ->
            ClickTracker.trackClick(view)
            // Status 5 makes the button do nothing, matching the passed label set in
            // updateUploadButton.
            if (status == 5) {
                return@setOnClickListener
            }
            val options = PictureSelectOptions().apply {
                maxCount = 1
                multiSelect = false
            }
            ARouter.getInstance()
                .build("/image_select/media/select/picture")
                .withSerializable("option", options)
                .navigation(activity, 1000)
        }

        mBindingView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pager positions are zero-based, so page 0 is shown as "1 / pageCount".
                mBindingView.tvPictureIndex.text = "${position + 1} / $pageCount"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }
}
