/*
 * Shows a badge's details in a dialog built on the dlg_badge_detail layout, with an achieved or
 * not-yet-achieved look chosen from the badge count. View holders registered in the init block
 * wire the close, background and show-off taps. The show-off holder's getView also looks up every
 * child view into the nullable fields and fills them from the badge. After filling, it runs
 * checkShowOffButton and then setUserInfo, so the user section and show-off button reflect both
 * the member and the current account. showDlg is the entry point and builds nothing when the
 * activity is null.
 */
package cn.obvalia.badge.dialog

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.ResourcesUtils
import cn.obvalia.badge.R

import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil

import kotlin.jvm.JvmStatic

class BadgeDetailDialog(
    activity: Activity,
    val mUserInfo: MemberInfo?,
    val mBadge: Badge?,
    val mOnShowOff: OnShowOff?
) :
    RendaVelDialog(activity, R.layout.dlg_badge_detail) {

    /**
     * The close button and the background both dismiss the dialog with the same call, so a tap on
     * either ends it.
     */
    init {
        addViewHolder(object : ViewHolder<ImageView>(R.id.imv_close) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    if (dialog != null) {
                        dialog.dismiss(true)
                    }
                }
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.vg_dialog_background) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    if (dialog != null) {
                        dialog.dismiss(true)
                    }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.tv_show_off) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The dialog is dismissed before the show-off callback runs, so the callback
                // starts its own work, such as a share request, with the dialog already closing.
                view.setOnClickListener {
                    if (dialog != null) {
                        dialog.dismiss(true)
                    }
                    mOnShowOff?.onShowOff()
                }
            }

            // Every field below is assigned only here, so checkShowOffButton and setUserInfo,
            // which dereference some of them with !!, depend on this having run first.
            override fun getView(dialog: RendaVelDialog?, container: View) {
                super.getView(dialog, container)

                alertDlgFrame = container.findViewById(R.id.alert_dlg_frame)
                vgUserInfo = container.findViewById(R.id.vg_user_info)
                pvImage = container.findViewById(R.id.pv_image)
                tvTitle = container.findViewById(R.id.tv_title)
                tvShowOff = container.findViewById(R.id.tv_show_off)
                tvDescription = container.findViewById(R.id.tv_description)
                tvHeader = container.findViewById(R.id.tv_header)
                tvNickname = container.findViewById(R.id.tv_nickname)
                imvGloria = container.findViewById(R.id.imv_gloria)
                imvAvatar = container.findViewById(R.id.imv_avatar)
                imvClose = container.findViewById(R.id.imv_close)
                // An empty listener makes the body handle its own taps, so tapping inside the
                // content does not dismiss the dialog the way a background tap does.
                container.findViewById<View>(R.id.vg_dialog_body).setOnClickListener {
                    //nothing
                }

                mBadge?.run {
                    var drawable: Drawable? = null
                    // A level of 0 means the badge has not been achieved yet
                    if (mBadge.count == 0) {
                        ImageLoadUtil.getInstance().displayImage(mBadge.unobtainedIcon, pvImage)
                        drawable = BitmapUtil.getDrawable(activity, R.drawable.badge_gloria_unachieved)
                        // This GONE is overridden when a member is given, because setUserInfo runs
                        // after this block and sets the section VISIBLE.
                        vgUserInfo!!.visibility = View.GONE
                        if (null != tvHeader) {
                            val paint = tvHeader!!.paint
                            paint?.textSize = ResourcesUtils.getDimension(
                                BaseApp.getApplication(),
                                R.dimen.badge_header_text_size_unachieved
                            )
                        }
                        if (null != tvHeader) {
                            val paint = tvHeader!!.paint
                            paint?.isFakeBoldText = false
                        }

                        tvHeader?.text = activity.getString(R.string.badge_header_unachieved)
                    } else {
                        ImageLoadUtil.getInstance().displayImage(mBadge.icon, pvImage)
                        drawable = BitmapUtil.getDrawable(activity, R.drawable.badge_gloria_achieved)
                        vgUserInfo!!.visibility = View.VISIBLE
                        if (null != tvHeader) {
                            val paint = tvHeader!!.paint
                            paint?.textSize = ResourcesUtils.getDimension(
                                BaseApp.getApplication(),
                                R.dimen.badge_header_text_size_achieved
                            )
                        }
                        if (null != tvHeader) {
                            val paint = tvHeader!!.paint
                            paint?.isFakeBoldText = true
                        }
                        tvHeader?.text = activity.getString(R.string.badge_header_achieved)
                    }
                    // The cast requires the loaded drawable to be bitmap-backed. Corners are
                    // rounded with a 4 dp radius converted to pixels for this activity, for
                    // example 12 px at a density of 3.
                    if (null != drawable) {
                        imvGloria!!.setImageBitmap(
                            BitmapUtil.getRoundedCornerBitmap(
                                (drawable as BitmapDrawable).bitmap,
                                AndroidPlatformUtil.dpToPx(
                                    4f,
                                    activity
                                ).toFloat()
                            )
                        )
                    } else {
                        imvGloria!!.setImageBitmap(null)
                    }

                    tvDescription!!.text = mBadge.content
                    tvTitle!!.text = mBadge.title
                }
                // Order matters: setUserInfo runs last, so its visibility for the user section and
                // header wins over the branch above.
                checkShowOffButton()
                setUserInfo(mUserInfo)
            }
        })
    }

    private var alertDlgFrame: View? = null
    private var vgUserInfo: View? = null
    private var pvImage: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvShowOff: TextView? = null
    private var tvDescription: TextView? = null
    private var tvHeader: TextView? = null
    private var tvNickname: TextView? = null
    private var imvGloria: ImageView? = null
    private var imvAvatar: ImageView? = null
    private var imvClose: ImageView? = null

    /**
     * Shows the button only for the signed-in user's own achieved badge. With matching user ids
     * and count 3 it is VISIBLE; with count 0 or another user's id it is GONE; a missing member or
     * badge always hides it. Requires tvShowOff to be bound by getView.
     */
    fun checkShowOffButton() {
        if (mUserInfo == null || mBadge == null) {
            tvShowOff!!.visibility = View.GONE
        } else {
            val isMyBadge = (mUserInfo.userId == AccountHelper.getAccount().userId)
            val stillCanShow = mBadge.count > 0
            if (isMyBadge && stillCanShow) {
                tvShowOff!!.visibility = View.VISIBLE
            } else {
                tvShowOff!!.visibility = View.GONE
            }
        }
    }

    /**
     * Always returns null.
     */
    fun getDialogContainer(): View? {
        return null
    }

    interface OnShowOff {
        fun onShowOff()
    }

    /**
     * A null member hides the user section and header as INVISIBLE, keeping their space, and
     * returns early without rechecking the button. A non-null member shows both, loads the avatar
     * as a circle with default_avatar as placeholder, sets the nickname and rechecks the show-off
     * button. Returns this for chaining.
     */
    fun setUserInfo(userInfo: MemberInfo?): BadgeDetailDialog {
        if (null == userInfo) {
            if (null != vgUserInfo) {
                vgUserInfo!!.visibility = View.INVISIBLE
            }
            if (null != tvHeader) {
                tvHeader!!.visibility = View.INVISIBLE
            }
            return this
        } else {
            if (null != vgUserInfo) {
                vgUserInfo!!.visibility = View.VISIBLE
            }
            if (null != tvHeader) {
                tvHeader!!.visibility = View.VISIBLE
            }
            ImageLoadUtil.getInstance()
                .displayCircleImage(userInfo.avatar, imvAvatar, R.mipmap.default_avatar)
            if (null != tvNickname) {
                tvNickname!!.text = userInfo.nick
            }
        }

        checkShowOffButton()

        return this

    }

    companion object {
        @JvmStatic
        fun showDlg(
            activity: Activity?,
            userInfo: MemberInfo?,
            badge: Badge?,
            onShowOff: OnShowOff?
        ) {
            // A null activity shows nothing; otherwise the dialog can be cancelled by an outside
            // tap or by back.
            if (activity != null) {
                BadgeDetailDialog(activity, userInfo, badge, onShowOff)
                    .setCancelableOutSide(true).setCancelAble(true)
                    .show()
            }
        }
    }
}
