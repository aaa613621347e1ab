/*
 * Shows an overlay view inside the activity's decor view with a title, a shared image and an
 * optional star count, and shares that image to the kWeiXinCircle channel. Launcher.show finds or
 * inflates the single instance by id, then sets the title, image URL and listener. Tapping the
 * button container loads the bitmap, writes it to a cache file and hands it to the ShareDialog.
 * The share result comes back through onShareReturn, which records a successful share and removes
 * the view; a touch outside the frame also removes it.
 */
package cn.obvalia.talk.module.classroom.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.LoadingDialogUtil

import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.classroom.leave.AfterClassShareRecorder

import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.BitmapUtils

import core.app.res.R
import core.base.ResourceUtils
import core.base.image.ImageLoader
import core.base.web.WebViewUtils

import lib.common.module.social.share.ShareDialog
import lib.common.share.ShareChannel
import lib.common.util.DrawableUtils

import java.io.File

class ShareTeacherAfterClassDialog @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseDialog(context, attrs, defStyleAttr),
  WebViewUtils.WebShareCallback {

   /**
    * The context must be an Activity, or the cast for the share module throws. The cache file name
    * is fixed once per instance from the current millisecond, so repeated shares overwrite the
    * same file.
    */
   override fun getViews() {
    dialogFrame = findViewById(R.id.alertDlgFrame)
    titleBgImage = findViewById(R.id.img_dialog_title_bg)
    titleText = findViewById(R.id.text_dialog_title)
    bodyLayout = findViewById(R.id.rl_body)
    shareImage = findViewById(R.id.img_share_image)
    shareButtonContainer = findViewById(R.id.ll_share_button_container)

    shareModule = ShareDialog(context as Activity, ShareDialog.ShareDialogListener.kImage)

    imageFile = File(AppInstances.getPathManager().getCachePath() + System.currentTimeMillis() + ".jpg")
  }

  private lateinit var dialogFrame: View
  private lateinit var titleBgImage: ImageView
  private lateinit var titleText: TextView
  private lateinit var shareImage: ImageView
  private lateinit var bodyLayout: RelativeLayout
  private lateinit var shareButtonContainer: LinearLayout
  private lateinit var shareModule: ShareDialog
  private lateinit var imageFile: File

  private var imageUrl: String = ""
  private var dismissListener: DismissListener? = null

  /**
   * Only a visible dialog is detached and reported; the listener receives the confirmed flag
   * together with the current image URL.
   */
  fun dismiss(confirmed: Boolean) {
    if (visibility == View.VISIBLE) {
      (parent as ViewGroup?)?.removeView(this)
      dismissListener?.onDismiss(confirmed, imageUrl)
    }
  }

  // Scales the title background to the dialog width, keeping the drawable's aspect ratio.
  private fun adjustTitleLayout() {
    // The space_40 margin is taken once for each side of the screen.
    val marginX: Int = ResourceUtils.getDimension(context, R.dimen.space_40).toInt() * 2
    val realWidth = AndroidVersion.getScreenWidth(context)
    val titleDrawable =
      DrawableUtils.getDrawable(context, R.drawable.share_teacher_after_class_dialog_title_bg)
    val realHeight = if (titleDrawable != null) titleDrawable.intrinsicHeight else 0
    val defaultWidth =
      if (titleDrawable != null) titleDrawable.intrinsicWidth else 0
    // A zero product means the drawable is missing or has a zero dimension; returning here avoids
    // dividing by zero below and leaves the inflated sizes as they are.
    if (realHeight * defaultWidth == 0) {
      return
    }

    var titleWidth = realWidth - marginX
    titleWidth -= ResourceUtils.getDimension(context, R.dimen.space_3).toInt() * 2

    // Example: a 600x216 drawable on a 1080 px screen with space_40 = 40 and space_3 = 3 gives
    // titleWidth 994 and titleHeight 216*994/600 = 357 after integer division.
    val titleHeight = realHeight * titleWidth / defaultWidth
    titleBgImage.layoutParams.height = titleHeight
    titleBgImage.layoutParams.width = titleWidth
    titleBgImage.setImageDrawable(titleDrawable)

    (titleText.layoutParams as FrameLayout.LayoutParams?)?.let {
      // Continuing the example, 357*94/108 = 310 px.
      it.height = titleHeight * 94 / 108
    }

    (bodyLayout.layoutParams as FrameLayout.LayoutParams?)?.let {
      // The body starts halfway down the title image, so the image overlaps the body's top edge by
      // 178 px in the example.
      it.topMargin = titleHeight / 2
    }
  }

  /**
   * Both calls use views and shareModule, which getViews must already have assigned, or the
   * lateinit access throws.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    adjustTitleLayout()
    bindShareButton()
  }

  /**
   * A successful share is recorded against the current account id, and the dialog closes whether
   * or not the share succeeded.
   */
  override fun onShareReturn(success: Boolean, sc: ShareChannel?) {
    if (success) {
      AfterClassShareRecorder.record(AppInstances.getAccount().getId())
    }
    dismiss(success)
  }

  private fun bindShareButton() {
    shareModule.setOnShareListener(this)
    shareButtonContainer.setOnClickListener { view: View ->
      ClickTracker.trackClick(view)
      // Before setImageUrl has run, the URL is empty and a click does nothing.
      if (!imageUrl.isEmpty()) {
        AppInstances.getImageLoader().loadBitmap(imageUrl, object : ImageLoader.LoadListener {
            override fun onLoadComplete(
              result: Boolean,
              loadImg: Bitmap?,
              msg: String?
            ) {
              // The loading dialog is dismissed on both success and failure.
              if (context is Activity) {
                LoadingDialogUtil.dismiss(context as Activity)
              }

              // If loading fails, nothing is shared and the dialog stays open.
              if (result && loadImg != null) {
                BitmapUtils.saveBitmap(loadImg, imageFile)
                shareModule.setImagePath(imageFile.absolutePath)
                shareModule.setShareContent("", "", "", loadImg, "")
                // onShareCircle fires only when shareTo reports that it started; closing the
                // dialog waits for onShareReturn.
                if (shareModule.shareTo(ShareChannel.kWeiXinCircle)) {
                  dismissListener?.onShareCircle(imageUrl)
                }
              }
            }
          })
      }
    }
  }

  private fun setStarCountVisible(visible: Boolean) {
    findViewById<View>(R.id.text_share_star_count).visibility = if (visible) View.VISIBLE else View.GONE
  }

  private fun setImageUrl(imgUrl: String) {
    this.imageUrl = imgUrl
    AppInstances.getImageLoader().loadImage(imageUrl, shareImage)
  }

  private fun setTitle(titleStr: String) {
    titleText.text = titleStr
  }

  override fun getDialogContainer(): View? {
    return null
  }

  override fun onShareClick(channel: ShareChannel?) {}

  // Dismisses the dialog when a touch lands outside its frame.
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Only ACTION_DOWN is tested, and the raw event coordinates are compared with the frame's
    // global visible rect.
    if (event.action == MotionEvent.ACTION_DOWN) {
      val rect = Rect()
      val x = event.rawX.toInt()
      val y = event.rawY.toInt()
      dialogFrame.getGlobalVisibleRect(rect)
      if (!rect.contains(x, y)) {
        dismiss(false)
        return true
      }
    }
    // Every touch is consumed, so views beneath the overlay never receive it.
    return true
  }

  /**
   * onDismiss runs on each dismissal of a visible dialog; onShareCircle runs when a share to the
   * kWeiXinCircle channel starts.
   */
  interface DismissListener {
    fun onDismiss(confirmed: Boolean, imgUrl: String)
    fun onShareCircle(imgUrl: String)
  }

  companion object Launcher {
    fun show(activity: Activity,
             title: String,
             imageUrl: String,
             visibleStarCount: Boolean,
             listener: DismissListener
    ): ShareTeacherAfterClassDialog {
      val inflater = LayoutInflater.from(activity)
      val rootView = activity.window.decorView as FrameLayout
      // An instance already attached under this id is reused, so a decor view holds at most one of
      // them; a reused dialog gets the new title, URL and listener.
      var dlg = rootView.findViewById<ShareTeacherAfterClassDialog?>(R.id.view_share_teacher)
      if (dlg == null) {
        dlg = inflater.inflate(R.layout.dlg_share_teacher_after_class, rootView, false) as ShareTeacherAfterClassDialog
        rootView.addView(dlg)
      }
      dlg.setTitle(title)
      dlg.setStarCountVisible(visibleStarCount)
      dlg.setImageUrl(imageUrl)
      dlg.dismissListener = listener
      return dlg
    }

    /**
     * Returns true only when an attached instance was found; that instance is then dismissed as
     * not confirmed.
     */
    fun dismissExisting(activity: Activity): Boolean {
      val rootView = activity.window.decorView as FrameLayout
      rootView.findViewById<ShareTeacherAfterClassDialog?>(R.id.view_share_teacher)?.let {
        it.dismiss(false)
        return true
      }
      return false
    }
  }
}
