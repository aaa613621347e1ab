/*
 * Collects upload settings through chained setters and, on build(), starts one InnerPhotoOperation
 * run over the chosen photos. Its result goes to both kinds of listener.
 */
package cn.obvalia.picture.operation

import android.app.Activity
import com.obvalia.account.image.InnerPhoto
import com.obvalia.talk.baseservice.dialog.LoadingDialog
import org.json.JSONArray

/**
 *上传图片的Builder
 */
class UploadBuilder() {

    /**
     * Stays null with the no-argument constructor; then no progress UI or failure toast is shown.
     */
    private var activity: Activity? = null
    /**
     * Empty by default, so build() with no photos reports success with an empty array at once.
     */
    private var inPhotos = arrayListOf<InnerPhoto>()
    /**
     * Index the upload starts from; it must be within the photo list.
     */
    private var currentIndex = 0
    private var skipSafetyCheck = false
    private var tag: Any? = null
    /**
     * When true, the run does not clear its result array, but each build uses a new operation
     * whose array starts empty anyway.
     */
    private var isRecursion = false
    private var listenerNew: ListPhotoUploadListener? = null
    private var listener: AllPhotosUploadedListener? = null
    private var loadingDialog: LoadingDialog? = null

    constructor(activity: Activity) : this() {
        this.activity = activity
    }

    /**
     *不传入图片不进行上传，直接返回
     */
    fun build() {

        // A new operation is made for each build, so separate builds never share results.
        InnerPhotoOperation().uploadInnerPhotos(tag, activity, skipSafetyCheck, inPhotos,
                currentIndex, isRecursion, loadingDialog, object : ListPhotoUploadListener {
            // Each outcome goes to the AllPhotosUploadedListener first, then to the
            // ListPhotoUploadListener; either may be null.
            override fun listPhotoUploadFailed(msg: String?) {
                listener?.allPhotosUploadFailed(msg)
                listenerNew?.listPhotoUploadFailed(msg)
            }

            override fun listPhotoUploadSuccess(photos: JSONArray) {
                listener?.allPhotosUploaded(photos)
                listenerNew?.listPhotoUploadSuccess(photos)
            }
        })
    }

    fun setCurrentIndex(currentIndex: Int): UploadBuilder {
        this.currentIndex = currentIndex
        return this
    }

    fun setInnerPhoto(innerPhoto: InnerPhoto): UploadBuilder {
        // Replaces any earlier list with a one-element list.
        this.inPhotos = arrayListOf(innerPhoto)
        return this
    }

    fun setInnerPhotos(innerPhotos: ArrayList<InnerPhoto>): UploadBuilder {
        // Keeps the caller's list itself, so changes to it during the upload affect what is
        // uploaded.
        this.inPhotos = innerPhotos
        return this
    }

    fun setListener(listener: ListPhotoUploadListener?): UploadBuilder {
        this.listenerNew = listener
        return this
    }

    fun setAllPhotosUploadedListener(listener: AllPhotosUploadedListener?): UploadBuilder {
        this.listener = listener
        return this
    }

    fun setSkipSafetyCheck(skipSafetyCheck: Boolean): UploadBuilder {
        this.skipSafetyCheck = skipSafetyCheck
        return this
    }

    fun setTag(tag: Any?): UploadBuilder {
        this.tag = tag
        return this
    }

    fun setRecursion(isRecursion: Boolean): UploadBuilder {
        this.isRecursion = isRecursion
        return this
    }

    fun setLoadingDialog(loadingDialog: LoadingDialog?): UploadBuilder {
        this.loadingDialog = loadingDialog
        return this
    }
}
