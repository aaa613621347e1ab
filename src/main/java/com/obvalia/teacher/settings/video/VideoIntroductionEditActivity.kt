/*
 * Lets a teacher edit the video introduction on their profile: it loads the stored intro, lets
 * them pick and upload a video, pick, crop and upload a cover image, and then submit both for
 * review. Shared state is spread across the mSelected* fields: uploads fill mSelectedVideoUrl and
 * mSelectedPrefaceUrl, and submitVideoInfo needs both to be non-empty. The fetched videoIntro
 * decides the initial layout through updateViews. Every result from a picker or the crop screen
 * comes back through onActivityResult, which tells them apart by request code. Each upload or
 * submit shows a progress HUD that its own success and failure callbacks dismiss.
 */
package com.obvalia.teacher.settings.video

import android.app.Activity
import android.content.Intent
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCProgressHUD
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.largefileupload.UploadResult
import com.obvalia.network.largefileupload.UploadTask
import com.obvalia.network.largefileupload.Uploader
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.service.PictureService
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.teacher.settings.R
import com.obvalia.teacher.settings.databinding.ActivityVideoIntroductionEditBinding
import com.obvalia.teacher.settings.video.model.VideoIntro
import com.obvalia.teacher.settings.video.operation.VideoIntroOperation
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File

@Route(path = "/teacher_setting/video/intro")
class VideoIntroductionEditActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityVideoIntroductionEditBinding>() {

