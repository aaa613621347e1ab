/*
 * PictureService is an ARouter provider contract covering the picture lifecycle. It selects
 * courseware items, converts chosen file paths into CoursePicture objects, uploads them, loads
 * single pictures and releases them. Results arrive through callbacks, not return values, except
 * for the path conversion.
 */
package com.obvalia.talk.baseui.service

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import com.shared.model.CoursePicture
import com.shared.ui.kit.picture.model.CoursewareItem
import com.shared.ui.kit.picture.model.CoursewareLoader

import org.json.JSONArray

interface PictureService : IProvider {
    /**
     * uploadedPictures and loader may be null; maxCount caps how many pictures can be selected.
     */
    fun selectPictures(
        activity: Context,
        pictures: ArrayList<CoursewareItem>,
        uploadedPictures: ArrayList<CoursewareItem>?,
        loader: CoursewareLoader?,
        maxCount: Int
    )

    /**
     * The callback receives the upload results as a JSONArray.
     */
    fun uploadPictures(
        context: Activity,picturesListSelected: ArrayList<CoursePicture>,
        tag: Any?, callback: (picturesResultArray: JSONArray) -> Unit
    )

    /**
     * errorCallback is optional and, when given, receives an Int tip code and a message.
     */
    fun loadPicture(
        imageLoadTag: Any?,
        coursePicture: CoursePicture,
        callback: (picPreviewResult: Int, picture: CoursePicture) -> Unit,
        errorCallback: ((tips: Int, message: String) -> Unit)?
    )

    /**
     * Synchronously maps local file paths to CoursePicture objects.
     */
    fun convertToPictures(selectedPaths: ArrayList<String>): ArrayList<CoursePicture>

    fun releasePictures(pictures: ArrayList<CoursePicture>)
}
