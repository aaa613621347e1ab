/*
 * Starts picture or video selection and image cropping, and turns the returned Intent into Uris,
 * file paths or Picture objects. startSelectPicture reads a Builder. On Android 13 and up, unless
 * only a photo is wanted, it opens the system document picker, or the photo picker when no
 * document handler exists; otherwise it routes to an in-app selection page. The result Intent is
 * then passed to getSelectResults, getSelectResultsPaths or getSelectResultsPictures. The latter
 * two copy system Uris into the image cache as pick_ files, which cleanTempPictures deletes later.
 */
package com.obvalia.baselogic.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import androidx.annotation.RequiresApi
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import com.yalantis.ucrop.UCrop
import java.io.File

object LocalPictureSelectUtils {
    /**
     * Holds the options that startSelectPicture reads. Each setter stores its value and returns
     * the same Builder for chaining; the only check is the cap on the selection count.
     */
    class Builder {
        @BusinessType
        internal var businessType = 0

        /**
         * The annotation documents 1 to 100, but setSelectCount enforces only the upper bound, so
         * values below 1 pass through.
         */
        @IntRange(from = 1, to = 100)
        internal var selectCount = 1
        internal var isImage = true
        internal var justTakePhoto = false
        /**
         * Passed as permission_message to the in-app page only; the system pickers never read it.
         */
        internal var permissionMessage = ""
        /**
         * Used in startActivityForResult for the system pickers and sent as a parameter to the
         * in-app page.
         */
        internal var requestCode = 0
        /**
         * needConfirmSelect, needClassroomWhiteBoard and showCamera reach only the in-app page.
         */
        internal var needConfirmSelect = true
        internal var needClassroomWhiteBoard = false
        internal var showCamera = true
        fun setBusinessType(@BusinessType businessType: Int): Builder {
            this.businessType = businessType
            return this
        }

        fun setIsImage(isImage: Boolean): Builder {
            this.isImage = isImage
            return this
        }

        fun setJustTakePhoto(justTakePhoto: Boolean): Builder {
            this.justTakePhoto = justTakePhoto
            return this
        }

        fun setNeedConfirmSelect(needConfirmSelect: Boolean): Builder {
            this.needConfirmSelect = needConfirmSelect
            return this
        }

        fun setNeedWhiteboard(needWhiteboard: Boolean): Builder {
            needClassroomWhiteBoard = needWhiteboard
            return this
        }

        fun setPermissionMessage(permissionMessage: String): Builder {
            this.permissionMessage = permissionMessage
            return this
        }

        fun setRequestCode(requestCode: Int): Builder {
            this.requestCode = requestCode
            return this
        }

        fun setSelectCount(selectCount: Int): Builder {
            // Example: 250 is stored as 100, while 0 or a negative count is kept as given.
            this.selectCount = selectCount.coerceAtMost(100)
            return this
        }

        fun setShowCamera(show: Boolean): Builder {
            showCamera = show
            return this
        }
    }

