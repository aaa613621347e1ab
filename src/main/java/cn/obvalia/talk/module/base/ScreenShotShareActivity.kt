/*
 * Turns a saved screenshot into a shareable image. ARouter injects the file path and an optional
 * suffix in initData, and the file is decoded into screenShotBitmap. initViews places that bitmap
 * and a QR code for the user's share link into a layout chosen by orientation, renders it to a new
 * bitmap and shows it. The rendered bitmap goes to ShareDialog for the share buttons, and it is
 * written next to the original file when a suffix is given. Sizing follows the CustomAdapt
 * overrides with a 375 dp base, measured on width unless isScreenLandscape() is true.
 */
package cn.obvalia.talk.module.base

import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import base.talk.app.R
import base.talk.app.databinding.BaseActivityScreenShotBinding
import base.util.media.MediaScanner

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.ViewBitmapUtils
import com.obvalia.talk.baseui.utils.qrcode.QRCodeGenerator

import core.ui.image.ImageUtils
import core.ui.kit.base.activity.BaseBindingActivity
import core.ui.kit.base.presenter.BroadcastingPresenter
import core.ui.kit.base.share.ShareDialog
import core.ui.share.ShareChannel

import java.io.File

import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/talk/base/activity/screen/shot", name = "截屏分享操作")
class ScreenShotShareActivity : BaseBindingActivity<BroadcastingPresenter, BaseActivityScreenShotBinding>(), CustomAdapt {

    /**
     * Required: initData returns false when this is empty or names no existing file.
     */
    @Autowired(name = "filepath", desc = "截屏文件存储路径，必填")
    @JvmField
    var screenShotFilePath: String = ""

    /**
     * Empty means the rendered image is not saved; any other value goes before the extension of
     * the saved copy's name.
     */
    @Autowired(name = "generate_suffix", desc = "保存图片在文件名结尾加标记，默认值为空，不保存图片")
    @JvmField
    var generateSuffix: String = ""

    private var shareHelper: ShareDialog? = null
    private var screenShotBitmap: Bitmap? = null

    override fun getLayoutResId(): Int = R.layout.base_activity_screen_shot

    override fun initData(): Boolean {
        // Must run before the checks below, since both fields keep their empty defaults until
        // ARouter fills them.
        ARouter.getInstance().inject(this)

        if (TextUtils.isEmpty(screenShotFilePath)) {
            return false
        }
        val file = File(screenShotFilePath)
        if (!file.exists()) {
            return false
        }
        // A null decode makes initData return false, so the builders below can dereference
        // screenShotBitmap with !!.
        screenShotBitmap = ImageUtils.decodeBitmap(file.path, 0)
        return screenShotBitmap != null
    }

    override fun initViews() {
        // Landscape uses the horizontal layout with a smaller QR code; both branches return a
        // bitmap of the same computed size.
        val bitmap = if (isLandscape()) {
            createLandscapeShareBitmap()
        } else {
            createPortraitShareBitmap()
        }

        mBindingView.imgShare?.setImageBitmap(bitmap)
        mBindingView.imgShare?.setImageBitmap(bitmap)

        shareHelper = ShareDialog(this, ShareDialog.ShareDialogListener.kImage)
        shareHelper?.setShareContent("", "", "", bitmap, "")
        shareHelper?.setImagePath(screenShotFilePath)

        saveScreenShot(bitmap)
    }

    /**
     * Builds the portrait share image: an 87 dp QR code plus the screenshot scaled to
     * getSizeInDp() wide with its aspect ratio kept. The container is then rendered to a bitmap of
     * exactly that scaled size.
     */
    private fun createPortraitShareBitmap(): Bitmap {
        val shareContainer = LayoutInflater.from(this).inflate(R.layout.base_view_screen_shot_bottom, null, false)

        val qrSize = AutoSizeUtils.dp2px(this, 87F)
        val bitmap = QRCodeGenerator.createQRCode(getShareUrl(), qrSize, qrSize)

        val imgQRCode = shareContainer.findViewById<View>(R.id.imgQRCode) as ImageView
        imgQRCode.setImageBitmap(bitmap)
        val screenHeight = screenShotBitmap!!.height
        val screenWidth = screenShotBitmap!!.width
        val outWidth = AutoSizeUtils.dp2px(this, getSizeInDp())
        // Integer arithmetic truncates: a 1080x1920 screenshot with outWidth 750 px gives
        // 1920*750/1080 = 1333 px, not 1333.3.
        val outHeight = screenHeight * outWidth / screenWidth

        val imgScreenShot = shareContainer.findViewById<View>(R.id.imgScreenShot) as ImageView
        val layoutParams = imgScreenShot.layoutParams
        layoutParams?.width = outWidth
        layoutParams?.height = outHeight
        imgScreenShot.setImageBitmap(screenShotBitmap)

        val flShareImageContainer = shareContainer.findViewById<View>(R.id.flShareImageContainer)
        // Rendered at outWidth by outHeight, the same size given to imgScreenShot's layout params
        // above.
        return ViewBitmapUtils.createBitmap(flShareImageContainer, outWidth, outHeight, 0)
    }

