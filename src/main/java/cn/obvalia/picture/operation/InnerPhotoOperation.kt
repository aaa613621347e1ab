/*
 * Uploads a list of InnerPhoto objects one at a time and reports either the collected JSON of
 * every photo or the first failure. uploadInnerPhotos handles the photo at currentIndex. Photos
 * that need no upload are appended and skipped at once. Others go through uploadOneInnerPhoto,
 * whose success callback calls uploadInnerPhotos again with the next index, so uploads run
 * strictly in order. Results build up in the instance field sPhotoList, which is reset only on the
 * first, non-recursive call. Progress shows through XCProgressHUD or a given LoadingDialog. The
 * companion prepares compressed photos with thumbnails from local paths and deletes those files
 * afterwards.
 */
package cn.obvalia.picture.operation

import android.app.Activity
import android.text.TextUtils
import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.picture.PictureMessageTask
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.network.HttpEngine
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.dialog.LoadingDialog
import com.obvalia.talk.baseservice.file.RendavelPhotoUploader
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import org.json.JSONArray
import org.json.JSONException

class InnerPhotoOperation {

    /**
     * Holds one JSON entry per finished photo, in list order; recursive calls share it through
     * this instance.
     */
    private var sPhotoList = JSONArray()

    /**
     * @param tag 非空时取图片完整url，否则取相对uri
     * @param currentIndex 当前图片的位置
     * @param skipSafetyCheck 是否跳过安全检测
     * @param photo 每一个图片
     * @param onePhotoUploadListener 调用上传方法的回调
     */
    private fun uploadOneInnerPhoto(tag: Any?, currentIndex: Int, skipSafetyCheck: Boolean,
                                    photo: InnerPhoto, onePhotoUploadListener: OnePhotoUploadListener?) {
        // A photo that needs no upload is reported as a success right away, unchanged.
        if (!photo.needUpload()) {
            onePhotoUploadListener?.onePhotoUploadSuccess(currentIndex, photo)
            return
        }
        val uploader = RendavelPhotoUploader()
        val cookieMap = hashMapOf<String, String>()
        val uploadFiles = arrayListOf<HttpEngine.UploadFile>()
        // Only the file at originPath() is sent, paired with "data" and the MIME type image/jpeg;
        // the thumbnail file is not uploaded.
        uploadFiles.add(HttpEngine.UploadFile(File(photo.originPath()), "data",
                "image/jpeg"))
        uploader.upload(skipSafetyCheck, cookieMap, uploadFiles) { task ->
            if (task.result.success) {
                // If the response lacks the tiny or origin object, or its key, the path becomes an
                // empty string through optString or the ?: fallback.
                val tinyObj = task.result.data.optJSONObject(TINY)
                val originObj = task.result.data.optJSONObject(ORIGIN)
                val uploadedPhoto: InnerPhoto
                // Only whether tag is null matters; its value is never read. Non-null reads the
                // "url" key, null reads the "uri" key.
                uploadedPhoto = if (tag != null) {
                    //服务器返回图片完整uri
                    InnerPhoto(tinyObj?.optString(URL) ?: "",
                                    originObj?.optString(URL) ?: "", false)
                } else {
                    //服务器返回图片相对uri
                    InnerPhoto(tinyObj?.optString(URI) ?: "",
                            originObj?.optString(URI) ?: "", false)
                }
                onePhotoUploadListener?.onePhotoUploadSuccess(currentIndex,
                        uploadedPhoto)
            } else {
                // Failure keeps the photo's index so the list caller can report its position.
                onePhotoUploadListener?.onPhotoUploadFailed(currentIndex, task.result.errMsg())
            }
        }
    }

