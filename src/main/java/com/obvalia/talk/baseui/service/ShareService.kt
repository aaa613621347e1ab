/*
 * ShareService is an ARouter provider contract for sharing links and images and for building share
 * sheets. The create methods return an XCEditSheet.OnEditItemSelectedListener for the caller to
 * attach to a sheet, so sharing happens when an item is picked, not when the method returns.
 * Results come back through an ICallback, a PictureBitmap or Kotlin lambdas, depending on the
 * method. setShareParam stores key-value settings for the implementation to use.
 */
package com.obvalia.talk.baseui.service

import android.app.Activity
import android.graphics.Bitmap

import cn.cydevex.ui.widget.XCEditSheet

import com.alibaba.android.arouter.facade.template.IProvider

import com.shared.model.PictureBitmap
import com.shared.social.ShareChannel
import com.shared.ui.kit.share.ShareContent

import core.foundation.base.share.ICallback

import org.json.JSONObject

interface ShareService : IProvider {

    companion object

    /**
     * Takes any value type, so the implementation decides how each key is read.
     */
    fun setShareParam(key: String, value: Any)

    /**
     * url, title and image may be null, while desc is required.
     */
    fun shareLink(activity: Activity, url: String?, title: String?, desc: String, image: String?, callback: PictureBitmap)

    fun shareImage(activity: Activity, type: Int, channel: Int, shareContent: ShareContent?, callback: ICallback, image: Bitmap?, id: Long, title: String, desc: String)

    /**
     * shareListener may be null, and shareContent and image are optional.
     */
    fun shareWithCallback(activity: Activity, type: Int, content: String, isOpen: Boolean, shareContent: ShareContent?, callback: ICallback, image: Bitmap?, id: Long, title: String, desc: String, shareListener: XCEditSheet.OnEditItemSelectedListener?)

    fun createShareSheet(activity: Activity, type: Int, content: String, shareJson: JSONObject, isOpen: Boolean): XCEditSheet.OnEditItemSelectedListener

    /**
     * success and cancel let the caller react to the outcome of the share.
     */
    fun createShareSheetWithCallbacks(activity: Activity, type: Int, content: String, shareJson: JSONObject, success: () -> Unit, cancel: () -> Unit): XCEditSheet.OnEditItemSelectedListener

    fun createSimpleShareSheet(activity: Activity, type: Int, content: String, shareJson: JSONObject): XCEditSheet.OnEditItemSelectedListener

    /**
     * callback receives whether the share succeeded and the channel it went through.
     */
    fun createBitmapShareSheet(activity: Activity, content: String?, desc: String?, title: String, imgUrl: String?, image: Bitmap?, callback: (Boolean, ShareChannel) -> Unit): XCEditSheet.OnEditItemSelectedListener

    fun createImageShareSheet(activity: Activity, content: String, image: Bitmap?, desc: String, isShowReport: Boolean): XCEditSheet.OnEditItemSelectedListener

    /**
     * sheetCallback reports the channel picked and cancelCallback reports dismissal; the flags
     * control the bottom list and the report entry.
     */
    fun createFullShareSheet(activity: Activity, content: String, json: JSONObject, extendJson: JSONObject, isShowBottomList: Boolean, isShowReport: Boolean, title: String, desc: String, sheetCallback: (ShareChannel) -> Unit, cancelCallback: () -> Unit, channel: ShareChannel): XCEditSheet.OnEditItemSelectedListener
}