    /**
     * The IntDef has source retention, so it only checks call sites and does not exist at runtime.
     * The value is forwarded only to the in-app page.
     */
    @IntDef(
        BusinessType.DEFAULT,
        BusinessType.PHOTO_ALBUM_IMAGE,
        BusinessType.INNER_PHOTO,
        BusinessType.CHAT_IMAGE
    )
    @Retention(
        AnnotationRetention.SOURCE
    )
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER
    )
    annotation class BusinessType {
        companion object {
            const val DEFAULT = 0
            const val PHOTO_ALBUM_IMAGE = 1
            const val INNER_PHOTO = 2
            const val CHAT_IMAGE = 3
        }
    }

    /**
     * 启动图片裁剪（输入为文件）
     */
    fun startPhotoCrop(
        activity: Activity,
        widthAspect: Int,
        heightAspect: Int,
        inputFile: File,
        outputFile: File,
        requestCode: Int
    ): Boolean {
        // Files under the app's private root are wrapped in a file Uri directly. When that root is
        // null, the prefix "invalid" takes its place, so the BitmapUtil route below is taken
        // instead.
        if (inputFile.path.startsWith(AppStoragePaths.appPrivateRootDir() ?: "invalid")) {
            return startPhotoCrop(
                activity,
                widthAspect,
                heightAspect,
                Uri.fromFile(inputFile),
                outputFile,
                requestCode
            )
        }

        val uri = BitmapUtil.getFileUri(activity, inputFile.path)
        // The !! throws NullPointerException if BitmapUtil returns no Uri for the path.
        return startPhotoCrop(activity, widthAspect, heightAspect, uri!!, outputFile, requestCode)
    }

    /**
     * 启动图片裁剪（输入为 Uri）
     */
    fun startPhotoCrop(
        activity: Activity,
        widthAspect: Int,
        heightAspect: Int,
        inputUri: Uri,
        outputFile: File,
        requestCode: Int
    ): Boolean {

        // 2. 准备裁剪后的输出文件
        val destinationUri = Uri.fromFile(outputFile)
        // 3. 配置UCrop
        val ucrop = UCrop.of(inputUri, destinationUri)
            .withAspectRatio(widthAspect.toFloat(), heightAspect.toFloat()) // 设置裁剪比例
        // 4. 启动裁剪
        ucrop.start(activity, requestCode)
        // The value is true once the crop screen is started; the crop outcome arrives later
        // through onActivityResult with requestCode.
        return true
    }

    /**
     * 根据 URI 动态获取扩展名
     */
    private fun getExtensionFromUri(context: Context, uri: Uri): String {
        val mimeType = context.contentResolver.getType(uri)  // e.g., "image/jpeg", "video/mp4"
        // Example: "video/mp4" gives mp4. A video type with no known extension falls back to mp4,
        // and a null or other unknown type falls back to jpg.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        // 兜底策略：如果获取不到扩展名，默认图片存为 jpg，视频存为 mp4
        return extension ?: if (mimeType?.startsWith("video/") == true) "mp4" else "jpg"
    }

    private fun isSafSupported(context: Context): Boolean {
        // 创建标准的 SAF 意图
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*" // 只查询图片类型
        }
        // 查找是否有应用能处理这个意图
        val resolveInfo = intent.resolveActivity(context.packageManager)
        return resolveInfo != null
    }

    /**
     * Deletes only files whose names start with pick_, the prefix the copy helpers below give
     * their output. Other cache files stay, and delete failures are ignored.
     */
    fun cleanTempPictures() {
        try {
            val imageDir = AppStoragePaths.imageCacheDir()
            if (imageDir != null) {
                val imageDirFile = File(imageDir)
                if (imageDirFile.exists() && imageDirFile.isDirectory) {
                    val files = imageDirFile.listFiles()
                    // listFiles returns null on an I/O error, in which case nothing is deleted.
                    if (files == null) {
                        return
                    }
                    for (file in files) {
                        val fileName = file.name
                        if (fileName.startsWith("pick_")) {
                            file.delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The callback runs at most once, with either Uris or paths but never both. It is not run at
     * all when the Intent yields neither.
     */
    fun getSelectResults(
        data: Intent?,
        callback: (uris: List<Uri>?, paths: List<String>?) -> Unit
    ) {
        // On 13 and up, the Uris in data are read first; with none (the in-app page that
        // startSelectPicture falls back to), its "pics" extra. clipData holds multi-select
        // results, and data.data holds a single pick.
        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {

            val uris = ArrayList<Uri>()
            val clipData = data?.clipData
            if (data != null && clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    val uri = item.uri
                    uris.add(uri)
                }
            } else if (data?.data != null) {
                data.data?.let { uris.add(it) }
            }

            // An empty list falls through to the "pics" extra instead of returning.
            if (uris.isNotEmpty()) {
                callback.invoke(uris, null)
                return
            }
        }

        // The "pics" list from the in-app picker is used. Non-Picture items and null
        // paths are dropped.
        val pictures = data?.getSerializableExtra("pics") as ArrayList<*>?
        if (pictures?.isNotEmpty() == true) {
            val picturePaths = ArrayList<String>()
            for (item in pictures) {
                if (item is Picture) {
                    item.path?.let { picturePaths.add(it) }
                }
            }
            // Example: a list holding a Picture with path /a.jpg, a Picture with a null path and a
            // String yields [/a.jpg]. If nothing survives, the callback is skipped.
            if (picturePaths.isNotEmpty()) {
                callback.invoke(null, picturePaths)
            }
        }
    }

    /**
     * Flattens both result kinds into file paths. Each Uri is copied into the image cache and only
     * successful copies are listed, followed by any in-app paths. The API 33 requirement comes
     * from the annotation; getSelectResults itself reads Uris only on 13 and up.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun getSelectResultsPaths(
        context: Context,
        data: Intent?,
        callback: (picturePaths: List<String>?) -> Unit
    ) {
        getSelectResults(data) { uris, paths ->
            val picturePaths = ArrayList<String>()
            if (uris != null) {
                for (uri in uris) {
                    val durFileName = getExtensionFromUri(context, uri)
                    val destPath =
                        File(AppStoragePaths.imageCacheDir(), "pick_${System.currentTimeMillis()}_${uri.hashCode()}.${durFileName}")
                    // A failed copy drops that Uri without notice.
                    val success = MediaFiles.copyExternalUriToAppStorage(context, uri, destPath.absolutePath)
                    if (success) {
                        picturePaths.add(destPath.absolutePath)
                    }
                }
            }
            if (paths != null) {
                picturePaths.addAll(paths)
            }
            // If every copy fails and there are no paths, the callback is not invoked.
            if (picturePaths.isNotEmpty()) {
                callback.invoke(picturePaths)
            }
        }
    }

    /**
     * Produces Picture objects. On 13 and up, copied Uris become new Pictures; below 13 only the
     * "pics" extra is read.
     */
    fun getSelectResultsPictures(
        context: Context,
        data: Intent?,
        callback: (pictures: List<Picture>?) -> Unit
    ) {
        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            // Uris are copied; the in-app page's pictures are passed on as delivered.
            getSelectResults(data = data, callback = { uris, paths ->
                val pictures = ArrayList<Picture>()
                if (uris != null) {
                    for (uri in uris) {
                        val extension = getExtensionFromUri(context, uri)
                        val destFile = File(
                            AppStoragePaths.imageCacheDir(),
                            "pick_${System.currentTimeMillis()}_${uri.hashCode()}.${extension}"
                        )
                        val success =
                            MediaFiles.copyExternalUriToAppStorage(context, uri, destFile.absolutePath)
                        if (success) {
                            val picturePath = destFile.absolutePath
                            val picture = Picture(picturePath)
                            // The MIME type comes from the source Uri, not from the copied file.
                            picture.mimeType = context.contentResolver.getType(uri)
                            pictures.add(picture)
                        }
                    }
                }
                if (paths != null) {
                    // The extra is read again here so that whole Picture objects are kept, not
                    // only their paths. The cast cannot see null, because paths is only non-null
                    // when this extra held a non-empty list.
                    for (item in data?.getSerializableExtra("pics") as ArrayList<*>) {
                        if (item is Picture && item.path != null) {
                            pictures.add(item)
                        }
                    }
                }
                if (pictures.isNotEmpty()) {
                    callback.invoke(pictures)
                }
            })
            // Returning here keeps the pre-13 branch from also running.
            return
        }

        val pictures = data?.getSerializableExtra("pics")
        val picturesList = ArrayList<Picture>()
        if (pictures is ArrayList<*>) {
            for (item in pictures) {
                // Unlike the 13-and-up branch, this keeps a Picture even when its path is null.
                if (item is Picture) {
                    picturesList.add(item)
                }
            }
        }

        if (picturesList.isNotEmpty()) {
            callback(picturesList)
        }
    }

    /**
     * 启动图片选择器（支持单选删选，多选，与拍照）
     */
    fun startSelectPicture(
        activity: Activity,
        builder: LocalPictureSelectUtils.Builder
    ) {
        // A photo-only request always goes to the in-app page, as does any request on devices
        // below 13.
        if (!builder.justTakePhoto && AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            if (isSafSupported(activity)) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = if (builder.isImage) "image/*" else "video/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // EXTRA_ALLOW_MULTIPLE only permits several picks; the document picker is given no
                // maximum, so selectCount is not enforced here.
                if (builder.selectCount > 1) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                activity.startActivityForResult(intent, builder.requestCode)
                return
            } else {
                // Reached only when no app handles the document intent.
                val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
                intent.type = if (builder.isImage) "image/*" else "video/*"
                if (builder.selectCount > 1) {
                    // The limit is set only above 1, so a count of 1 leaves the photo picker in
                    // single-item mode.
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, builder.selectCount)
                }
                val resolveInfos = AndroidPlatformUtil.resolveActivity(activity.packageManager, intent)
                // If the photo picker is missing too, control falls through to the in-app page.
                if (resolveInfos.isNotEmpty()) {
                    activity.startActivityForResult(intent, builder.requestCode)
                    return
                }
            }
        }
        // Every Builder option is forwarded under these keys. The in-app page's choice comes back
        // in the "pics" extra that the getSelectResults functions read.
        val params = Param()
        params.put("selectCount", builder.selectCount)
        params.put("needConfirmSelect", builder.needConfirmSelect)
        params.put("isSelectImage", builder.isImage)
        params.put("justTakePhoto", builder.justTakePhoto)
        params.put("businessType", builder.businessType)
        params.put("needWhiteboard", builder.needClassroomWhiteBoard)
        params.put("showCamera", builder.showCamera)
        params.put("requestCode", builder.requestCode)
        params.put("permission_message", builder.permissionMessage)
        RouterConstants.openUrl(activity, "/image_select/activity/select/picture", params)
    }
}
