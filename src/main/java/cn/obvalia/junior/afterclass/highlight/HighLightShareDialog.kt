/*
 * Shows a full-screen, non-cancelable dialog that displays one share text at a time from the given
 * list. The switch button cycles through the texts. Both share buttons close the dialog, copy the
 * shown text to the clipboard, log an analytics event and open WeChat. The constructor is private,
 * so instances are created only through the companion show. The init block works out the screen
 * size before show() passes it to the dialog builder.
 */
package cn.obvalia.junior.afterclass.highlight

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import cn.obvalia.junior.afterclass.R
import com.obvalia.baselogic.social.WeiXinHelper
import com.obvalia.baselogic.utils.ClipboardUtil
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.dialog.BYDialog

class HighLightShareDialog private constructor(private val activity: Activity,
                                               private val shareMessages: ArrayList<String>) {
    private var tvShareMessage: TextView? = null
    private var tvShareToWeChat: TextView? = null
    private var tvShareToWeChatCircle: TextView? = null
    private var tvSwitch: TextView? = null

    /**
     * Index of the text currently shown; the switch handler wraps it back to 0 past the last
     * entry.
     */
    private var currentMessageIndex = 0

    private var screenHeight = 0
    private var screenWidth = 0

    init {
        // In portrait the longer side is the height; in landscape it is the width, so the dialog
        // matches the current orientation.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenHeight = AndroidPlatformUtil.getLongerSide(activity)
            screenWidth = AndroidPlatformUtil.getShorterSide(activity)
        } else {
            screenWidth = AndroidPlatformUtil.getLongerSide(activity)
            screenHeight = AndroidPlatformUtil.getShorterSide(activity)
        }

    }

    private fun setShareMessage() {
        // The bounds check keeps an empty list from throwing; the text view then keeps whatever
        // its layout sets.
        if (currentMessageIndex < shareMessages.size) {
            tvShareMessage?.text = shareMessages[currentMessageIndex]
        }
    }

    private fun show() {
        // The ratios of 1f together with the explicit height and width from init make the dialog
        // cover the whole screen.
        BYDialog.Builder(activity)
                .setLayout(R.layout.d)
                .setDimAmount(0.6f)
                .setWidthRatio(1f)
                .setHeightRatio(1f)
                .setCancelable(false)
                .setHeight(screenHeight)
                .setWidth(screenWidth)
                .setOnViewCreated { dialog, v, _ ->
                    val view = v.findViewById<View>(R.id.H)
                    // The view fields stay null until onViewCreated runs, so their ?. calls do
                    // nothing before the layout exists.
                    tvShareMessage = v.findViewById<TextView>(R.id.x2)
                    tvShareToWeChat = v.findViewById(R.id.z2)
                    tvShareToWeChatCircle = v.findViewById(R.id.A2)
                    this.tvSwitch = v.findViewById<TextView>(R.id.H2)
                    setShareMessage()
                    tvSwitch?.setOnClickListener {
                        // With three messages the index goes 0, 1, 2, 0. With an empty list it
                        // goes to 1, resets to 0, and nothing is shown.
                        currentMessageIndex++
                        if (currentMessageIndex >= shareMessages.size) {
                            currentMessageIndex = 0
                        }
                        setShareMessage()
                    }

                    // The clipboard gets the text currently displayed, so the user can paste the
                    // chosen message after WeChat opens.
                    tvShareToWeChat?.setOnClickListener {
                        dialog?.dismiss()
                        ClipboardUtil.copyText(activity, tvShareMessage?.text)
                        UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "分享文案复制")
                        WeiXinHelper.openWeChat(activity)
                    }
                    // Same steps as the WeChat button: dismiss, copy the shown text, log the event
                    // and open WeChat.
                    tvShareToWeChatCircle?.setOnClickListener {
                        dialog?.dismiss()
                        ClipboardUtil.copyText(activity, tvShareMessage?.text)
                        UMAnalyticsHelper.onEvent(activity, "Call_Replay_Page", "分享文案复制")
                        WeiXinHelper.openWeChat(activity)
                    }

                    // Tapping the view found as R.id.H only dismisses the dialog; nothing is
                    // copied.
                    view.setOnClickListener {
                        dialog?.dismiss()
                    }
                }
                .show()
    }


    companion object {
        fun show(activity: Activity,
                 shareMessages: ArrayList<String>) {
            val dialog = HighLightShareDialog(activity, shareMessages)
            dialog.show()
        }
    }
}
