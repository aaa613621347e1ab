/*
 * Shares a junior-lesson order's diary image to WeChat and handles the star-coin reward that may
 * follow. share() checks that WeChat is installed, then, either at once or through the
 * PopupManager queue, fetches the order's share image. The image is loaded into the shared
 * ViewModuleShare, an optional copy-text dialog is shown, and the image is shared to WeChat
 * moments. Share results come back through onShareReturn, because init registers this object as
 * the return listener. That callback reports analytics and notifies the server; when stars are
 * awarded, it fetches reward info and shows either an advertisement popup or the invite dialog,
 * which shares again through the same ViewModuleShare.
 */
package cn.obvalia.junior.afterclass.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import cn.cydevex.ui.widget.XCProgressHUD
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareInviteDlg
import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareMessageDlg
import cn.obvalia.junior.afterclass.model.ShareCoinSuccessInfo
import cn.obvalia.junior.afterclass.operation.ConsumptionLevelOperation
import cn.obvalia.junior.afterclass.operation.JuniorOrderOperation
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

import com.rendavel.rating.model.OrderType
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.advertise.AdvertisePopUpDlg
import com.obvalia.baselogic.advertise.model.Advertise
import com.obvalia.baselogic.constants.OrderEventType
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.storage.AppKeyValueStore

import de.greenrobot.event.EventBus

import org.json.JSONObject

/**
 * 包含逻辑 ：
 * 1.检测用户能不能分享成长日记
 * 2.分享成长日记
 * 3.成长日记有文案就复制然后分享
 * 4.判断用户能不能领取星币
 * */