    /**
     * @param tag 非空时取图片完整url，否则取相对uri
     * @param activity 用于显示和关闭progress dialog
     * @param skipSafetyCheck 是否跳过安全检测
     * @param photos 图片list
     * @param currentIndex 从第几个开始
     * @param isRecursion 默认false；是否递归
     * @param listener 回调
     */
    internal fun uploadInnerPhotos(tag: Any?, activity: Activity?,
                                   skipSafetyCheck: Boolean, photos: ArrayList<InnerPhoto>,
                                   currentIndex: Int, isRecursion: Boolean,
                                   dialog: LoadingDialog?,
                                   listener: ListPhotoUploadListener?) {
        // An empty list reports success with a new empty array before any progress UI is shown or
        // dismissed.
        if (photos.isEmpty()) {
            listener?.listPhotoUploadSuccess(JSONArray())
            return
        }

        // Only the outer call clears the results; recursive calls pass true so earlier photos stay
        // in the array.
        if (!isRecursion) {
            sPhotoList = JSONArray()
        }

        // currentIndex must be a valid index of photos, or this throws.
        val photo = photos[currentIndex]

        // The message is 1-based: at currentIndex 1 of 3 photos the text "2 / 3" is formatted into
        // R.string.E0. With no dialog the HUD is shown again on each step.
        if (activity != null) {
            if (dialog == null) {
                XCProgressHUD.show(activity, activity.getString(R.string.E0, (currentIndex + 1).toString() + LINE + photos.size.toString()))
            } else {
                dialog.updateMessage(activity.getString(R.string.E0, (currentIndex + 1).toString() + LINE + photos.size.toString()))
            }
        }

        // An already uploaded photo is added as it is and the next index follows at once in the
        // same call stack, with no network wait.
        if (!photo.needUpload()) {
            try {
                sPhotoList.put(photo.toJson())
            } catch (e: JSONException) {
            } finally {
                // The finally block keeps the chain going even if toJson throws, and that photo is
                // then left out of the result. For example, size 3 and index 2 gives 3 > 3, false,
                // so the list finishes.
                if (photos.size > (currentIndex + 1)) {
                    uploadInnerPhotos(tag, activity, skipSafetyCheck, photos, currentIndex + 1, true, dialog, listener)
                } else {
                    // Closes whichever progress UI was used for this run, then hands over the
                    // collected array.
                    if (dialog == null) {
                        activity?.let { XCProgressHUD.dismiss(it) }
                    } else {
                        dialog.dismiss()
                    }
                    listener?.listPhotoUploadSuccess(sPhotoList)
                }
            }
            return
        }

        // The upload is asynchronous, so the next photo starts only inside onePhotoUploadSuccess.
        uploadOneInnerPhoto(tag, currentIndex, skipSafetyCheck, photo,
                object : OnePhotoUploadListener {
                    override fun onePhotoUploadSuccess(index: Int, innerPhoto: InnerPhoto) {
                        try {
                            sPhotoList.put(innerPhoto.toJson())
                            // index is the currentIndex passed to uploadOneInnerPhoto, so this
                            // moves to the next photo.
                            if (photos.size > (index + 1)) {
                                uploadInnerPhotos(tag, activity, skipSafetyCheck, photos, index + 1, true, dialog, listener)
                            } else {
                                if (dialog == null) {
                                    activity?.let { XCProgressHUD.dismiss(it) }
                                } else {
                                    dialog.dismiss()
                                }
                                listener?.listPhotoUploadSuccess(sPhotoList)
                            }
                        } catch (e: JSONException) {

                        }
                    }

                    // The first failure stops the chain, and later photos are never tried.
                    // Progress is closed, a toast shows the 1-based position with the message, and
                    // the results collected so far are not passed to the listener.
                    override fun onPhotoUploadFailed(index: Int, msg: String?) {
                        if (dialog == null) {
                            activity?.let { XCProgressHUD.dismiss(it) }
                        } else {
                            dialog.dismiss()
                        }
                        activity?.let {
                            RendavelToastUtils.showLENGTH_LONG(activity.getString(R.string.L,
                                    index + 1, msg))
                        }
                        listener?.listPhotoUploadFailed(msg)
                    }
                })

    }

    companion object {

        /**
         * Keys read from the upload response's data object; LINE separates the position and total
         * in the progress text.
         */
        private const val URI = "uri"
        private const val URL = "url"
        private const val TINY = "tiny"
        private const val ORIGIN = "origin"
        private const val LINE = " / "

        /**
         * 根据路径创建图片
         */
        internal fun createLocalInnerPhotos(
            selectedPictures: ArrayList<String>?
        ): ArrayList<InnerPhoto> {
            val photos = arrayListOf<InnerPhoto>()

            // A null or empty list gives an empty result.
            if (selectedPictures.isNullOrEmpty()) {
                return photos
            }

            for (item in selectedPictures) {
                if (TextUtils.isEmpty(item)) {
                    continue
                }
                val sourcePath = item
                // The compressed copy is named by the current time in milliseconds, inside the
                // saved-files directory.
                val cacheFile = "${AppStoragePaths.savedFilesDir()}${System.currentTimeMillis()}"
                //Compress: source file into cache file
                if (!BitmapUtil.compress(File(sourcePath), File(cacheFile), BitmapUtil.COMPRESS_SIZE)) {
                    break
                }
                // The thumbnail path is the compressed path with "thumb" appended, made from the
                // compressed copy rather than the source.
                val thumbFile = cacheFile + "thumb"
                //Compress: compressed path, thumbnail path
                if (!PictureMessageTask.createThumbnail(BaseApp.getApplication(), File(cacheFile),
                                File(thumbFile))) {
                    break
                }
                // The thumbnail path goes first and the compressed path second; originPath() and
                // thumbPath() later return these.
                photos.add(InnerPhoto(thumbFile, cacheFile))
            }
            return photos
        }

        /**
         * 删除对应图片的文件
         */
        internal fun deleteTemplateFiles(innerPhotos: ArrayList<InnerPhoto>) {
            // Deletes both the compressed file and the thumbnail of each photo.
            for (item in innerPhotos) {
                deleteTemplateFile(item)
            }
        }

        /**
         * 删除对应图片的文件
         */
        private fun deleteTemplateFile(innerPhoto: InnerPhoto) {
            // The result of File.delete is ignored, so files that are missing or cannot be deleted
            // pass silently.
            var file = File(innerPhoto.originPath())
            file.delete()
            file = File(innerPhoto.thumbPath())
            file.delete()
        }
    }

}
