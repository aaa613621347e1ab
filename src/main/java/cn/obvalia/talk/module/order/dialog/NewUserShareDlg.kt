/*
 * Shows a share dialog built from a PushBean. The Launcher inflates the layout, wraps the view in
 * a dialog, fills it through setData and shows it. Inflation runs onFinishInflate, which finds the
 * child views, binds the click handlers, creates the ShareDialog module and picks the image file.
 * setData fills the texts and loads the image; when loading ends, the bitmap is saved to that file
 * and kept in mBitamp. The moment and WeChat buttons pass the file path and bitmap to the share
 * module for their channel, and the close button dismisses the stored dialog.
 */
package cn.obvalia.talk.module.order.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.push.PushBean

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.DialogFactory
import com.obvalia.talk.baseui.utils.common.CommonUtils
import com.obvalia.talk.baseui.widgets.CornerImageView
import com.obvalia.utils.BitmapUtils
import com.obvalia.utils.toast.ToastUtil

import core.app.talk.R
import core.util.ResourceUtils
import core.util.image.load.ImageLoadListener
import core.util.web.WebViewUtils

import platform.module.kit.common.share.ShareDialog
import platform.module.share.ShareChannel

import java.io.File

class NewUserShareDlg(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), WebViewUtils.WebShareCallback {

    /**
     * Set by setOnDismiss and used only by the close button; it stays null until the Launcher sets
     * it.
     */
    private var dialog: AlertDialog? = null

    private var titleView: TextView? = null
    private var viceTitleView: TextView? = null
    private var descView: TextView? = null
    private var shareImageView: CornerImageView? = null
    private var momentButton: ImageView? = null
    private var wechatButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var containerView : View? = null
    /**
     * Created in onFinishInflate, so the share handlers depend on the view having been inflated
     * from XML before any click.
     */
    private lateinit var shareModule: ShareDialog

    companion object Launcher {
        /**
         * Returns without showing anything if the activity is null or its decor view is not a
         * FrameLayout. The decor view is passed to inflate only for layout params, and
         * attachToRoot is false, so the view is not added to it. The cast holds only if the
         * layout's root is this class. setData and setOnDismiss run before show, so the fields are
         * filled before the dialog appears.
         */
        fun show(activity: Activity?, pushBean: PushBean) {
            val container = activity?.window?.decorView as? FrameLayout

            if (container == null || activity == null) {
                return
            }

            val view =
                LayoutInflater.from(activity).inflate(R.layout.dlg_new_user_share, container, false) as NewUserShareDlg
            val dlg = DialogFactory.createDialog(activity, view)
            // A touch outside the dialog does not close it.
            dlg.setCanceledOnTouchOutside(false)
            view.setData(pushBean)
            view.setOnDismiss(dlg)
            dlg.show()
        }
    }

    private fun bindClickListeners() {
        // The two share handlers differ only in channel. They read shareImageFile and mBitamp at
        // click time, so they get whatever the image callback has stored by then.
        momentButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                shareModule.imagePath = shareImageFile?.absolutePath
                shareModule.shareType = ShareDialog.ShareDialogListener.kImage
                shareModule.setShareContent("", "", "", mBitamp, "")
                shareModule.share(ShareChannel.kWeiXinCircle)
                // After the image share, the push link is also passed to CommonUtils.share;
                // pushBean is null only if setData never ran.
                CommonUtils.share(context, pushBean?.link)
            }
        })
        wechatButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                shareModule.imagePath = shareImageFile?.absolutePath
                shareModule.shareType = ShareDialog.ShareDialogListener.kImage
                shareModule.setShareContent("", "", "", mBitamp, "")
                shareModule.share(ShareChannel.kWeiXin)
                CommonUtils.share(context, pushBean?.link)
            }
        })
        closeButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // Does nothing if setOnDismiss was never called.
                dialog?.dismiss()
            }
        })
    }

    private fun getViews() {
        titleView = findViewById(R.id.tvShareTitle)
        viceTitleView = findViewById(R.id.tvShareViceTitle)
        descView = findViewById(R.id.tvDesc)
        shareImageView = findViewById(R.id.ivShareImage)
        momentButton = findViewById(R.id.ivShareMoment)
        wechatButton = findViewById(R.id.ivShareWechat)
        closeButton = findViewById(R.id.ivClose)
        containerView = findViewById(R.id.rl_item_container)

        // The space_8 dimension, truncated to whole pixels by toInt, is used for all four corners.
        val space =
            ResourceUtils.getDimension(context, R.dimen.space_8).toInt()

        shareImageView?.setCorners(space, space, space, space)
    }

    /**
     * Its path is set in onFinishInflate from the image dir plus the current time in milliseconds
     * and ".jpg".
     */
    private var shareImageFile: File? = null
    var mBitamp: Bitmap? = null
    var pushBean: PushBean? = null

    /**
     * Also stores pushBean, so the share clicks can read its link later.
     */
    @SuppressLint("SetTextI18n")
    private fun setData(pushBean: PushBean) {
        this.pushBean = pushBean

        titleView?.text = pushBean.title
        viceTitleView?.text = pushBean.viceTitle
        descView?.text = pushBean.desc

        AppInstances.imageLoader().loadImage(
            pushBean.imageUrl,
            shareImageView,
            object : ImageLoadListener {
                // The bitmap is saved and kept whatever the success flag says.
                override fun onImageLoaded(success: Boolean, bitmap: Bitmap?, url: String?) {
                    BitmapUtils.saveBitmap(bitmap, shareImageFile)
                    this@NewUserShareDlg.mBitamp = bitmap
                }
            })

        // The four enabled combinations map to four visibility states. For example, WeChat enabled
        // with Moments disabled takes the second branch: it hides the moment button and shows only
        // the WeChat button.
        if (pushBean.isWechatEnabled && pushBean.isMomentEnabled) {
            momentButton?.visibility = View.VISIBLE
            wechatButton?.visibility = View.VISIBLE
        } else if (pushBean.isWechatEnabled && !pushBean.isMomentEnabled) {
            momentButton?.visibility = View.GONE
            wechatButton?.visibility = View.VISIBLE
            // With the moment button gone, the WeChat button's end margin is set to 0.
            val layoutParams = wechatButton?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMarginEnd(0)
        } else if (!pushBean.isWechatEnabled && pushBean.isMomentEnabled) {
            momentButton?.visibility = View.VISIBLE
            wechatButton?.visibility = View.GONE
        } else {
            momentButton?.visibility = View.GONE
            wechatButton?.visibility = View.GONE
        }
    }

    /**
     * Only stores the dialog reference; no dismiss listener is registered here.
     */
    private fun setOnDismiss(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    /**
     * getViews must run before bindClickListeners, because the listeners are set through the
     * fields that getViews fills. The share module reports back to this view through the
     * WebShareCallback methods.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        getViews()
        bindClickListeners()

        shareModule = ShareDialog(BaseApp.mainActivty, ShareDialog.ShareDialogListener.kImage)
        shareModule.setShareCallback(this)
        shareImageFile =
            File(AppInstances.appPaths().imageDir() + System.currentTimeMillis() + ".jpg")
    }

    /**
     * A share click needs no handling here.
     */
    override fun onShareClick(channel: ShareChannel?) {
    }

    /**
     * A toast is shown only on success; a failed share shows nothing.
     */
    override fun onShareReturn(success: Boolean, channel: ShareChannel?) {
        if (success) ToastUtil.show("分享成功")
    }
}
