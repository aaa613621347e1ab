/*
 * Routable picture service that hands local photo file work to InnerPhotoOperation, opens the
 * large-picture viewer through ARouter, and wraps UploadBuilder for batch and single uploads. init
 * stores a context, while the methods shown take their own context or activity. Upload results
 * come back through listener objects, and each one forwards to the Kotlin lambda the caller
 * supplied. Callers receive the parsed JSON for a batch upload, or a rebuilt InnerPhoto for a
 * single upload.
 */
package cn.obvalia.picture.component

import android.app.Activity
import android.content.Context

import cn.obvalia.picture.operation.AllPhotosUploadedListener
import cn.obvalia.picture.operation.InnerPhotoOperation
import cn.obvalia.picture.operation.ListPhotoUploadListener
import cn.obvalia.picture.operation.UploadBuilder

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.InnerPhoto
import com.obvalia.talk.baseservice.dialog.LoadingDialog
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import com.obvalia.talk.baseservice.service.PictureService

import org.json.JSONArray

@Route(path = "/image_select/service/picture/operation", name = "PictureModule对外提供的接口")
class PictureServiceImpl : PictureService {
    private var mContext: Context? = null
    override fun createLocalInnerPhotos(selectedPictures: ArrayList<String>): ArrayList<InnerPhoto> {
        return InnerPhotoOperation.createLocalInnerPhotos(selectedPictures)
    }

    override fun deleteTemplateFiles(selectedPictures: ArrayList<InnerPhoto>) {
        return InnerPhotoOperation.deleteTemplateFiles(selectedPictures)
    }

    override fun init(context: Context) {
        mContext = context
    }

    override fun openPicture(
        context: Context,
        pictures: ArrayList<Picture>,
        selectedPictures: ArrayList<Picture>?,
        showBigPictureOption: ShowBigPictureOption?,
        requestCode: Int
    ) {
        // With no pictures nothing is launched, so the caller gets no activity result for
        // requestCode.
        if (pictures.isEmpty()) return
        // A null option falls back to a default ShowBigPictureOption, and the picture lists are
        // then stored on it before it is serialized into the route.
        val option = showBigPictureOption ?: ShowBigPictureOption()
        option.setPictures(pictures, selectedPictures)
        // The cast requires an Activity; any other kind of Context throws ClassCastException here.
        ARouter.getInstance()
            .build("/image_select/activity/show/big")
            .withSerializable("options", option)
            .navigation(context as Activity, requestCode)
    }

    /**
     * Batch upload: the activity and the optional dialog go to the builder, and listener receives
     * the JSON array once all photos have been uploaded.
     */
    override fun uploadInnerPhotos(tag: Any?, activity: Activity, inPhotos: ArrayList<InnerPhoto>, loadingDialog: LoadingDialog?, listener: (JSONArray) -> Unit) {
        UploadBuilder(activity)
            .setTag(tag)
            .setInnerPhotos(inPhotos)
            .setLoadingDialog(loadingDialog)
            .setAllPhotosUploadedListener(object : AllPhotosUploadedListener {
                override fun allPhotosUploaded(photos: JSONArray) {
                    listener.invoke(photos)
                }

            })
            .build()
    }

    override fun uploadOneInnerPhoto(tag: Any?, skipSafetyCheck: Boolean, photo: InnerPhoto, listener: (Int, InnerPhoto) -> Unit, errorListener: ((Int, String) -> Unit)?) {
        // A single upload is built without an activity, and both callbacks always receive 0 as
        // their integer argument.
        UploadBuilder()
                .setSkipSafetyCheck(skipSafetyCheck)
                .setTag(tag)
                .setInnerPhoto(photo)
                .setListener(object : ListPhotoUploadListener {
                    override fun listPhotoUploadFailed(msg: String?) {
                        // A null failure message is replaced before it reaches errorListener, so
                        // the lambda always gets a non-null String.
                        errorListener?.invoke(0, msg ?: "")
                    }

                    override fun listPhotoUploadSuccess(photos: JSONArray) {
                        // Only the first element of the result array is parsed back into a new
                        // InnerPhoto.
                        val photo = InnerPhoto().parseJson(photos.optJSONObject(0))
                        listener.invoke(0, photo)
                    }

                })
                .build()
    }
}