    /**
     * Same steps as the portrait builder, but with the horizontal layout and a 60 dp QR code.
     */
    private fun createLandscapeShareBitmap(): Bitmap {
        val shareContainer = LayoutInflater.from(this).inflate(R.layout.base_view_screen_shot_bottom_horizontal, null, false)

        val qrSize = AutoSizeUtils.dp2px(this, 60F)
        val bitmap = QRCodeGenerator.createQRCode(getShareUrl(), qrSize, qrSize)

        val imgQRCode = shareContainer.findViewById<View>(R.id.imgQRCode) as ImageView
        imgQRCode.setImageBitmap(bitmap)
        val screenHeight = screenShotBitmap!!.height
        val screenWidth = screenShotBitmap!!.width
        val outWidth = AutoSizeUtils.dp2px(this, getSizeInDp())
        val outHeight = screenHeight * outWidth / screenWidth

        val imgScreenShot = shareContainer.findViewById<View>(R.id.imgScreenShot) as ImageView
        val layoutParams = imgScreenShot.layoutParams
        layoutParams?.width = outWidth
        layoutParams?.height = outHeight
        imgScreenShot.setImageBitmap(screenShotBitmap)

        val flShareImageContainer = shareContainer.findViewById<View>(R.id.flShareImageContainer)
        return ViewBitmapUtils.createBitmap(flShareImageContainer, outWidth, outHeight, 0)
    }

    private fun getShareUrl(): String {
        // The link is built on every call from the current account's user id, so the QR code
        // carries that user's id.
        val account = AppInstances.getAccount()

        return "https://www.talkapp.example/web/dist/m/kid-user/" +
                "gift-bag.html?uid=" + account.getUserId() + "&channel=20079"
    }

    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun checkIsBaseOnWidth(): Boolean {
        // Delegates to isBaseOnWidth so AutoSize and the share image width read the same settings.
        return isBaseOnWidth()
    }

    override fun getBaseSizeInDP(): Float {
        // Same base width that both builders convert to pixels for outWidth.
        return getSizeInDp()
    }

    override fun isBaseOnWidth(): Boolean {
        return !isScreenLandscape()
    }

    override fun getSizeInDp(): Float {
        return 375F
    }

    private fun saveScreenShot(bitmap: Bitmap?) {
        // Without a suffix the rendered image is shown and shared but never written to disk.
        if (TextUtils.isEmpty(generateSuffix)) {
            return
        }
        // Insert the suffix before the file extension
        val indexTag = screenShotFilePath.lastIndexOf(".")
        // Inserts before the last dot: shot.png with suffix share becomes shot_share.png, in the
        // same folder as the original.
        val destination = StringBuilder(screenShotFilePath).insert(indexTag, "_${generateSuffix}").toString()
        // Always written as PNG at quality 100, whatever the source file's extension, and the new
        // file is then handed to MediaScanner.
        ImageUtils.saveBitmap(bitmap, File(destination), Bitmap.CompressFormat.PNG, 100)
        MediaScanner(this, File(destination))
    }

    override fun onScreenShot(file: File?, generateSuffix: String) {
    }

    /**
     * Each share button sends the image through the dialog prepared in initViews and then closes
     * the activity; cancel only closes it.
     */
    override fun registerListeners() {

        mBindingView.tvShareWeChat.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                shareHelper?.shareTo(ShareChannel.kWeiXin)
                finish()
            }
        })

        mBindingView.tvShareWeChat?.setOnClickListener {
            ClickTracker.trackClick(it)
            shareHelper?.shareTo(ShareChannel.kWeiXin)
            finish()
        }

        mBindingView.tvShareWeChatCircle.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                shareHelper?.shareTo(ShareChannel.kWeiXinCircle)
                finish()
            }
        })

        mBindingView.tvShareWeChatCircle?.setOnClickListener {
            ClickTracker.trackClick(it)
            shareHelper?.shareTo(ShareChannel.kWeiXinCircle)
            finish()
        }

        mBindingView.tvCancel?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                finish()
            }
        })

        mBindingView.tvCancel?.setOnClickListener {
            ClickTracker.trackClick(it)
            finish()
        }
    }


}