class StudyDiaryShareUtil(
        internal val context: Context,
        private var order: JuniorOrder?,
        val umengId: String,
        val pushDialogIntoQueue: Boolean = false) : OnShareReturnListener {
    private var mShowShareInviteDialog = false
    /**
     * Id picked in the copy-text dialog, recorded only when the user confirms; onShareReturn
     * builds an event name from it, e.g. id 3 on a phone gives "带文案分享成功_3_0".
     */
    internal var selectedShareId = 0
    /**
     * Channel returned with the share image; 0 selects the generic event names, while any other
     * value prefixes them, e.g. channel 5 reports "5分享成功". It is only overwritten once a share
     * image loads.
     */
    internal var shareImageChannel = 0

    var showShareStarCoinCount: Boolean = false
    /**
     * Defaults to 0; onShareReturn sends it as a Long to getShareSuccessData and appends it to the
     * star-coin event name.
     */
    var starCountShareStudyDiary: Int = 0
    /**
     * Gates both the copy-text dialog and the invite dialog; init sets it to true whatever its
     * declared default.
     */
    var showCopyMessageDialog: Boolean = false

    /**
     * The constructor's context must be an Activity or this cast throws. The diary flow and the
     * invite flow both overwrite this object's image and content before each share.
     */
    internal var viewModuleShare: ViewModuleShare = ViewModuleShare(context as Activity,
            ViewModuleShare.WXMediaType.kImage)

    /**
     * Registering here makes every share result from viewModuleShare arrive in onShareReturn.
     */
    init {
        showCopyMessageDialog = true
        viewModuleShare.setReturnListener(this)
    }

    fun getOrder(): JuniorOrder? {
        return order
    }

    /**
     * Callbacks re-read this field when they run, so replacing the order while a share is in
     * flight changes which order the result is reported for.
     */
    fun setOrder(order: JuniorOrder?) {
        this.order = order
    }

    /**
     * 是否需要分享测评报告
     */
    fun needShareAssessmentReport(): Boolean {
        // True only for assessment orders whose taskRoute is non-empty and accepted by
        // RouterConstants.canRoute; the "?: \"\"" only satisfies the type. The caller passes the
        // result to getShareImage as 1 or 0.
        return order?.orderType == OrderType.kAssessment &&
                !order?.taskRoute.isNullOrEmpty() &&
                RouterConstants.canRoute(order?.taskRoute ?: "")
    }

    /**
     * A successful share is reported either as an invite-dialog share or as a diary share, chosen
     * by mShowShareInviteDialog. Both kinds then notify the server with the current order's id. A
     * failed share only clears the flag.
     */
    override fun onShareReturn(success: Boolean, mType: Int) {
        if (success) {
            if (mShowShareInviteDialog) {
                mShowShareInviteDialog = false
                // mType arrives as an Int, so it is compared with the enum's value.
                if (mType == SocialType.kWeiXinCircle.value) {
                    UMAnalyticsHelper.reportEvent(context, umengId, "分享弹框朋友圈成功")
                } else {
                    UMAnalyticsHelper.reportEvent(context, umengId, "分享弹框微信成功")
                }
            } else {

                // 调用友盟统计接口
                if (order!!.orderType == OrderType.kAssessment) {
                    UMAnalyticsHelper.reportEvent(context, umengId, "单测测评分享成功")
                } else {
                    UMAnalyticsHelper.reportEvent(context, umengId, "分享成长日记成功")
                }
                UMAnalyticsHelper.reportEvent(context, umengId, "成长日记视频分享_图片")
                // With no share messages the plain success event is sent; otherwise the event
                // carries selectedShareId and a pad flag, e.g. id 2 on a pad gives "带文案分享成功_2_1".
                if (StudyDiaryShareMessageDlg.shareMessages.isEmpty()) {
                    UMAnalyticsHelper.reportEvent(context, umengId, "正常分享成功")
                } else {
                    UMAnalyticsHelper.reportEvent(context, umengId,
                            "带文案分享成功_" + selectedShareId + "_" + if (AndroidPlatformUtil.isPad(context)) {
                                1
                            } else {
                                0
                            })
                }
                if (shareImageChannel != 0) {
                    UMAnalyticsHelper.reportEvent(context, umengId, shareImageChannel.toString() + "分享成功")
                } else {
                    UMAnalyticsHelper.reportEvent(context, umengId, "分享成功")
                }
            }

            JuniorOrderOperation.notifyShareSuccess(context, order!!.orderId,
                    object : JuniorOrderOperation.OnNotifyShareSuccess {
                        override fun onNotifyShareSuccess(hasStar: Boolean) {
                            // hasStar comes from the server's reply and decides between the reward
                            // flow and the "no star" events.
                            if (hasStar) {
                                UMAnalyticsHelper.reportEvent(context, umengId, "分享成功获得星币")
                                if (order!!.orderType == OrderType.kAssessment) {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "单测测评分享成功（带星币）")
                                } else {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "分享成长日记成功（带星币）")
                                }

                                if (order!!.orderType == OrderType.kFreeTrial) {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "试听课分享成功获得星币")
                                } else {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "正式课分享成功获得星币")
                                }

                                // Fetches the reward details for this user, order and lesson,
                                // passing 0L and the configured star count.
                                JuniorOrderOperation.getShareSuccessData(context, AccountImpl.getImpl().userId,
                                        order!!.orderId, order!!.lessonId,
                                        0L, starCountShareStudyDiary.toLong(),
                                        object : ConsumptionLevelOperation.OnGetApplyAuditionStatus<ShareCoinSuccessInfo> {
                                            override fun onGetApplyAuditionStatusSuccess(response: ShareCoinSuccessInfo) {
                                                UMAnalyticsHelper.reportEvent(context, umengId, shareImageChannel.toString() + "_分享得星币_" + starCountShareStudyDiary)
                                                // The advertisement popup is used only when
                                                // jumpimage, jumpimagepad and jumpurl are all
                                                // non-empty. Its JSON carries jumpimage as "url" and
                                                // jumpurl as "route".
                                                if (!TextUtils.isEmpty(response.jumpimage) && !TextUtils.isEmpty(response
                                                                .jumpimagepad) && !TextUtils.isEmpty(response
                                                                .jumpurl)) {
                                                    val adJson: JSONObject?
                                                    adJson = JSONObject()
                                                    adJson.put("url", response.jumpimage)
                                                    adJson.put("route", response.jumpurl)
                                                    val ad = Advertise()
                                                    ad.parse(adJson)
                                                    AdvertisePopUpDlg(context as Activity, ad, {}).show()
                                                    // Returning here means the advertisement and the
                                                    // invite dialog are never both shown; kShareStar is
                                                    // still posted on this path, as on the other two.
                                                    EventBus.getDefault().post(Event(OrderEventType.kShareStar))
                                                    return
                                                }
                                                // Queued the same way as in share(); the queue
                                                // supplies the activity and a dismiss listener that
                                                // showShareInviteDialog calls when done.
                                                if (pushDialogIntoQueue) {
                                                    PopupManager.instance()
                                                            .push(false, 302) { activity, dismiss ->
                                                                showShareInviteDialog(activity!!, dismiss, response)
                                                            }
                                                } else {
                                                    showShareInviteDialog(context as Activity,
                                                            null, response)
                                                }
                                                EventBus.getDefault().post(Event(OrderEventType.kShareStar))
                                            }

                                            // A failed reward lookup only logs, but kShareStar is
                                            // still posted so event listeners hear about the share
                                            // either way.
                                            override fun onGetApplyAuditionStatusFail(reason: String?) {
                                                LogEx.log("====onGetApplyAuditionStatusFail  $reason")
                                                EventBus.getDefault()
                                                        .post(Event(OrderEventType.kShareStar))
                                            }
                                        })

                            } else {
                                // Without stars, the only distinction reported is trial lesson
                                // versus formal lesson.
                                if (order!!.orderType == OrderType.kFreeTrial) {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "试听课分享成功没有获得星币")
                                } else {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "正式课分享成功没有获得星币")
                                }
                            }
                        }
                    })
        } else {
            mShowShareInviteDialog = false
        }
    }

    /**
     * Shows the reward invite dialog. On confirm it loads the invite image and shares it to the
     * chosen WeChat target. The listener is invoked on every exit path, so a queued popup's
     * dismiss callback always runs.
     */
    internal fun showShareInviteDialog(activity: Activity, listener: OnDialogDismiss?, info: ShareCoinSuccessInfo) {
        // When copy-message dialogs are off, no invite dialog is shown and the listener is called
        // at once.
        if (!showCopyMessageDialog) {
            listener?.onDismiss()
            return
        }

        UMAnalyticsHelper.reportEvent(context, umengId, "分享弹框弹出")

        // Set before the invite dialog opens so that the next successful onShareReturn is reported
        // as an invite-dialog share instead of a diary share. It is cleared in onShareReturn, on
        // cancel, or when the invite image fails to load.
        mShowShareInviteDialog = true

        // The dialog reports whether the user confirmed and which social target was picked.
        StudyDiaryShareInviteDlg.show(activity, info.coincnt, info.extra, info.color) { confirm, type ->
            if (confirm) {
                ImageLoadUtil.getInstance().loadImage(info.image) { success, bitmap, _ ->
                    XCProgressHUD.dismiss(activity)
                    if (success && bitmap != null) {
                        // Replaces the diary image in viewModuleShare with the invite image, so
                        // the next share result belongs to the invite flow.
                        viewModuleShare.setLocalImagePath(ImageLoadUtil.getInstance().getCachePath(info.image))
                        viewModuleShare.mediaType = ViewModuleShare.WXMediaType.kImage
                        viewModuleShare.setShareContent("", "", "",
                                bitmap, "")
                        // Sharing happens only when the dialog supplied a target.
                        type?.let { viewModuleShare.shareIfAvailable(it) }
                        if (type == SocialType.kWeiXinCircle) {
                            UMAnalyticsHelper.reportEvent(context, umengId, "分享弹框朋友圈")
                        } else {
                            UMAnalyticsHelper.reportEvent(context, umengId, "分享弹框微信")
                        }
                    } else {
                        mShowShareInviteDialog = false
                    }
                    listener?.onDismiss()
                }
            } else {
                mShowShareInviteDialog = false
                listener?.onDismiss()
            }
        }
    }


    /**
     * Part of OnShareReturnListener; click events need no handling here.
     */
    override fun onShareClick(mType: Int) {

    }

    /**
     * 加载分享图片
     */
    fun share() {
        // Without WeChat, a toast is shown and the event is reported, and no share image is
        // requested.
        val isWXSupport = WeiXinHelper.isWeiXinInstalled(context)

        if (isWXSupport) {
            UMAnalyticsHelper.reportEvent(context, umengId, "分享成长日记点击")
            if (order?.orderType == OrderType.kFreeTrial) {
                UMAnalyticsHelper.reportEvent(context, umengId, "试听课分享按钮点击")
            } else {
                UMAnalyticsHelper.reportEvent(context, umengId, "正式课分享按钮点击")
            }
            // When queued, PopupManager supplies the activity and a dismiss listener at display
            // time. Otherwise the context is used directly and there is no listener to notify.
            if (pushDialogIntoQueue) {
                PopupManager.instance()
                        .push(false, 302) { activity, dismiss ->
                            showStudyDiaryShareMessageDialog(order!!.orderId, activity!!, dismiss)
                        }
            } else {
                showStudyDiaryShareMessageDialog(order!!.orderId, context as Activity, null)
            }
        } else {
            RendavelToastUtils.showLENGTH_LONG(R.string.G)
            if (order?.orderType == OrderType.kFreeTrial) {
                UMAnalyticsHelper.reportEvent(context, umengId, "分享点击-试听课没装微信")
            } else {
                UMAnalyticsHelper.reportEvent(context, umengId, "分享点击-正式课没装微信")
            }
        }
    }

    /**
     * 检测有没有分享文案，有就弹框
     */
    private fun showStudyDiaryShareMessageDialog(orderId: Long, activity: Activity,
                                                 listener: OnDialogDismiss?) {
        //是否需要分享测评报告
        val needShareAssessmentReport = if (needShareAssessmentReport()) 1 else 0
        // The progress HUD stays up across the image request and the image load. It is dismissed
        // on each path below: success, load failure or server failure.
        XCProgressHUD.show(activity)
        // The 1/0 assessment flag, lesson id, order id and student id tell the server which share
        // image to produce.
        JuniorOrderOperation.getShareImage(context, needShareAssessmentReport,
                order!!.lessonId, order!!.orderId, order!!.studentId,
                object : JuniorOrderOperation.OnGetShareImage {
                    override fun onGetShareImage(image: PictureMessageContent, shareChannel: Int, color: Int) {

                        //加载图片
                        ImageLoadUtil.getInstance().loadImage(image.url) { success, bitmap, _ ->
                            if (success && bitmap != null) {
                                // The channel is stored only after the bitmap loads, so a failed
                                // load leaves the previous value in place.
                                shareImageChannel = shareChannel
                                if (shareImageChannel == 0) {
                                    UMAnalyticsHelper.reportEvent(context, umengId, "分享按钮点击")
                                } else {
                                    UMAnalyticsHelper.reportEvent(context, umengId, shareImageChannel.toString() + "分享点击")
                                }

                                // 设置分享图片的分享数据
                                viewModuleShare.setLocalImagePath(ImageLoadUtil.getInstance().getCachePath(image.url))

                                viewModuleShare.mediaType = ViewModuleShare.WXMediaType.kImage
                                viewModuleShare.setShareContent("", "", "", bitmap, "")
                                // showCopyMessageDialog is true after init, so this branch runs
                                // unless a caller turns it off.
                                if (showCopyMessageDialog) {
                                    // The dialog is shown even when no messages come back. The
                                    // analytics event is sent only when some do.
                                    JuniorOrderOperation.getShareImageMessage(context, orderId) { messages ->
                                        if (!messages.isEmpty()) {
                                            UMAnalyticsHelper.reportEvent(context, umengId, "文案弹框弹出")
                                        }
                                        XCProgressHUD.dismiss(activity)
                                        // The messages are copied into a new ArrayList before
                                        // being handed to the dialog.
                                        StudyDiaryShareMessageDlg.show(activity, 0, ArrayList(messages),
                                                bitmap, color) { confirm, id ->
                                            if (confirm) {
                                                // Recorded before sharing, so the id is in place
                                                // when the share result reaches onShareReturn.
                                                selectedShareId = id
                                                if (order!!.orderType == OrderType.kFreeTrial) {
                                                    UMAnalyticsHelper.reportEvent(context, umengId, "试听课点击复制文案并分享按钮")
                                                } else {
                                                    UMAnalyticsHelper.reportEvent(context, umengId, "正式课点击复制文案并分享按钮")
                                                }
                                                viewModuleShare.shareIfAvailable(SocialType.kWeiXinCircle)
                                                // The time of the share is stored under
                                                // SHARED_PREFERENCE_KEY_SHOW_STUDY_DIARY_DLG, the
                                                // same as in the no-dialog branch below.
                                                AppKeyValueStore.putLong(SHARED_PREFERENCE_KEY_SHOW_STUDY_DIARY_DLG, System
                                                        .currentTimeMillis())
                                                listener?.onDismiss()
                                            } else {
                                                listener?.onDismiss()
                                            }
                                        }
                                    }
                                } else {
                                    // Without the copy-text dialog, the image is shared straight
                                    // to WeChat moments.
                                    XCProgressHUD.dismiss(activity)
                                    viewModuleShare.shareIfAvailable(SocialType.kWeiXinCircle)
                                    AppKeyValueStore.putLong(SHARED_PREFERENCE_KEY_SHOW_STUDY_DIARY_DLG,
                                            System.currentTimeMillis())
                                    listener?.onDismiss()
                                }
                            } else {
                                // An image-load failure shows no toast; it only ends the HUD and
                                // the queued popup.
                                XCProgressHUD.dismiss(activity)
                                listener?.onDismiss()
                            }
                        }

                    }


                    // A server failure shows its message as a toast after the HUD and the listener
                    // are released.
                    override fun onGetShareImageFailed(message: String?) {
                        XCProgressHUD.dismiss(activity)
                        listener?.onDismiss()
                        RendavelToastUtils.showLENGTH_LONG(message)
                    }
                })
    }


    companion object {
        private const val SHARED_SUCCESS = "分享成功"
        private const val CLICK_SHARE_BUTTON = "分享按钮点击"
        /**
         * AppKeyValueStore key that holds the time, in milliseconds, of the last diary share
         * started from this class.
         */
        private const val SHARED_PREFERENCE_KEY_SHOW_STUDY_DIARY_DLG = "showstudydiarydlg"

    }


}
