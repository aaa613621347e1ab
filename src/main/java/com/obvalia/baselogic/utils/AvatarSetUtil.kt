/*
 * Runs the avatar change flow: a click on the view passed to setAvatarView opens the picture
 * picker, onActivityResult passes the picked Uri or path to a crop step, and a successful crop is
 * uploaded through the account task unless disableAutoUpload was called. Cropping goes to uCrop,
 * or, when a system crop activity exists and enableSystemCrop is true, to a choice between the
 * system cropper and uCrop in a sheet. Both croppers write to the same clippedFile in the public
 * picture cache, which getSelectedImage and the upload read. The host must forward its
 * onActivityResult calls here, and the listener hears when selection starts and how the upload
 * ended.
 */
package com.obvalia.baselogic.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.XCProgressHUD
import com.obvalia.account.callback.AccountTaskCallbackBase
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.TKLog
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.LogEx
import com.obvalia.utils.Util
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.file.FileIo
import com.obvalia.utils.storage.AppStoragePaths
import com.yalantis.ucrop.UCrop
import java.io.File

class AvatarSetUtil(
    private val activity: Activity,
    listener: AvatarSetListener
) : AccountTaskCallbackBase,
    View.OnClickListener {
    private val onAvatarSetListener: AvatarSetListener = listener
    /**
     * Crop output shared by both croppers, created lazily in the public picture cache; while it is
     * null an upload sends an empty path.
     */
    private var clippedFile: File? = null
    /**
     * Copy of the source image given to the system cropper, deleted once that crop succeeds.
     */
    private var inputFile: File? = null
    /**
     * When true a successful crop starts the upload at once; when false the caller reads
     * getSelectedImage and calls trySubmitAvatarToServer itself.
     */
    private var uploadPhotoAfterCrop = true
    private var avatarView: View? = null

    //是否使用系统的剪切图片
    private var enableSystemCrop = false

    /**
     * Files under the app's private root are read by path, and other paths are resolved to a
     * content Uri, or read by path when the media store has none (a photo just taken). If
     * appPrivateRootDir() is null, the "invalid" prefix keeps any path from matching.
     */
    private fun startPhotoCrop(pathUri: String) {
        var srcUri: Uri
        srcUri = if (pathUri.startsWith(AppStoragePaths.appPrivateRootDir() ?: "invalid")) {
            Uri.fromFile(File(pathUri))
        } else {
            BitmapUtil.getImageContentUri(activity, pathUri) ?: Uri.fromFile(File(pathUri))
        }
        // The crop intent is built before the choice so the package manager can report whether any
        // activity handles it.
        val cropIntent = Intent("com.android.camera.action.CROP")
        val list = AndroidPlatformUtil.resolveActivity(
            activity.packageManager, cropIntent
        )
        if (list.isNotEmpty() && enableSystemCrop) {
            if (clippedFile == null) {
                clippedFile = File(AppStoragePaths.publicPictureCacheDir() + ".clipped")
            }
            // Removing the previous output makes getSelectedImage return null if this crop is
            // cancelled, instead of an older picture.
            clippedFile?.delete()
            val pickupItems = ArrayList<XCEditSheet.Item>()
            // The sheet item ids are the CROP_PICTURE_* constants that the callback below compares
            // selectId against.
            pickupItems.add(XCEditSheet.Item(CROP_PICTURE_SYSTEM, "Channel one"))
            pickupItems.add(XCEditSheet.Item(CROP_PICTURE_CROP, "Channel two"))
            XCEditSheet.show(activity, null, pickupItems) { selectId ->
                val input: File?
                if (CROP_PICTURE_SYSTEM == selectId) {
                    if (inputFile == null) {
                        inputFile = File(AppStoragePaths.publicPictureCacheDir() + ".input")
                    }
                    input = inputFile
                    // The system cropper gets its own copy: private files are copied by path,
                    // others are streamed from srcUri through the content resolver.
                    if (input != null) {
                        if (pathUri.startsWith(AppStoragePaths.appPrivateRootDir() ?: "invalid")) {
                            FileIo.copyFile(File(pathUri), input)
                        } else {
                            FileIo.copyStreamToFile(
                                activity.contentResolver
                                    .openInputStream(srcUri), input
                            )
                        }
                    }
                    if (input != null && input.exists()) {
                        val inputUri: Uri = if (AndroidPlatformUtil.isAtLeastApi(
                                Build.VERSION_CODES.N
                            )
                        ) {
                            // 通过FileProvider创建一个content类型的Uri，进行封装
                            FileProvider.getUriForFile(
                                activity,
                                activity.packageName + ".fileProvider",
                                input
                            )
                        } else {
                            //兼容7.0以下版本
                            Uri.fromFile(input)
                        }
                        cropIntent.setDataAndType(inputUri, "image/*")
                        // Asks for a square 150x150 JPEG written to clippedFile instead of
                        // returned in the intent; the result comes back under
                        // REQUEST_CODE_CROP_AVATAR.
                        cropIntent.putExtra("crop", "true")
                        cropIntent.putExtra("aspectX", 1)
                        cropIntent.putExtra("aspectY", 1)
                        cropIntent.putExtra("scale", true)
                        cropIntent.putExtra("outputX", 150)
                        cropIntent.putExtra("outputY", 150)
                        cropIntent.putExtra("output", Uri.fromFile(clippedFile))
                        cropIntent.putExtra(
                            "outputFormat",
                            Bitmap.CompressFormat.JPEG
                        )
                        cropIntent.putExtra("return-data", false)
                        LogEx.log("use default avatar crop")
                        cropIntent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        activity.startActivityForResult(
                            cropIntent,
                            REQUEST_CODE_CROP_AVATAR
                        )
                    } else {
                        TKLog.log("ImageCrop", "Input file not exists!!!")
                        RendavelToastUtils.showLENGTH_LONG(activity.getString(R.string.D0))
                    }
                } else if (CROP_PICTURE_CROP == selectId) {
                    // uCrop reports back under UCrop.REQUEST_CROP, which onActivityResult handles
                    // in its own branch.
                    UCrop.of(srcUri, Uri.fromFile(clippedFile))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(PHOTO_MAX_SAVE_WIDTH, PHOTO_MAX_SAVE_WIDTH)
                        .start(activity)
                }
            }
        } else {
            // With no system cropper, or with system crop off, the resolved Uri goes straight to
            // uCrop.
            startPhotoCrop(srcUri)
        }
    }

    private fun startPhotoCrop(pathUri: Uri) {
        if (clippedFile == null) {
            clippedFile =
                File(AppStoragePaths.publicPictureCacheDir() + ".clipped")
        }
        clippedFile?.delete()
        // Output is square and no more than PHOTO_MAX_SAVE_WIDTH on each side, e.g. a 2000x2000
        // crop is saved at 800x800.
        UCrop.of(pathUri, Uri.fromFile(clippedFile))
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(PHOTO_MAX_SAVE_WIDTH, PHOTO_MAX_SAVE_WIDTH)
            .start(activity)
    }

    private fun startSelectAvatar() {
        AndroidPlatformUtil.hideSoftInput(activity)
        LocalPictureSelectUtils.startSelectPicture(
            activity,
            LocalPictureSelectUtils.Builder().apply {
                // The picker's result returns under this code, which onActivityResult matches; the
                // confirm step is skipped.
                setRequestCode(REQUEST_CODE_SELECT_AVATAR)
                setNeedConfirmSelect(false)
                setPermissionMessage(
                    if (AndroidPlatformUtil.isChineseLocale()) "用于拍照或者选择图片作为头像上传" else ""
                )
            }
        )
        // The listener is told when the picker is launched, before any picture is chosen.
        onAvatarSetListener.onSelectAvatar()
    }

    fun disableAutoUpload() {
        uploadPhotoAfterCrop = false
    }

    fun getSelectedImage(): Bitmap? {
        // Returns null until a crop has written its output.
        return if (clippedFile != null && clippedFile!!.exists()) {
            BitmapUtil.decodeBitmap(clippedFile!!.path, PHOTO_MAX_SAVE_WIDTH)
        } else {
            null
        }
    }

    /**
     * Returns true only for successful results with one of this helper's request codes, so the
     * host can skip its own handling; cancelled results and foreign codes return false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (resultCode == Activity.RESULT_OK && REQUEST_CODE_SELECT_AVATAR == requestCode) {
            LocalPictureSelectUtils.getSelectResults(
                data
            ) { uriList: List<Uri?>?, pathList: List<String?>? ->
                val uri = uriList?.getOrNull(0)
                val path = pathList?.getOrNull(0)

                // The Uri is preferred over the path; if both are missing nothing starts, yet the
                // result still counts as handled.
                if (uri != null) {
                    startPhotoCrop(uri)
                } else if (!TextUtils.isEmpty(path)) {
                    startPhotoCrop(path!!)
                }
            }
            return true
        } else if (resultCode == Activity.RESULT_OK && UCrop.REQUEST_CROP == requestCode) {
            if (uploadPhotoAfterCrop) {
                trySubmitAvatarToServer()
            }
            return true
        } else if (resultCode == Activity.RESULT_OK && REQUEST_CODE_CROP_AVATAR == requestCode) {
            // The system crop's input copy is no longer needed once the output exists.
            if (inputFile != null) {
                inputFile!!.delete()
            }
            if (uploadPhotoAfterCrop) {
                trySubmitAvatarToServer()
            }
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        // Only the view registered through setAvatarView starts selection.
        if (avatarView != null && avatarView == v) {
            UMAnalyticsHelper.reportEvent(
                activity,
                false,
                2,
                Util.getTrackExtra(),
                "1.2_A512436_page.2_Default_area.2_A512438_ele"
            )
            startSelectAvatar()
        }
    }

    override fun onTaskFinished(res: Boolean, tips: String?) {
        // Dismisses the progress shown by trySubmitAvatarToServer before the listener gets the
        // result.
        XCProgressHUD.dismiss(activity)
        onAvatarSetListener.onSetAvatarFinished(res, tips)
    }

    fun setAvatarView(view: View) {
        this.avatarView = view
        view.setOnClickListener(this)
    }

    fun trySubmitAvatarToServer() {
        XCProgressHUD.show(activity)
        // Called before any crop, this sends an empty path to setAvatar.
        val path = if (clippedFile != null) clippedFile!!.absolutePath else ""
        AccountHelper.getAccountTask().setAvatar(path, this)
    }

    interface AvatarSetListener {
        fun onSelectAvatar()
        fun onSetAvatarFinished(res: Boolean, tips: String?)
    }

    companion object {
        private const val CROP_PICTURE_SYSTEM = 1
        private const val CROP_PICTURE_CROP = 2
        /**
         * onActivityResult matches on these codes alone, so they must differ from other request
         * codes the host activity uses.
         */
        private const val REQUEST_CODE_CROP_AVATAR = 126434
        private const val REQUEST_CODE_SELECT_AVATAR = 126435
        private const val PHOTO_MAX_SAVE_WIDTH = 800
    }
}
