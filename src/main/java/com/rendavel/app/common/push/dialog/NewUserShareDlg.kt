/*
 * Shows a dialog built from a PushNewUserShareBean: three text views get the bean's texts, its
 * image loads into a rounded view, and up to two WeChat share buttons appear. The singleton keeps
 * one ViewModuleShare, which show recreates on each call, and the last loaded bitmap in mBitamp.
 * The image-load callback writes the cache path and that bitmap, and the share buttons read the
 * bitmap only when clicked. Share results come back through onShareReturn because show registers
 * this object as the return listener.
 */
package com.rendavel.app.common.push.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.ResourcesUtils

import com.rendavel.app.common.push.model.PushNewUserShareBean
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.baselogic.utils.ClipboardUtil
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.widgets.CornerImageView

object NewUserShareDlg : OnShareReturnListener {
    /**
     * Holds the bitmap from the latest image-load callback and survives between dialogs because
     * the holder is an object. A share tap before the current image's callback runs sends whatever
     * value is here at that moment.
     */
    private var mBitamp: Bitmap? = null
    /**
     * Set only inside show, so reading it before the first show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModuleShare: ViewModuleShare

    override fun onShareClick(mType: Int) {

    }

    override fun onShareReturn(success: Boolean, mType: Int) {
        // Only a successful share gives feedback, so a failed share returns silently.
        if (success) RendavelToastUtils.showLENGTH_SHORT("分享成功")
    }

    fun show(activity: Activity, pushBean: PushNewUserShareBean, ) {
        // A fresh share module is created per show, so a listener set on an earlier instance no
        // longer receives results.
        viewModuleShare =
            ViewModuleShare(activity, ViewModuleShare.WXMediaType.kImage)
        viewModuleShare.setReturnListener(this)

        val dialog =
            object : RendaVelDialog(
                activity,
                R.layout.z
            ) {}
        // Each holder binds one view of the inflated layout, and the chain ends with show().
        dialog.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.Y1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = pushBean.title
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.Z1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = pushBean.desc
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.z1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = pushBean.sharetext
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.i0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // Dismisses the dialog, passing true to its dismiss.
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<CornerImageView>(R.id.w0) {
            override fun onGetView(dialog: RendaVelDialog?, view: CornerImageView) {
                // The dimension is truncated to an Int and used as the radius for all four
                // corners.
                val ratio = ResourcesUtils.getDimension(activity, R.dimen.t).toInt()
                view.setRadius(ratio, ratio, ratio, ratio)
                // The callback runs whether or not loading succeeded. It stores the cache path for
                // pushBean.img and the returned bitmap for the share buttons.
                ImageLoadUtil.getInstance()
                    .displayImage(pushBean.img, view) { success, bitmap, imageUrl ->
                        viewModuleShare.setLocalImagePath(
                            ImageLoadUtil.getInstance().getCachePath(pushBean.img)
                        )
                        mBitamp = bitmap
                    }
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.y0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // This button is visible exactly when sharewechatfriend is true. For example,
                // friend=true and moments=false keeps it visible, removes its end margin and hides
                // the other button.
                if (pushBean.sharewechatfriend && pushBean.sharewechatmoments) {
                    view.visibility = View.VISIBLE
                } else if (pushBean.sharewechatfriend && !pushBean.sharewechatmoments) { // 一个按钮
                    view.visibility = View.VISIBLE
                    (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
                } else if (!pushBean.sharewechatfriend && pushBean.sharewechatmoments) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.GONE
                }
                // The tap sets image mode, attaches mBitamp, shares to SocialType.kWeiXin and then
                // copies sharetomomentstext to the clipboard.
                view.setOnClickListener {
                    viewModuleShare.setMediaType(ViewModuleShare.WXMediaType.kImage)
                    viewModuleShare.setShareContent("", "", "", mBitamp, "")
                    viewModuleShare.shareIfAvailable(SocialType.kWeiXin)
                    ClipboardUtil.copyText(activity, pushBean.sharetomomentstext)
                }
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.x0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // This button is visible exactly when sharewechatmoments is true, whatever the
                // friend flag is.
                if (pushBean.sharewechatfriend && pushBean.sharewechatmoments) {
                    view.visibility = View.VISIBLE
                } else if (pushBean.sharewechatfriend && !pushBean.sharewechatmoments) { // 一个按钮
                    view.visibility = View.GONE
                } else if (!pushBean.sharewechatfriend && pushBean.sharewechatmoments) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
                view.setOnClickListener {
                    // This does the same steps as the other button, but targets
                    // SocialType.kWeiXinCircle and copies the same sharetomomentstext.
                    viewModuleShare.setMediaType(ViewModuleShare.WXMediaType.kImage)
                    viewModuleShare.setShareContent("", "", "", mBitamp, "")
                    viewModuleShare.shareIfAvailable(SocialType.kWeiXinCircle)
                    ClipboardUtil.copyText(activity, pushBean.sharetomomentstext)
                }
            }
        }).show()
    }
}
