/*
 * A top navigation bar for the junior homepage with avatar, nickname, message, medal and
 * update-info entries. The constructor inflates the layout and may stretch it under the status
 * bar, and onFinishInflate looks up the child views and wires the fixed click routes. The setters
 * use the lateinit views, so they can only run after onFinishInflate.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.message.MessageActivity
import com.obvalia.talk.baseui.utils.FeatureFlags
import com.obvalia.utils.AndroidVersion
import lib.talk.app.R
import me.jessyan.autosize.utils.AutoSizeUtils

class NavigationBarHomepage : FrameLayout {

    private lateinit var imgAvatar: ImageView
    private lateinit var imgMessageTip: ImageView
    private lateinit var imgMedalPrompt: ImageView
    private lateinit var tvNickname: TextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated here, before any XML children are added, so the bar's own content
     * comes first.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        inflateLayout()
        adjustNavBarHeight(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.homepage_navigation_bar_junior, this)
    }

    @SuppressLint("CustomViewStyleable")
    private fun adjustNavBarHeight(attrs: AttributeSet?) {
        // Only when the status bar is immersive does the content grow: with a 44dp content height
        // and a 24dp status bar, the height becomes their sum in pixels, and top padding keeps the
        // content below the status bar.
        if (FeatureFlags.DeviceInfo.isStatusBarImmersive()) {
            val navBarContent = findViewById<View>(R.id.cl_nav_bar_content)
            val statusBarHeight = AndroidVersion.getStatusBarHeight(context)
            val contentHeight = AutoSizeUtils.dp2px(context, 44f)
            // Extend the bar below the status bar
            if (navBarContent.layoutParams != null) {
                navBarContent.layoutParams.height = contentHeight + statusBarHeight
                navBarContent.setPadding(0, statusBarHeight, 0, 0)
            }
        }
    }

    /**
     * The listener given here also handles nickname and update-info clicks, because those forward
     * to the avatar.
     */
    fun setAvatar(url: String?, clickListener: OnClickListener) {
        AppInstances.getImageLoader().loadImageWithPlaceholder(url, imgAvatar, R.drawable.default_avatar)
        imgAvatar.setOnClickListener(clickListener)
    }

    fun setUpdateInfoVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.text_update_info).visibility = visibility
    }

    fun setMedalPromptVisible(visible: Boolean) {
        // INVISIBLE keeps the prompt's space, so the layout does not shift as it toggles.
        imgMedalPrompt.visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setMessageCount(count: Int) {
        // Only a positive count shows the dot; zero or a negative count hides it.
        imgMessageTip.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imgAvatar = findViewById(R.id.img_avatar)
        imgMessageTip = findViewById(R.id.imgMessageTip)
        imgMedalPrompt = findViewById(R.id.imgMedalPrompt)
        tvNickname = findViewById(R.id.tvNickname)
        // Update-info and nickname clicks call performClick on the avatar, so one listener serves
        // all three.
        findViewById<View>(R.id.text_update_info).setOnClickListener {
            imgAvatar.performClick()
        }
        tvNickname.setOnClickListener {
            imgAvatar.performClick()
        }
        // The message button always opens MessageActivity and cannot be overridden through a
        // setter.
        findViewById<View>(R.id.img_message).setOnClickListener {
            MessageActivity.launch(context)
        }
    }

    fun setMedalClick(clickListener: OnClickListener) {
        findViewById<View>(R.id.img_medal).setOnClickListener(clickListener)
        // The medal icon and its prompt dot share the same listener.
        findViewById<View>(R.id.imgMedalPrompt).setOnClickListener(clickListener)
    }

    fun setNickName(nickName: String?) {
        tvNickname.text = nickName
    }
}
