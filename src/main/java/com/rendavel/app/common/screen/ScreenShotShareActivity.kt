/*
 * Builds a shareable image from a saved screenshot and a mini-program QR code, then offers it for
 * sharing to WeChat chat or Moments. ARouter fills the three injected fields in initData, which
 * also decodes the screenshot into bitmap. initViews depends on that bitmap: it inflates the
 * portrait or landscape share layout, puts in the cached QR image and the scaled screenshot, and
 * renders the layout into a new bitmap. That composed bitmap is shown on screen and handed to
 * ViewModuleShare together with a derived local save path. Every button in registerListeners
 * closes the screen, and the share buttons share first.
 */
package com.rendavel.app.common.screen

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.BaseActivityScreenShotBinding
import com.obvalia.talk.baseservice.util.ViewBitmapRenderer
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.bitmap.BitmapUtil
import java.io.File
import kotlin.jvm.JvmField
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/app_common/activity/screen/shot", name = "截屏分享操作")
class ScreenShotShareActivity : BaseBindingActivity<RendaVelViewModel, BaseActivityScreenShotBinding>(), CustomAdapt {

    /**
     * Required source file, set by ARouter.inject in initData; initData returns false if it is
     * empty or the file does not exist.
     */
    @JvmField
    @Autowired(name = "filepath", desc = "截屏文件存储路径，必填")
    var screenShotFilePath = ""

    /**
     * Inserted with a leading underscore before the extension of screenShotFilePath to form the
     * local image path.
     */
    @JvmField
    @Autowired(name = "generate_suffix", desc = "保存图片在文件名结尾加标记，默认值为空，不保存图片")
    var generateSuffix = ""

    /**
     * Must be non-empty for initData to succeed; only its image-loader cache path is read, so
     * nothing is downloaded here.
     */
    @JvmField
    @Autowired(desc = "小程序二维码图片url")
    var qrCodeUrl = ""

    /**
     * Decoded screenshot; the create methods dereference it with !!, so they rely on initData
     * having set it.
     */
    private var bitmap: Bitmap? = null
    private var viewModuleShare: ViewModuleShare? = null

