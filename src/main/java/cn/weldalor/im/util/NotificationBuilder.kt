/*
 * Collects notification settings through chained setters and posts them with NotificationManager
 * under the id given to the constructor. build posts at once when no large icon URL is set.
 * Otherwise it first asks ResourceManager for the icon and posts on either success or failure, so
 * a failed download still shows the notification without the icon. getNotification turns the
 * stored fields into a Notification and mutes sound and vibration at night unless forced. On API
 * 26 and above the channel ids come from initChannels, so that must run before notifications are
 * built.
 */
package cn.weldalor.im.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.widget.RemoteViews

import com.rendavel.web.resource.ResourceManager
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppKeyValueStore

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 通知构造器
 */
class NotificationBuilder constructor(private val context: Context, private val notifyID: Int, private val highImportant: Boolean = false) {
    /**
     * 获取通知的内容
     * @return
     */
    var content = ""
        private set
    private var contentIntent: PendingIntent? = null
    private var largeIconUrl = ""
    private var largeIcon: Bitmap? = null
    private var remoteViews: RemoteViews? = null
    private var ticker: CharSequence = ""
    private var title = ""
    private var smallIcon: Int = 0
    private var needSound = false//是否需要声音
    private var forceSound = false// 是否在23:00-08:00之间也强制提醒
    private var startTime: Long = 0
    private var showStartTime: Boolean = false
    /**
     * Zero or a negative value selects the default flags in getNotification.
     */
    private var notificationFlags = 0//通知类型

    /**
     * 判断当前时间是否在23:00-08:00之间
     *
     * @return true为在23:00-08:00之间，否则false
     */
    @SuppressLint("SimpleDateFormat")
    private fun currentTimeIs23_08(): Boolean {
        val date = Date(System.currentTimeMillis())
        val format = SimpleDateFormat("HH")
        val time = format.format(date)
        // HH is zero-padded to two digits, so text comparison matches numeric order: "07" is below
        // "08" and "23" reaches "23", both giving true, while "12" gives false.
        return time < "08" || time >= "23"
    }

    private fun showNotification() {
        (context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(notifyID, getNotification())
    }

    /**
     * 构建通知
     */
    fun build() {
        if (largeIconUrl.isEmpty()) {
            showNotification()
        } else {

            // Both callbacks end in showNotification, so the notification is posted whichever way
            // the download settles.
            ResourceManager.getInstance().downloadResource(largeIconUrl, object : ResourceManager.OnDownloadResourceCallback {
                override fun onFail(url: String?, errorCode: Int, errMsg: String?) {
                    showNotification()
                }

                override fun onSuccess(fromCache: Boolean, url: String, localUrl: String?) {
                    if (!localUrl.isNullOrEmpty()) {
                        largeIcon = BitmapUtil.decodeFile(localUrl.removePrefix("file://"), BitmapFactory.Options())
                    }
                    showNotification()
                }
            })
        }

    }

    /**
     * 取消通知
     */
    fun cancel() {
        (context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notifyID)

    }

    /**
     * 获取Notification对象
     *
     * @return
     */
    fun getNotification(): Notification {
        // Channels do not exist below API 26, so the plain constructor is used there.
        // highImportant picks between the two ids made by initChannels.
        val builder = if (AndroidPlatformUtil.isSdkVersionAtLeast(26)) Notification.Builder(context, if (highImportant) highImportantChannelId else originChannelId) else Notification.Builder(context)
        builder.setSmallIcon(smallIcon)
        builder.setTicker(ticker)
        builder.setCustomContentView(remoteViews)
        builder.setWhen(startTime)
        builder.setShowWhen(showStartTime)
        // An empty title or content is left unset rather than passed as blank text.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title)
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content)
        }
        contentIntent?.let { intent ->
            builder.setContentIntent(intent)
        }
        largeIcon?.let {
            builder.setLargeIcon(it)
        }
        // Outside quiet hours, or when forceSound is set, vibration follows the stored
        // vibrate_settings flag (on when never stored), and sound is added only when needSound is
        // true. For example, needSound true at 10:00 with the flag unset yields DEFAULT_VIBRATE or
        // DEFAULT_SOUND.
        val notification = builder.notification
        // 震动与声音，23:00-08:00之间非强制提醒时全部关闭
        notification.defaults = (if (forceSound || !currentTimeIs23_08()) {
            (if (AppKeyValueStore.getBoolean("vibrate_settings", true)) (notification.defaults or Notification.DEFAULT_VIBRATE) else (notification.defaults and Notification.DEFAULT_VIBRATE.inv()
                    )) or (if (needSound) Notification.DEFAULT_SOUND else 0)
        } else {
            // Quiet hours without forceSound clear every default, including any the builder had
            // already set.
            0
        })

