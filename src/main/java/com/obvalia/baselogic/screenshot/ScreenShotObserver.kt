/*
 * Detects new screenshots by watching MediaStore image changes and reports each accepted one, with
 * a QR code URL, to the one registered Observe. startObserve creates a singleton that owns a
 * HandlerThread; its handler receives ContentObserver callbacks and delivers the reports. An image
 * change is accepted only if there is a current activity with storage permission, the URI is
 * external content, the path looks like a screenshot, and the add time is within 1.5 s of now and
 * at least 2 s after the last accepted one. Each report waits until the QR image has loaded, and
 * the URL is fetched and cached first when none is stored.
 */
package com.obvalia.baselogic.screenshot

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.utils.QrCodeModel
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

import java.io.File
import java.util.Locale

/**
 * 监听截屏
 */

@SuppressLint("StaticFieldLeak")
class ScreenShotObserver private constructor(private val context: Context) {

    /**
     * Started in init; its looper backs handler, so change callbacks and reports both run on this
     * thread.
     */
    private val handlerThread: HandlerThread
    /**
     * Set in register; parseUri returns early while it is still null.
     */
    private var contentResolver: ContentResolver? = null
    private var contentObserver: ContentObserver? = null
    /**
     * The single recipient of reports, replaced by each startObserve and cleared by stopObserve.
     */
    private var observer: Observe? = null
    /**
     * The QR URL last handed out; handleMessage passes an empty string while it is null.
     */
    private var qrCodeUrl: String? = null
    /**
     * DATE_ADDED of the last accepted screenshot, in seconds; starting at 0 lets the first
     * screenshot pass the gap test.
     */
    private var lastSnapshotAddTime: Long = 0
    private var handler: Handler? = null

    // 与上次截屏间隔超过1s，且添加时间在1.5s之内
    private fun matchAddTime(addTime: Long): Boolean {
        // DATE_ADDED is in seconds, so it is scaled to milliseconds before the age is taken. For
        // example, with 998 last accepted, addTime 1000 and now 1000800 ms, the age is 800 ms and
        // the gap is 2 s, so it matches; addTime 999 fails because 1 is not greater than 1.
        val currentTime = System.currentTimeMillis() - addTime * 1000
        val result = (addTime - lastSnapshotAddTime > 1 && currentTime < 1500)
        if (result) {
            // Only a match moves the last time, so rejected events do not push the window forward.
            lastSnapshotAddTime = addTime
        }
        return result
    }

    @SuppressLint("DefaultLocale")
    private fun matchPath(filePath: String): Boolean {
        // Needs "screenshot" somewhere in the lower-cased path and neither the generateSuffix
        // marker nor ".pending"; ".../Screenshots/Screenshot_01.png" matches, and an empty path
        // never does.
        return !(filePath.contains(RENDAVEL_GENERATE_SUFFIX) || filePath.contains(".pending")) && filePath.lowercase(
            Locale.getDefault()
        ).contains(
            "screenshot"
        )
    }

    private fun parseUri(uri: Uri?) {
        if (null == uri) {
            return
        }

        // Changes reported under INTERNAL_CONTENT_URI reach this point and stop at this check.
        if (!uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER)) {
            return
        }

        val resolver = contentResolver ?: return