    /**
     * Intro loaded from the server in initViews; stays null when there is none or the request
     * fails. Its status controls both the submit guard and the layout, and a submit does not
     * replace it.
     */
    private var videoIntro: VideoIntro? = null
    /**
     * Shared uploader taken in initData; uploadVideo does nothing while it is null.
     */
    private var mLargeFileUploader: RendavelLargeFileUploader? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_introduction_edit
    }

    /**
     * Sets the folder for the generated default cover before any upload can finish, because
     * updateLocalPreface uses that path with !!.
     */
    override fun initData(): Boolean {
        mVideoDefaultPrefaceTempFilePath = AppStoragePaths.publicPictureCacheDir()
        mLargeFileUploader = RendavelLargeFileUploader.instance
        return true
    }

    override fun getViews() {

    }

    override fun initViews() {
        // Sizes the video box to the screen width minus the horizontal margin, with height kept at
        // the 375:211 cover ratio. For example, a width of 1000 gives a height of 1000 * 211 /
        // 375, about 562.
        val layoutParams = mBindingView.videoContainer.layoutParams
        layoutParams?.let {
            val screenWidth =
                AndroidPlatformUtil.getScreenWidth(this) - ResourcesUtils.getDimension(
                    this,
                    R.dimen.video_intro_horizontal_margin
                ).toInt()
            val standardPrefaceHeight =
                screenWidth * PREFACE_STANDARD_HEIGHT / PREFACE_STANDARD_WIDTH
            it.width = screenWidth
            it.height = standardPrefaceHeight
        }

        // One dimension value rounds all four corners of the cover image.
        val padding = ResourcesUtils.getDimension(this, R.dimen.video_intro_preface_corner).toInt()
        mBindingView.ivPreface.setRadius(padding, padding, padding, padding)

        val one = getString(R.string.video_intro_tips)
        val two = getString(R.string.video_intro_tips_highlight)
        val text = one + "\n" + two
        // The highlight colour starts at the first place the highlight text appears in the joined
        // string and covers its whole length, so only the second line is coloured.
        val span = SpanUtils.setColorSpan(
            text.indexOf(two), two.length,
            text, ResourcesUtils.getColor(this, R.color.video_intro_tips_highlight)
        )
        mBindingView.tvTips.text = span

        ImageLoadUtil.getInstance()
            .displayImage(
                "https://media.example/static/sample_intro_video_cover.png",
                mBindingView.ivSampleCover
            )
        ImageLoadUtil.getInstance()
            .displayImage(
                "https://media.example/static/sample_intro_video_cover.png",
                mBindingView.ivSamplePlayerCover
            )
        // Loads the current user's intro. On success and on failure alike, the selected URLs are
        // reset from the result and the layout is redrawn.
        VideoIntroOperation.videoIntroGet(
            this,
            AccountHelper.getAccount().getUserId(),
            object : VideoIntroOperation.OnVideoIntroGet {
                override fun onVideoIntroGet(videoIntro: VideoIntro?) {
                    this@VideoIntroductionEditActivity.videoIntro = videoIntro
                    mSelectedVideoUrl = videoIntro?.videoUrl
                    mSelectedPrefaceUrl = videoIntro?.prefaceUrl
                    updateViews(null)
                }

                // Clears any earlier selection so the screen falls back to the empty editing
                // state.
                override fun onVideoIntroGetFailed(message: String?) {
                    RendavelToastUtils.showLENGTH_LONG(message)
                    videoIntro = null
                    mSelectedVideoUrl = null
                    mSelectedPrefaceUrl = null
                    updateViews(null)
                }
            })
    }

    override fun registerListeners() {
        // Opens the picker in video mode for a single file. The result comes back under
        // REQUEST_CODE_SELECT_VIDEO.
        mBindingView.tvSelectVideo.setOnClickListener {
            activity?.let {
                val builder = LocalPictureSelectUtils.Builder().apply {
                    setSelectCount(1)
                    setIsImage(false)
                    // The permission explanation is passed only when
                    // AndroidPlatformUtil.needPermissionDescription() is true.
                    val permissionMessage =
                        if (AndroidPlatformUtil.needPermissionDescription()) "\u7528\u4e8e\u9009\u62e9\u4e2a\u4eba\u4ecb\u7ecd\u89c6\u9891\u4e0a\u4f20" else ""
                    setPermissionMessage(permissionMessage)
                    setRequestCode(REQUEST_CODE_SELECT_VIDEO)
                }
                LocalPictureSelectUtils.startSelectPicture(it, builder)
            }
        }
        // Opens the image picker for one cover image. Its result is cropped before it is uploaded.
        mBindingView.tvSelectPreface.setOnClickListener {
            activity?.let {
                val builder = LocalPictureSelectUtils.Builder().apply {
                    setSelectCount(1)
                    setRequestCode(REQUEST_CODE_SELECT_PREFACE)
                    val permissionMessage =
                        if (AndroidPlatformUtil.needPermissionDescription()) "\u7528\u4e8e\u9009\u62e9\u4e2a\u4eba\u4ecb\u7ecd\u89c6\u9891\u5c01\u9762\u4e0a\u4f20" else ""
                    setPermissionMessage(permissionMessage)
                }
                LocalPictureSelectUtils.startSelectPicture(it, builder)
            }
        }
        mBindingView.tvSubmit.setOnClickListener {

            // While the loaded intro has Padding status, a submit only shows the under-review
            // toast.
            if (videoIntro?.status == VideoIntro.VideoIntroStatus.Padding) {
                RendavelToastUtils.showLENGTH_LONG(R.string.video_intro_auditing)
                return@setOnClickListener
            }

            submitVideoInfo()
        }

        mBindingView.videoPreviewView.setOnClickListener {
            // Plays the local file when one is selected, otherwise the uploaded URL, always in
            // portrait. It does nothing when neither exists.
            if (mSelectedVideoFile == null && mSelectedVideoUrl.isNullOrEmpty()) {
                return@setOnClickListener
            }
            if (mSelectedVideoFile != null) {
                ARouter.getInstance()
                    .build("/media/video/play")
                    .withString("video_path", mSelectedVideoFile!!.path)
                    .withBoolean("landscape", false)
                    .navigation()
            } else {
                ARouter.getInstance()
                    .build("/media/video/play")
                    .withString("video_path", mSelectedVideoUrl)
                    .withBoolean("landscape", false)
                    .navigation()
            }
        }

        // The sample video plays in landscape, unlike the user's own preview.
        mBindingView.sampleVideoView.setOnClickListener {
            ARouter.getInstance()
                .build("/media/video/play")
                .withString(
                    "video_path",
                    SAMPLE_VIDEO_URL
                )
                .withBoolean("landscape", true)
                .navigation()
        }
    }

    /**
     * Kept so that onDestroy can cancel an upload that is still running.
     */
    private var mVideoUploadTask: UploadTask? = null
    /**
     * Three results arrive here in sequence: a picked video goes straight to upload, a picked
     * image goes to cropping, and a finished crop is uploaded from its temporary file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            LocalPictureSelectUtils.getSelectResultsPictures(
                this@VideoIntroductionEditActivity, data
            ) { pics ->
                if (pics?.isNotEmpty() == true) {
                    // Only the first picked item is used. It is stored before the upload because
                    // uploadVideo reads it from the field.
                    mSelectedVideoFile = pics[0]
                    uploadVideo()
                }
            }
            return
        }
        if (requestCode == REQUEST_CODE_SELECT_PREFACE && resultCode == Activity.RESULT_OK) {
            LocalPictureSelectUtils.getSelectResultsPictures(
                this@VideoIntroductionEditActivity, data
            ) { pics ->
                if (pics?.isNotEmpty() == true) {
                    startCropSelectedPreface(File(pics[0].path))
                }
            }
            return
        }
        // The crop writes into mSelectedPrefaceTempFile. If that file does not exist, nothing is
        // uploaded.
        if (requestCode == REQUEST_CODE_CROP_PREFACE && resultCode == Activity.RESULT_OK) {
            if (mSelectedPrefaceTempFile?.exists() != true) {
                return
            }
            XCProgressHUD.show(this)

            // The picture service is looked up through the router, and the upload runs only when
            // the result implements PictureService.
            ARouter.getInstance().build("/image_select/service/picture/operation").navigation().let {
                if (it is PictureService) {
                    val path = mSelectedPrefaceTempFile!!.path
                    it.uploadOneInnerPhoto(
                        this, false, InnerPhoto(path, path, true),
                        { requestId, uploadedInnerPicture ->
                            XCProgressHUD.dismiss(this)
                            // The uploaded URL becomes the cover that submitVideoInfo sends.
                            mSelectedPrefaceUrl = uploadedInnerPicture.getUrl()
                            updateSelectedPreface()

                            // The temporary crop file is deleted after both success and failure,
                            // so a later crop starts from a fresh file.
                            if (mSelectedPrefaceTempFile?.exists() == true) {
                                mSelectedPrefaceTempFile!!.delete()
                                mSelectedPrefaceTempFile = null
                            }
                        },
                        { errorCode, errorMessage ->
                            XCProgressHUD.dismiss(this)
                            RendavelToastUtils.showLENGTH_LONG(errorMessage)
                            if (mSelectedPrefaceTempFile?.exists() == true) {
                                mSelectedPrefaceTempFile!!.delete()
                                mSelectedPrefaceTempFile = null
                            }
                        })
                }
            }
        }
    }

    /**
     * Uploads the picked video, first compressing it, and reports progress in the HUD. Only
     * onSuccess sets mSelectedVideoUrl.
     */
    private fun uploadVideo() {
        if (mSelectedVideoFile == null) {
            return
        }
        XCProgressHUD.show(this)
        mVideoUploadTask = mLargeFileUploader?.uploadPodcastVideo(
            mSelectedVideoFile?.path,
            mSelectedVideoFile?.mimeType(),
            object : RendavelLargeFileUploader.OnVideoUploadListener() {
                // Progress runs from 0 to 1. For example, 0.456 becomes 45, since toInt truncates,
                // and is shown as "45%".
                override fun onVideoCompressProgress(progress: Float) {
                    XCProgressHUD.showMessage(
                        this@VideoIntroductionEditActivity,
                        getString(R.string.video_compress_progress, ((progress * 100).toInt()).toString() + "%"))
                }

                // Bytes are shown as whole megabytes using integer division. For example,
                // 5,242,880 of 10,485,760 shows as 5 and 10.
                override fun onProgress(maxProgress: Int, progress: Int) {
                    XCProgressHUD.showMessage(
                        this@VideoIntroductionEditActivity,
                        getString(
                            R.string.video_upload_progress,
                            progress / MBYTE_RATE,
                            maxProgress / MBYTE_RATE
                        )
                    )
                }

                override fun onSuccess(result: UploadResult) {
                    mSelectedVideoUrl = result.getUrl()
                    XCProgressHUD.dismiss(this@VideoIntroductionEditActivity)
                    // Draws a preview from the local file when no cover URL is set yet.
                    updateLocalPreface()
                }

                override fun onFailure(e: Exception) {
                    // Clearing the local file makes the preview fall back to any earlier uploaded
                    // URL.
                    mSelectedVideoFile = null
                    XCProgressHUD.dismiss(this@VideoIntroductionEditActivity)
                    // A file-too-large error shows the maximum size in megabytes instead of the
                    // exception message.
                    if (e is Uploader.FileTooLargeException) {
                        RendavelToastUtils.showLENGTH_SHORT(
                            getString(R.string.video_too_large_with_max, e.maxSize / MBYTE_RATE)
                        )
                    } else {
                        RendavelToastUtils.showLENGTH_SHORT(e.message)
                    }
                }
            },

            )
    }

    /**
     * Stops any running video upload and removes a crop file that was never uploaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVideoUploadTask?.cancel()
        if (mSelectedPrefaceTempFile?.exists() == true) {
            mSelectedPrefaceTempFile!!.delete()
        }
    }

    /**
     * Target file for the crop screen. It is named by creation time and deleted after upload or on
     * destroy.
     */
    private var mSelectedPrefaceTempFile: File? = null
    private var mSelectedPrefaceUrl: String? = null
    private var mSelectedVideoUrl: String? = null
    /**
     * Cache folder that receives the generated default cover. It is set in initData.
     */
    private var mVideoDefaultPrefaceTempFilePath: String? = null

    /**
     * Local video chosen in the picker. It has priority over mSelectedVideoUrl for preview
     * playback.
     */
    private var mSelectedVideoFile: Picture? = null

    /**
     * Runs after a video upload. For intros loaded with Failed or Approved status it re-enables
     * submit, which updateViews had disabled, and it shows the preview area.
     */
    private fun updateLocalPreface() {
        if (videoIntro?.status == VideoIntro.VideoIntroStatus.Failed) {
            mBindingView.tvSubmit.isClickable = true
            mBindingView.tvSubmit.text = getString(R.string.video_intro_submit)
        } else if (videoIntro?.status == VideoIntro.VideoIntroStatus.Approved) {
            mBindingView.tvSubmit.isClickable = true
            mBindingView.tvSubmit.text = getString(R.string.video_intro_submit)
        }

        // If a cover is already uploaded, the existing cover image is kept. Otherwise a frame from
        // the video is used.
        if (mSelectedPrefaceUrl?.isNotEmpty() == true) {
            mBindingView.videoPreviewView.visibility = View.VISIBLE
            mBindingView.emptyVideoView.visibility = View.GONE
        } else if (mSelectedVideoFile != null) {
            mBindingView.videoPreviewView.visibility = View.VISIBLE
            mBindingView.emptyVideoView.visibility = View.GONE
            val videoPath: String = mSelectedVideoFile?.path ?: ""
            // Builds a full-screen thumbnail from the local video, writes it as
            // video_default_preface.jpg and shows it. It does not set mSelectedPrefaceUrl, so
            // submit still needs an uploaded cover.
            val bitmap = ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
            )
            bitmap?.let {
                MediaFiles.writeBitmapAsJpeg(
                    bitmap,
                    File(mVideoDefaultPrefaceTempFilePath!!, "video_default_preface.jpg")
                )
                mBindingView.ivPreface.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Runs after a cover upload: it re-enables submit for Failed or Approved intros and loads the
     * new cover URL into the image view.
     */
    private fun updateSelectedPreface() {
        if (videoIntro?.status == VideoIntro.VideoIntroStatus.Failed) {
            mBindingView.tvSubmit.isClickable = true
        } else if (videoIntro?.status == VideoIntro.VideoIntroStatus.Approved) {
            mBindingView.tvSubmit.isClickable = true
        }

        ImageLoadUtil.getInstance()
            .displayImage(mSelectedPrefaceUrl, mBindingView.ivPreface)
    }

    /**
     * Sets the layout from a status. The status comes from the argument after a submit, or from
     * the loaded videoIntro when the argument is null. With neither, the screen shows empty
     * editing fields and no preview.
     */
    private fun updateViews(status: VideoIntro.VideoIntroStatus?) {
        val data = videoIntro
        if (data == null && status == null) {
            mBindingView.layoutEditVideo.visibility = View.VISIBLE
            mBindingView.layoutEditPreface.visibility = View.VISIBLE
            mBindingView.tvAuditHint.visibility = View.GONE
            mBindingView.tvSubmit.text = getString(R.string.video_intro_submit)
            mBindingView.videoPreviewView.visibility = View.GONE
            mBindingView.emptyVideoView.visibility = View.VISIBLE
            return
        }

        // The argument wins, so a fresh submit result replaces the loaded status when choosing the
        // layout.
        val finalStatus = status ?: data?.status
        ImageLoadUtil.getInstance()
            .displayImage(mSelectedPrefaceUrl, mBindingView.ivPreface)
        mBindingView.videoPreviewView.visibility = View.VISIBLE
        mBindingView.emptyVideoView.visibility = View.GONE
        if (finalStatus == VideoIntro.VideoIntroStatus.Padding) {
            //未审核的时候
            mBindingView.layoutEditVideo.visibility = View.GONE
            mBindingView.layoutEditPreface.visibility = View.GONE
            mBindingView.tvAuditHint.visibility = View.GONE
            mBindingView.tvSubmit.text = getString(R.string.video_intro_auditing)
            // The click block applies only when no intro was loaded. A loaded Padding intro is
            // instead stopped by the submit listener's status check.
            if (data == null) {
                mBindingView.tvSubmit.isClickable = false
            }
            mBindingView.tvSelectVideoHint.visibility = View.GONE
            mBindingView.tvSelectPrefaceHint.visibility = View.GONE
        } else {
            mBindingView.layoutEditVideo.visibility = View.VISIBLE
            mBindingView.tvSelectVideoHint.visibility = View.VISIBLE
            mBindingView.tvSelectPrefaceHint.visibility = View.VISIBLE
            mBindingView.layoutEditPreface.visibility = View.VISIBLE
            mBindingView.tvAuditHint.visibility = View.GONE
            // Submit stays disabled until a new video or cover upload re-enables it through
            // updateLocalPreface or updateSelectedPreface.
            mBindingView.tvSubmit.isClickable = false
            if (finalStatus == VideoIntro.VideoIntroStatus.Approved) {
                mBindingView.tvSubmit.text = getString(R.string.video_intro_approved)
            } else {
                mBindingView.tvSubmit.text = getString(R.string.video_intro_not_approved)
            }
            mBindingView.tvSelectVideo.text = getString(R.string.video_intro_reselect_video)
        }
    }

    /**
     * Starts a crop with the same 375:211 ratio as the preview box, writing into a new temporary
     * file.
     */
    private fun startCropSelectedPreface(file: File) {
        // Deletes a crop file left from an earlier attempt before replacing the reference to it.
        if (mSelectedPrefaceTempFile?.exists() == true) {
            mSelectedPrefaceTempFile!!.delete()
        }
        // The file name is the current time in milliseconds, appended directly to the cache root
        // path.
        val tempFile = File(
            AppStoragePaths.publicCacheRootDir() + System.currentTimeMillis()
        )
        mSelectedPrefaceTempFile = tempFile
        LocalPictureSelectUtils.startPhotoCrop(
            this,
            PREFACE_STANDARD_WIDTH,
            PREFACE_STANDARD_HEIGHT,
            file,
            tempFile,
            REQUEST_CODE_CROP_PREFACE
        )
    }

    private fun submitVideoInfo() {
        // The cover is checked before the video, so when both are missing only the cover message
        // appears.
        if (mSelectedPrefaceUrl.isNullOrEmpty()) {
            RendavelToastUtils.showLENGTH_LONG(R.string.video_intro_preface_required)
            return
        }
        if (mSelectedVideoUrl.isNullOrEmpty()) {
            RendavelToastUtils.showLENGTH_LONG(R.string.video_intro_video_required)
            return
        }
        XCProgressHUD.show(this)
        val account = AccountHelper.getAccount()
        // Sends the user id, name and both uploaded URLs. The returned status redraws the layout
        // through updateViews.
        VideoIntroOperation.videoIntroSet(
            this,
            account.getUserId(),
            account.getName(),
            mSelectedVideoUrl!!,
            mSelectedPrefaceUrl!!,
            object : VideoIntroOperation.OnVideoIntroSet {
                override fun onVideoIntroSet(status: VideoIntro.VideoIntroStatus) {
                    XCProgressHUD.dismiss(this@VideoIntroductionEditActivity)
                    updateViews(status)
                }

                override fun onVideoIntroSetFailed(message: String?) {
                    XCProgressHUD.dismiss(this@VideoIntroductionEditActivity)
                    RendavelToastUtils.showLENGTH_LONG(message)
                }
            })
    }

    companion object {
        /**
         * Request codes that tell the three picker and crop results apart in onActivityResult.
         */
        private const val REQUEST_CODE_SELECT_PREFACE = 1001
        private const val REQUEST_CODE_SELECT_VIDEO = 1000
        private const val REQUEST_CODE_CROP_PREFACE = 1002
        /**
         * Cover aspect ratio of 375:211, used both for sizing the preview box and as the crop
         * shape.
         */
        private const val PREFACE_STANDARD_WIDTH = 375
        private const val PREFACE_STANDARD_HEIGHT = 211
        /**
         * Bytes per megabyte (1,048,576), used to turn upload sizes into the megabyte values on
         * screen.
         */
        private const val MBYTE_RATE = 1024 * 1024
        private const val SAMPLE_VIDEO_URL =
            "https://media.example/static/sample_intro_video.mp4"
    }
}