        // 默认点击后自动取消并闪灯
        notification.flags = if (notificationFlags <= 0) Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS else notificationFlags
        notification.ledARGB = Color.GREEN//闪光颜色
        //flag属性必须设置为FLAG_SHOW_LIGHTS才能起作用
        notification.ledOnMS = 500
        notification.ledOffMS = 1000
        // On API 26 and above, importance comes from the high-importance channel instead. Older
        // versions raise the priority field for highImportant, and a missing field is ignored so
        // the notification is still returned.
        if (!AndroidPlatformUtil.isSdkVersionAtLeast(26) && highImportant) {
            try {
                notification.priority = 1
            } catch (e: NoSuchFieldError) {
            }

        }
        return notification
    }

    /**
     * 设置通知显示的内容
     *
     * @param content 通知内容
     * @return
     */
    fun setContent(content: String): NotificationBuilder {
        this.content = content
        return this
    }

    /**
     * 设置 PendingIntent，当点击此通知以后，PendingIntent里面的业务逻辑的驱动
     *
     * @param contentIntent 通知指向的PendingIntent
     * @return
     */
    fun setContentIntent(contentIntent: PendingIntent?): NotificationBuilder {
        this.contentIntent = contentIntent
        return this
    }

    /**
     * 类型
     * @param flags
     * @return
     */
    fun setFlag(flags: Int): NotificationBuilder {
        this.notificationFlags = flags
        return this
    }

    /**
     * 设置Icon的url，发完整的链接地址，notificationbuilder会下载icon然后以bitMap的格式设进去
     *
     * @param imageUrl
     * @return
     */
    fun setLargeIcon(imageUrl: String? = null): NotificationBuilder {
        // A null URL is stored as empty, which makes build post without downloading.
        largeIconUrl = imageUrl ?: ""
        return this
    }

    /**
     * 设置 RemoteViews 等，可以订制一些更为特殊的显示效果
     *
     * @param remoteViews
     * @return
     */
    fun setRemoteViews(remoteViews: RemoteViews): NotificationBuilder {
        this.remoteViews = remoteViews
        return this
    }

    /**
     * 设置通知小图标： 此资源 id 对应的图像会在手机顶上 bar 的左边看到
     *
     * @param smallIcon
     * @return
     */
    fun setSmallIcon(smallIcon: Int): NotificationBuilder {
        this.smallIcon = smallIcon
        return this
    }

    /**
     * 是否需要声音
     *
     * @param sound 是否需要声音
     * @return
     */
    fun setSound(sound: Boolean, forceSound: Boolean = false): NotificationBuilder {
        // forceSound lets sound and vibration through during 23:00-08:00; without it, those hours
        // mute both regardless of sound.
        this.needSound = sound
        this.forceSound = forceSound
        return this
    }

    /**
     * startTime becomes the notification's when value, and it is only displayed when showStartTime
     * is true.
     */
    fun setStartTime(startTime: Long, showStartTime: Boolean = false): NotificationBuilder {
        this.startTime = startTime
        this.showStartTime = showStartTime
        return this
    }

    /**
     * 设置通知出现时在状态栏公告信息
     *
     * @param ticker
     * @return
     */
    fun setTicker(ticker: CharSequence): NotificationBuilder {
        this.ticker = ticker
        return this
    }

    /**
     * 设置通知标题
     *
     * @param title 设置要显示的主题内容
     * @return
     */
    fun setTitle(title: String): NotificationBuilder {
        this.title = title
        return this
    }


    companion object {
        var originChannelId = ""
            private set
        var highImportantChannelId = ""
            private set


        /**
         * Derives both channel ids from the suffix with distinct d. and h. wrappers and stores
         * them for getNotification. It then registers a low-importance and a high-importance
         * channel, with lights and badges off, in a single call. The ids are stored even when no
         * NotificationManager is returned.
         */
        fun initChannels(context: Context, channelIdSuffix: String) {
            originChannelId = "d.$channelIdSuffix.d"
            highImportantChannelId = "h.$channelIdSuffix.h"
            (context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let {
                NotificationChannel(originChannelId, channelIdSuffix + "_low_important", NotificationManager.IMPORTANCE_LOW).let { channel ->
                    channel.enableLights(false)
                    channel.setShowBadge(false)
                    NotificationChannel(highImportantChannelId, channelIdSuffix + "_high_important", NotificationManager.IMPORTANCE_HIGH).let { channel1 ->
                        channel1.enableLights(false)
                        channel1.setShowBadge(false)
                        it.createNotificationChannels(arrayListOf(channel, channel1))
                    }
                }
            }
        }

        /**
         * A fixed id lets a later notify or cancelNotification with the same value replace or
         * remove the same posted notification.
         */
        const val S_PUSH_SERVICE_NOTIFY_ID = 1440816149

        /**
         * 来电通知的id
         */
        const val S_INCOMING_CALL_NOTIFY_ID = 1470016305


        const val S_CALL_SERVICE_NOTIFY_ID = 1441120616

        /**
         * Lets callers cancel by id without keeping a builder instance, doing what cancel does for
         * notifyID.
         */
        fun cancelNotification(context: Context, notifyID: Int) {
            (context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                    ?.cancel(notifyID)
        }

    }
}
