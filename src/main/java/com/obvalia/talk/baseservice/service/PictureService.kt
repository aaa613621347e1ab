/*
 * Declares picture operations served through ARouter. They cover opening a picture view for a
 * request code and turning chosen local paths into InnerPhoto objects. Those objects can be
 * uploaded singly or in a batch, and their temporary files deleted afterwards. Single uploads
 * report through separate success and optional error callbacks, and batch uploads through one
 * JSONArray callback.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.InnerPhoto
import com.obvalia.talk.baseservice.dialog.LoadingDialog
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption

import org.json.JSONArray

interface PictureService : IProvider {
    fun openPicture(context: Context, pictures: ArrayList<Picture>, selectedPictures: ArrayList<Picture>?, showBigPictureOption: ShowBigPictureOption?, requestCode: Int)

    fun createLocalInnerPhotos(selectedPictures: ArrayList<String>): ArrayList<InnerPhoto>

    /**
     * tag and skipSafetyCheck have defaults but come before required parameters, so a Kotlin
     * caller that omits them must pass photo and the listeners by name.
     */
    fun uploadOneInnerPhoto(tag: Any? = null, skipSafetyCheck: Boolean = true, photo: InnerPhoto, listener: ((position: Int, url: InnerPhoto) -> Unit), errorListener: ((code: Int, msg: String) -> Unit)?)

    fun uploadInnerPhotos(tag: Any?, activity: Activity, inPhotos: ArrayList<InnerPhoto>, loadingDialog: LoadingDialog?, listener: ((result: JSONArray) -> Unit))

    fun deleteTemplateFiles(selectedPictures: ArrayList<InnerPhoto>)
}
