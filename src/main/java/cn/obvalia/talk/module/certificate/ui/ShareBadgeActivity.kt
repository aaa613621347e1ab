/*
 * Shows a share page for one certificate, identified by the kind and subkind intent extras.
 * loadShareImage asks the server for the badge image, an image with a code, and a share text, and
 * stores them in fields that doShare reads later. When rewardnum is above 0, the page is in reward
 * mode: the single share button posts to WeChat moments. A successful share then calls
 * obtainReward, which claims the reward on the server and switches the page to the normal share
 * layout.
 */
package cn.obvalia.talk.module.certificate.ui

import android.os.Bundle
import android.view.View
import base.common.json.JsonResult
import base.common.kit.core.activity.BaseActivity
import base.common.kit.core.dialog.ShareDialog
import base.common.network.DownloadCallback
import base.common.share.ShareChannel
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.certificate.model.DataRepository
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.utils.common.ClipboardHelper
import com.obvalia.utils.PathManager
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil
import kid.app.core.LayoutRes
import kid.app.core.RawRes
import kid.app.core.databinding.ShareBadgeBinding
import kid.app.core.module.certificate.viewmodel.CertificateViewModel
import kid.app.core.util.stat.EventTracker
import kid.browser.bridge.WebViewUtils

@Route(path = "/talk/certificatebadge/share", name = "证书分享页面")
class ShareBadgeActivity :
    BaseActivity<CertificateViewModel, ShareBadgeBinding>(), EventListener {
    /**
     * kind and subkind come from intent extras and are sent with both server requests.
     */
    private var kind = 0
    private var subkind = 0
    /**
     * These three fields are filled by the share-image response. ivBadge shows shareImage, while
     * the share dialog sends shareImageWithCode and the clipboard gets shareText.
     */
    private var shareImage = ""
    private var shareImageWithCode = ""
    private var shareText = ""
    /**
     * A value above 0 selects reward mode in initViews.
     */
    private var rewardNum = 0

    override fun getLayoutResId() = LayoutRes.activity_share_badge

    override fun getViews() {

    }

    override fun initData() = true

    override fun initViews() {
        kind = intent.getIntExtra("kind", 0)
        subkind = intent.getIntExtra("subkind", 0)
        rewardNum = intent.getIntExtra("rewardnum", 0)
        mBindingView.loadingView.setAnimation(RawRes.junior_homepage_loading)
        mBindingView.loadingView.repeatCount = -1//设置循环
        mBindingView.loadingView.playAnimation()
        // For example, rewardnum 5 shows "+5" and hides clShareContainer. Any value of 0 or less
        // hides llShareButton instead. INVISIBLE keeps each hidden view's layout space.
        if (rewardNum > 0) {
            mBindingView.clShareContainer.visibility = View.INVISIBLE
            mBindingView.coinNumber.text = "+" + rewardNum
        } else {
            mBindingView.llShareButton.visibility = View.INVISIBLE
        }
    }

    override fun initObserver() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.onEvent(this, "My_Certificate", "进入分享证书页面")
        // The request is built from whatever kind and subkind hold at this point.
        loadShareImage()
    }

    override fun registerListeners() {
        mBindingView.ivBack.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                onBackPressed()
            }
        })
        mBindingView.llShareButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // This is the only call that passes true, so only this button can lead to
                // obtainReward.
                doShare(ShareChannel.kWeiXinCircle, true)
            }
        })
        mBindingView.shareWeixin.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // Shares started from the plain channel buttons never claim a reward.
                doShare(ShareChannel.kWeiXin, false)
            }
        })
        mBindingView.shareWeixinCircle.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                doShare(ShareChannel.kWeiXinCircle, false)
            }
        })
    }

    private fun loadShareImage() {
        try {
            val finishListener = DownloadCallback.OnTaskFinishListener { taskResult ->
                mBindingView.loadingView.cancelAnimation()
                mBindingView.loadingView.visibility = View.GONE
                val response = taskResult.m_result ?: return@OnTaskFinishListener
                if (response.success) {
                    // All three values are read from the same "ent" object in the response data.
                    shareImage = response._data.optJSONObject("ent").optString("image")
                    shareImageWithCode = response._data.optJSONObject("ent").optString("imagewithcode")
                    shareText = response._data.optJSONObject("ent").optString("sharetext")
                    AppInstances.getImageLoader().loadImage(shareImage, mBindingView.ivBadge)
                    mBindingView.tvShareMessage.text = shareText
                } else {
                    // On failure, the server's message is shown and the badge views keep their
                    // current content.
                    ToastUtil.show(response.errorMessage())
                }
            }
            // The request body holds the student id, kind and subkind, and obtainReward sends the
            // same shape.
            val params = JsonResult().apply {
                put("stuid", AppInstances.getAccount().userId())
                put("kind", kind)
                put("subkind", subkind)
            }
            DataRepository.getData(
                "/kidapi/kidachievement/achievement/share/image",
                params.toJson(), finishListener
            )
        } catch (e: Exception) {

        }
    }

    private fun doShare(channel: ShareChannel, rewardOnSuccess: Boolean) {
        // The text is copied before the dialog opens, so the user can paste it next to the shared
        // image.
        ClipboardHelper.copy(this@ShareBadgeActivity, shareText)
        val shareDlg = ShareDialog(this@ShareBadgeActivity)
        // Only onShareReturn acts. On success it logs an event and, for the reward button, claims
        // the reward.
        shareDlg.setOnShareListener(object : WebViewUtils.WebShareCallback {
            override fun onShareClick(mType: ShareChannel) {

            }

            override fun onShareReturn(success: Boolean, type: ShareChannel) {
                if (success) {
                    EventTracker.onEvent(BaseApp.getApplication(), "My_Certificate", "证书分享成功")
                    if (rewardOnSuccess) {
                        obtainReward()
                    }
                }
            }
        })
        shareDlg.setShareType(ShareDialog.ShareDialogListener.kImage)
        // shareImageWithCode goes into two argument positions, and the remaining fields are empty
        // or null.
        shareDlg.setShareContent("", "", shareImageWithCode, null, shareImageWithCode)
        shareDlg.setImagePath(PathManager.instance().tempPath())
        // Goes straight to the chosen channel instead of letting the user pick one.
        shareDlg.shareTo(channel)
    }

    /**
     * Runs after a successful share from the reward button. It posts to the obtain endpoint with
     * the same parameters as the image request.
     */
    fun obtainReward() {
        try {
            val finishListener = DownloadCallback.OnTaskFinishListener { taskResult ->
                val response = taskResult.m_result ?: return@OnTaskFinishListener
                if (response.success) {
                    ToastUtil.show("获取星币成功～")
                    // Hides the reward button and shows the share container, which is the layout
                    // used when not in reward mode.
                    mBindingView.llShareButton.visibility = View.INVISIBLE
                    mBindingView.clShareContainer.visibility = View.VISIBLE
                } else {
                    // On failure, the reward layout stays as it is, so the user can share again to
                    // retry.
                    ToastUtil.show(response.errorMessage())
                }
            }
            val params = JsonResult().apply {
                put("stuid", AppInstances.getAccount().userId())
                put("kind", kind)
                put("subkind", subkind)
            }
            DataRepository.getData(
                "/kidapi/kidachievement/achievement/obtain",
                params.toJson(), finishListener
            )
        } catch (e: Exception) {

        }
    }
}