        // With DATE_ADDED descending, the first row is the newest image when the URI names the
        // whole collection.
        val cursor = resolver.query(uri, PROJECTION, null, null, SORT_ORDER)
        if (cursor == null) {
            return
        }
        cursor.use { c ->
            if (!c.moveToFirst()) {
                return
            }

            val dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA)
            // A missing column gives an empty path or add time 0, and either one fails the
            // matchers below.
            val path = if (dataIndex >= 0) c.getString(dataIndex) else ""
            val addTimeIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)
            val addTime = if (addTimeIndex >= 0) c.getLong(addTimeIndex) else 0L
            if (matchPath(path) && matchAddTime(addTime)) {
                // With a cached URL the report goes out once that image loads, and the URL is
                // refreshed in the background; a new URL is stored and preloaded but does not
                // trigger a second report.
                val qrCodeUrl = BaseSPConstants.qrCodeUrl
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    this.qrCodeUrl = qrCodeUrl
                    ImageLoadUtil.getInstance().loadImage(
                        qrCodeUrl
                    ) { _, _, _ ->
                        val msg = Message.obtain()
                        // The path travels as the message object and is turned into the callback
                        // and broadcast in handleMessage.
                        msg.obj = path
                        handler?.sendMessage(msg)
                    }

                    QrCodeModel(HttpTaskBuilder.getLifecycleOwner(context)) {
                        if (!TextUtils.isEmpty(it) && !TextUtils.equals(qrCodeUrl, it)) {
                            BaseSPConstants.setQrCodeUrl(it)
                            ImageLoadUtil.getInstance().loadImage(
                                it
                            ) { _, _, _ ->

                            }
                        }
                    }
                } else {
                    // With no cached URL the report waits for QrCodeModel; an empty result stores
                    // nothing and sends no report for this screenshot.
                    QrCodeModel(HttpTaskBuilder.getLifecycleOwner(context)) {
                        this.qrCodeUrl = it
                        if (!TextUtils.isEmpty(it)) {
                            BaseSPConstants.setQrCodeUrl(it)
                            ImageLoadUtil.getInstance().loadImage(
                                it
                            ) { _, _, _ ->
                                val msg = Message.obtain()
                                msg.obj = path
                                handler?.sendMessage(msg)
                            }

                        }
                    }
                }
            }
        }
    }

    private fun register() {
        // Unregistering first means repeated startObserve calls do not leave the observer
        // registered twice.
        unregister()
        contentResolver = context.contentResolver
        // Built with handler, so onChange and parseUri run on the background thread, not the main
        // thread.
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                val activity = AppLifeMgr.getInstance().currentActivity()
                var result = false
                // Without a current activity or storage permission the change is dropped, not kept
                // for later.
                if (null != activity) {
                    result = PermissionUtil.checkStoragePermission(activity)
                }

                if (result) {
                    parseUri(uri)
                }
            }
        }

        // Passing true also delivers changes for URIs below each collection, such as single image
        // rows.
        contentResolver?.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
            contentObserver!!
        )
        contentResolver?.registerContentObserver(
            MediaStore.Images.Media.INTERNAL_CONTENT_URI, true,
            contentObserver!!
        )
    }

    private fun unregister() {
        if (null != contentObserver) {
            val contentResolver: ContentResolver = context.contentResolver
            contentResolver.unregisterContentObserver(contentObserver!!)
        }
    }

    companion object {
        private val EXTERNAL_CONTENT_URI_MATCHER =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
        private const val RENDAVEL_GENERATE_SUFFIX = "rendavel_generate"
        private const val SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC"

        private val PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
        )

        /**
         * Creates the singleton once, under a lock and holding the application context, then
         * installs observe and re-registers; a later call replaces the previous observer.
         */
        fun startObserve(context: Context, observe: Observe) {
            if (null == instance) {
                synchronized(ScreenShotObserver::class.java) {
                    if (null == instance) {
                        instance = ScreenShotObserver(context.applicationContext)
                    }
                }
            }
            instance?.observer = observe
            instance!!.register()
        }

        /**
         * Messages already queued still send the scan broadcast, but with observer cleared they
         * skip the callback.
         */
        fun stopObserve() {
            instance?.observer = null
            instance?.unregister()
        }

        private var instance: ScreenShotObserver? = null
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block runs after
     * handler is set to null and its assignment is the one that stays.
     */
    init {
        handlerThread = HandlerThread("content_observer")
        handlerThread.start()

        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (observer != null) {
                    observer!!.onScreenShot(
                        msg.obj.toString(),
                        RENDAVEL_GENERATE_SUFFIX, qrCodeUrl ?: ""
                    )
                }
                val file = File(msg.obj.toString())
                // Requests a media scan of the screenshot file, delivered only to receivers
                // registered with LocalBroadcastManager inside the app.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )

            }
        }
    }
}