    /**
     * Reads the current configuration, so the choice follows the orientation at the moment
     * initViews runs.
     */
    private fun isHorizontal(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Gives the same answer as isBaseOnWidth: true unless isScreenLandscape reports landscape.
     */
    override fun checkIsBaseOnWidth(): Boolean {
        return isBaseOnWidth()
    }

    /**
     * Resolves through the Kotlin property for getSizeInDp, so the base size is 375.
     */
    override fun getBaseSizeInDP(): Float {
        return sizeInDp
    }

    @SuppressLint("InflateParams")
    private fun createShareImageHorizontal(): Bitmap {
        // Landscape variant; it differs from createShareImage only in the layout it inflates.
        val shareLayout = LayoutInflater.from(this).inflate(R.layout.p, null, false)
        val qrCodeImage = shareLayout.findViewById<ImageView>(R.id.A)
        val bitmap = BitmapUtil.loadBitmap(
            ImageLoadUtil.getInstance().getCachePath(this.qrCodeUrl),
            0
        )
        qrCodeImage.setImageBitmap(bitmap)
        val width = AutoSizeUtils.dp2px(this, 375f)
        // Keeps the screenshot's aspect ratio using integer division; for example, a 1080x2340
        // screenshot at a width of 750 px gives 2340*750/1080 = 1625.
        val height = this.bitmap!!.height * width / this.bitmap!!.width
        val screenshotImage = shareLayout.findViewById<ImageView>(R.id.B)

        // Uses safe calls because a view may have no layout params; in that case the size is not
        // applied to the image view.
        screenshotImage.layoutParams?.width = width
        screenshotImage.layoutParams?.height = height
        screenshotImage.setImageBitmap(this.bitmap)
        val shareView = shareLayout.findViewById<View>(R.id.p)
        // Renders the share view at the screenshot's scaled size, not at the natural size of the
        // inflated layout.
        return ViewBitmapRenderer.render(shareView, width, height, 0)
    }

    @SuppressLint("InflateParams")
    private fun createShareImage(): Bitmap {
        // Portrait variant, inflating a different layout but filling the same view ids.
        val shareLayout = LayoutInflater.from(this).inflate(R.layout.o, null, false)
        val qrCodeImage = shareLayout.findViewById<ImageView>(R.id.A)
        val bitmap = BitmapUtil.loadBitmap(
                ImageLoadUtil.getInstance().getCachePath(this.qrCodeUrl),
                0
        )
        qrCodeImage.setImageBitmap(bitmap)
        val width = AutoSizeUtils.dp2px(this, 375f)
        val height = this.bitmap!!.height * width / this.bitmap!!.width
        val screenshotImage = shareLayout.findViewById<ImageView>(R.id.B)
        screenshotImage.layoutParams?.width = width
        screenshotImage.layoutParams?.height = height
        screenshotImage.setImageBitmap(this.bitmap)
        val shareView = shareLayout.findViewById<View>(R.id.p)
        return ViewBitmapRenderer.render(shareView, width, height, 0)
    }

    /**
     * Matches the 375 dp width that the share image is rendered at.
     */
    override fun getSizeInDp(): Float {
        return 375f
    }

    override fun getLayoutResId(): Int {
        return R.layout.e
    }

    override fun initData(): Boolean {
        // Must run before the checks, because the fields stay empty until injection.
        ARouter.getInstance().inject(this)
        if (TextUtils.isEmpty(screenShotFilePath) || TextUtils.isEmpty(qrCodeUrl)) {
            return false
        }

        if (!File(screenShotFilePath).exists()) {
            return false
        }

        // A null result, for example from a file that cannot be decoded, makes initData fail.
        bitmap = BitmapUtil.loadBitmap(screenShotFilePath, 0)
        return bitmap != null
    }

    override fun initViews() {
        // The composed bitmap shadows the bitmap field; the field still holds the raw screenshot.
        val bitmap = if (isHorizontal()) { createShareImageHorizontal() } else { createShareImage() }
        mBindingView.imgShare.setImageBitmap(bitmap)

        viewModuleShare = ViewModuleShare(this, ViewModuleShare.WXMediaType.kImage)
        // Only the image is set; the text fields are empty.
        viewModuleShare?.apply { setShareContent("", "", "", bitmap, "") }

        // Saved copy path: the suffix is inserted before the file extension
        val index = screenShotFilePath.lastIndexOf(".")
        // For example, "/a/shot.png" with suffix "x" becomes "/a/shot_x.png"; an empty suffix
        // still gives "/a/shot_.png".
        val shotPath = StringBuilder(screenShotFilePath).insert(index,"_" + generateSuffix).toString()

        viewModuleShare?.setLocalImagePath(shotPath)
    }

    override fun isBaseOnWidth(): Boolean {
        return !isScreenLandscape()
    }

    override fun onScreenShot(path: String?, generateSuffix: String, qrCodeUrl: String) {

    }

    /**
     * Each share button calls shareIfAvailable and then finishes the screen, so this screen is
     * closed after any choice.
     */
    override fun registerListeners() {
        mBindingView.shareWechat.setOnClickListener {
            viewModuleShare?.shareIfAvailable(SocialType.kWeiXin)
            finish()
        }
        mBindingView.shareWechat.setOnClickListener {
            viewModuleShare?.shareIfAvailable(SocialType.kWeiXin)
            finish()
        }

        mBindingView.shareCircle.setOnClickListener {
            viewModuleShare?.shareIfAvailable(SocialType.kWeiXinCircle)
            finish()
        }

        mBindingView.shareCircle.setOnClickListener {
            viewModuleShare?.shareIfAvailable(SocialType.kWeiXinCircle)
            finish()
        }

        mBindingView.close.setOnClickListener { finish() }
        mBindingView.close.setOnClickListener { finish() }
    }
}
