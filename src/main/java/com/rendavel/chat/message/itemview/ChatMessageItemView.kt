/*
 * Base class for one chat message row. It inflates a layout chosen by the subclass, binds a
 * MessageItem to either the incoming (left) or the outgoing (right) half, and wires up the avatar,
 * resend and long-press actions. Call inflateView once: it creates layoutView, finds the views,
 * attaches the listeners and then calls setData. setData can be called again later to bind another
 * item to the same views. Subclasses give the layout id, extend getViews, setData and the update
 * methods with super calls, and can add long-press menu entries. Resend and delete go through
 * ChatManager, while @mentions are posted on EventBus.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCEditSheet
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.chat.utils.ExcellentTeacherManager
import cn.weldalor.im.chat.utils.MemberInfoManager

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.MessageItemType
import com.rendavel.chat.message.model.Type
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.utils.Event
import com.obvalia.utils.dialog.SDAlertDlg

import de.greenrobot.event.EventBus

/**
 * Implements OnLongClickListener so that a long press on the whole row opens the action sheet.
 * When type is Type.kInCall, both avatars and both role badges are hidden.
 */
abstract class ChatMessageItemView(
    protected val context: Context,
    protected val type: Type,
    messageItem: MessageItem
) : View.OnLongClickListener {

    /**
     * Replaced on every setData call. The listeners read this field when they fire, so they act on
     * the item bound at that moment, not the one present at inflation.
     */
    protected var messageItem: MessageItem = messageItem

    /**
     * Stays null until inflateView builds it. updateStatusView passes it to startAnimation for
     * sending messages.
     */
    private var sendingAnimation: RotateAnimation? = null
    /**
     * All lateinit views are filled by getBaseViews during inflateView. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var ivStatus: ImageView

    private lateinit var rlLeftViews: View
    private lateinit var llRightViews: View

    private lateinit var ivLeftAvatar: ImageView
    private lateinit var ivLeftRole: ImageView
    private lateinit var llLeftNameContainer: View
    private lateinit var tvLeftNickname: TextView
    private lateinit var ivLeftVip: ImageView
    private lateinit var ivRightAvatar: ImageView
    private lateinit var ivRightRole: ImageView
    /**
     * Set only by inflateView. It is tagged with this instance, so code that holds only the View
     * can get back to its item view.
     */
    lateinit var layoutView: View
        private set

    /**
     * Nullable, unlike the other views, so a layout without this container still binds.
     * updateLeftViews skips all teacher badges when it is null.
     */
    private var llLeftExcellentTeacher: LinearLayout? = null

    /**
     * One full turn per second about the view's own centre, repeated without end at constant
     * speed. It serves as the sending spinner on the status icon.
     */
    private fun buildSendingAnimation() {
        sendingAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            interpolator = LinearInterpolator()
        }
        sendingAnimation?.duration = 1000
        sendingAnimation?.repeatCount = Animation.INFINITE
    }

    /**
     * 获取左右视图
     */
    private fun getBaseViews(rootView: View) {
        rlLeftViews = rootView.findViewById(R.id.g1)
        llRightViews = rootView.findViewById(R.id.M0)
        ivLeftAvatar = rootView.findViewById(R.id.Q)
        ivLeftRole = rootView.findViewById(R.id.d0)
        llLeftNameContainer = rootView.findViewById(R.id.B0)
        tvLeftNickname = rootView.findViewById(R.id.P1)
        ivLeftVip = rootView.findViewById(R.id.f0)
        llLeftExcellentTeacher = rootView.findViewById(R.id.A0)

        ivRightAvatar = rootView.findViewById(R.id.h0)
        ivRightRole = rootView.findViewById(R.id.u0)
        ivStatus = rootView.findViewById(R.id.x0)
    }

    /**
     * 获取布局资源 id
     */
    abstract fun getLayoutResourceId(): Int

    /**
     * 初始化视图
     */
    @CallSuper
    open fun getViews(rootView: View) {
        // Finds the shared views from layoutView. Overrides must call super, which @CallSuper
        // flags, so these views exist before listeners and setData use them.
        getBaseViews(layoutView)
    }

    /**
     * The steps run in a fixed order: views are found before the listeners and data touch them,
     * and setData runs last so the first bind sees fully wired views. Passing false for
     * attachToRoot means parent only supplies layout params, and the caller must add layoutView
     * itself.
     */
    fun inflateView(parent: ViewGroup? = null) {
        layoutView = LayoutInflater.from(context).inflate(getLayoutResourceId(), parent, false)
        layoutView.tag = this
        buildSendingAnimation()
        getViews(layoutView)
        setListeners()
        setData(messageItem)
    }

    /**
     * Posts a kMessageAtMember event that carries the member. Any EventBus subscriber for that
     * event type receives it.
     */
    private fun sendAtEvent(memberInfo: MemberInfo) {
        val event = Event(ChatEventType.kMessageAtMember)
        event.setData(memberInfo)
        EventBus.getDefault().post(event)
    }

    /**
     * 设置头像点击事件
     */
    private fun setViewAvatarOnClickListener() {
        // ProfileService is looked up through ARouter on every click. If the route does not give a
        // ProfileService, the as? cast yields null and the click does nothing.
        ivLeftAvatar.setOnClickListener {
            // id 为 3 的成员不打开个人资料页
            if (messageItem.message.peerInfo().id() != 3L) {
                (ARouter.getInstance().build("/app_common/service/profile")
                    .navigation() as? ProfileService)?.openProfile(
                    context,
                    messageItem.message.peerInfo()
                )
            }
        }
        // The right avatar always opens the current account's profile, built from its uid and the
        // app type code, not from the message.
        ivRightAvatar.setOnClickListener {
            (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)?.openProfile(
                context,
                MemberInfo(AccountHelper.getAccount().uid, BaseApp.getAppTypeCode())
            )
        }
    }

    /**
     * 点击重新发送失败的信息
     */
    private fun setViewStatusOnClickListener() {
        // Only FAILED messages react to the tap. The context must be an Activity for the dialog
        // cast to succeed.
        ivStatus.setOnClickListener {
            if (Status.FAILED == messageItem.message.status()) {
                SDAlertDlg.show(
                    context.getString(R.string.J0),
                    context as Activity
                ) {
                    // Resends only when the user confirms. If ChatManager finds no chat for the
                    // message, nothing happens.
                    if (it) {
                        ChatManager.instance()
                            .findChat(messageItem.message)?.resendMessage(messageItem.message)
                    }
                }
            }
        }
    }

    /**
     * 更新右侧布局视图状态视图
     */
    private fun updateStatusView() {
        // Resets first so that rebinding, for example from a SENDING item to a sent one, leaves no
        // spinning icon or stale description. Any status other than SENDING or FAILED keeps the
        // icon invisible while it still takes up its space.
        ivStatus.visibility = View.INVISIBLE
        ivStatus.clearAnimation()
        ivStatus.contentDescription = null
        val status = messageItem.message.status()
        when (status) {
            Status.SENDING -> {
                ivStatus.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.g)
                ivStatus.startAnimation(sendingAnimation)
            }
            Status.FAILED -> {
                ivStatus.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.h)
                ivStatus.contentDescription = context.getString(R.string.chat_resend_message)
            }
            else -> {}
        }
    }

    /**
     * Recomputed on each setData from the item type. True means the right (own) half is shown.
     */
    open var isMeSend = false

    /**
     * 更新数据
     */
    @CallSuper
    open fun setData(messageItem: MessageItem) {
        // Exactly one half ends up visible and the other is GONE. Only that half's update method
        // runs, so the hidden half keeps whatever it showed last.
        this.messageItem = messageItem
        isMeSend = messageItem.type == MessageItemType.kMessageSend
        if (isMeSend) {
            rlLeftViews.visibility = View.GONE
            llRightViews.visibility = View.VISIBLE
            updateRightViews(messageItem)
        } else {
            rlLeftViews.visibility = View.VISIBLE
            llRightViews.visibility = View.GONE
            updateLeftViews(messageItem)
        }

    }

    @CallSuper
    open fun updateLeftViews(messageItem: MessageItem) {
        // The displayed data comes from MemberInfoManager, looked up by the peer id, not from the
        // message's own peerInfo.
        val memberInfo =
            MemberInfoManager.getInstance().getMemberInfo(messageItem.message.peerInfo().id())
        val roleId = memberInfo.roleType()
        // Member id 3 gets a bundled drawable in place of its avatar URL, but only in
        // standard-release builds. Every other case loads avatarUrl with R.mipmap.b as the
        // placeholder.
        if (BaseApp.isStandardRelease() && memberInfo.id() == 3L) {
            ImageLoadUtil.getInstance().displayCircleImage(
                ResourcesUtils.getResourceUri(R.drawable.a),
                ivLeftAvatar,
                R.drawable.o
            )
        } else {
            ImageLoadUtil.getInstance().displayCircleImage(
                memberInfo.avatarUrl(),
                ivLeftAvatar,
                R.mipmap.b
            )
        }
        // Only group chats show the name row with nickname, markers and badges. Other chat types
        // hide it entirely.
        if (messageItem.message.chatType() == ChatType.kGroupChat) {
            llLeftNameContainer.visibility = View.VISIBLE
            tvLeftNickname.text = memberInfo.showName()

            // When the member's id equals the group's uid, an end drawable is added to the
            // nickname. Otherwise the drawables are cleared so a rebound row does not keep the
            // mark.
            if (memberInfo.id() == GroupManager.instance()
                    .getGroup(messageItem.message.chatId()).uid
            ) {
                tvLeftNickname.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.e,
                    0
                )
            } else {
                tvLeftNickname.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
            // VIP wins over signGroup. Setting resource 0 clears the image when neither applies.
            if (memberInfo.isVip()) {
                ivLeftVip.setImageResource(R.mipmap.j)
            } else if (messageItem.message.signGroup()) {
                ivLeftVip.setImageResource(R.mipmap.k)
            } else {
                ivLeftVip.setImageResource(0)
            }
            // Rebuilt on every bind, because removeAllViews drops the previous item's badges. The
            // container is made visible even when no badge is added. The first two badges are each
            // followed by a spacer of width R.dimen.o. For example, a member who is both excellent
            // and full-attendance gets badge, spacer, badge.
            llLeftExcellentTeacher?.let {
                it.visibility = View.VISIBLE
                it.removeAllViews()
                val excellentTeacherManager = ExcellentTeacherManager
                if (excellentTeacherManager.isExcellentTeacher(memberInfo.id())) {
                    val ivExcellentTeacher = ImageView(it.context)
                    ivExcellentTeacher.setImageResource(R.drawable.s)
                    it.addView(ivExcellentTeacher)
                    val view = View(it.context)
                    view.layoutParams = LinearLayout.LayoutParams(
                        ResourcesUtils.getDimension(
                            view.context,
                            R.dimen.o
                        ).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    it.addView(view)
                }
                if (excellentTeacherManager.isTopExcellentTeacher(memberInfo.id())) {
                    val ivTopExcellentTeacher = ImageView(it.context)
                    ivTopExcellentTeacher.setImageResource(R.drawable.t)
                    it.addView(ivTopExcellentTeacher)
                    val view = View(it.context)
                    view.layoutParams = LinearLayout.LayoutParams(
                        ResourcesUtils.getDimension(
                            view.context,
                            R.dimen.o
                        ).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    it.addView(view)
                }
                if (excellentTeacherManager.isFullAttendanceExcellentTeacher(memberInfo.id())) {
                    val ivExcellentTeacher = ImageView(it.context)
                    ivExcellentTeacher.setImageResource(R.drawable.r)
                    it.addView(ivExcellentTeacher)
                }
            }
        } else {
            llLeftNameContainer.visibility = View.GONE
        }
        // The role badge is hidden for role 0, role 3 and in-call rows. For example, roleId 5
        // outside a call loads the icon URL from OnlineConfig with no placeholder (0).
        if (roleId != 0 && type != Type.kInCall && roleId != 3) {
            ivLeftRole.visibility = View.VISIBLE
            ImageLoadUtil.getInstance().displayCircleImage(
                OnlineConfig.instance().getRoleIconUrl(roleId),
                ivLeftRole,
                0
            )
        } else {
            ivLeftRole.visibility = View.GONE
        }
        // In-call rows show no avatar on the left side.
        if (Type.kInCall == type) {
            ivLeftAvatar.visibility = View.GONE
        } else {
            ivLeftAvatar.visibility = View.VISIBLE
        }
    }


    @CallSuper
    open fun updateRightViews(messageItem: MessageItem) {
        // The own role comes from the account's category, not from the message. The same 0, 3 and
        // in-call hiding rule applies as on the left side.
        val roleId = AccountImpl.getImpl().category
        ImageLoadUtil.getInstance()
            .displayCircleImage(AccountHelper.getAccount().avatar, ivRightAvatar, R.mipmap.b)
        if (roleId != 0 && type != Type.kInCall && roleId != 3) {
            ivRightRole.visibility = View.VISIBLE
            ImageLoadUtil.getInstance().displayCircleImage(
                OnlineConfig.instance().getRoleIconUrl(roleId),
                ivRightRole,
                0
            )
        } else {
            ivRightRole.visibility = View.GONE
        }
        if (Type.kInCall == type) {
            ivRightAvatar.visibility = View.GONE
        } else {
            ivRightAvatar.visibility = View.VISIBLE
        }
        // The status icon is refreshed only for own messages, since only the right half contains
        // it.
        updateStatusView()
    }

    companion object {
        /**
         * Tags for the long-press sheet items. The base class handles only DELETE and AT_MEMBER;
         * every other tag selected goes to onOtherMenuItemClicked.
         */
        const val LONG_CLICK_POPUP_COPY = 1
        const val LONG_CLICK_POPUP_DELETE = 2
        const val LONG_CLICK_POPUP_AT_MEMBER = 3
        const val LONG_CLICK_POPUP_TRANSLATE = 4
        const val LONG_CLICK_POPUP_HIDE_TRANSLATE = 5
        const val LONG_CLICK_POPUP_ADD_TO_NOTE = 6
        const val LONG_CLICK_POPUP_TRANSMIT = 7
    }

    /**
     * Called before the base items are added, so subclass entries come first in the list. Tags 2
     * and 3 are taken by the base handler and would never reach onOtherMenuItemClicked.
     */
    open fun addOtherMenuItem(items: ArrayList<XCEditSheet.Item>) {}


    /**
     * Receives the tag of any selected sheet item that is neither DELETE nor AT_MEMBER.
     */
    open fun onOtherMenuItemClicked(tag: Int) {

    }


    @CallSuper
    open fun setListeners() {
        setViewStatusOnClickListener()
        setViewAvatarOnClickListener()
        setViewMessageOnLongClickListener()
    }

    /**
     * 长按信息
     */
    @CallSuper
    open fun setViewMessageOnLongClickListener() {
        // A long press on the row opens the sheet via onLongClick. A long press on the left avatar
        // skips the sheet and posts the @mention directly, but only in group chats where the peer
        // has a non-null name.
        layoutView.setOnLongClickListener(this)
        ivLeftAvatar.setOnLongClickListener {
            if (messageItem.message.peerInfo().showName() != null && messageItem.message.chatType() == ChatType.kGroupChat) {
                UMAnalyticsHelper.onEvent(
                    BaseApp.getApplication(),
                    "message_tab",
                    "长按头像"
                )
                sendAtEvent(messageItem.message.peerInfo())
            }
            // Returning true consumes the long press, so the avatar's click listener does not also
            // open the profile.
            true
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Inside apply, this is the list, so the list built here is what XCEditSheet.show
        // receives. The context must be an Activity for that cast.
        ArrayList<XCEditSheet.Item>().apply {
            addOtherMenuItem(this)
            add(
                XCEditSheet.Item(
                    LONG_CLICK_POPUP_DELETE,
                    context.getString(R.string.p)
                )
            )
            if (messageItem.message.peerInfo().showName() != null && messageItem.message.chatType() == ChatType.kGroupChat) {
                add(
                    XCEditSheet.Item(
                        LONG_CLICK_POPUP_AT_MEMBER,
                        "@${messageItem.message.peerInfo().showName()}"
                    )
                )
            }
            XCEditSheet.show(context as Activity, null, this) {
                // Delete goes through the chat that ChatManager finds for the message. If none is
                // found, nothing is deleted.
                if (it == LONG_CLICK_POPUP_DELETE) {
                    ChatManager.instance()
                        .findChat(messageItem.message)?.deleteMessage(messageItem.message)
                } else if (it == LONG_CLICK_POPUP_AT_MEMBER) {
                    UMAnalyticsHelper.onEvent(
                        BaseApp.getApplication(),
                        "message_tab",
                        "长按消息后@某人"
                    )
                    sendAtEvent(messageItem.message.peerInfo())
                } else {
                    onOtherMenuItemClicked(it)
                }
            }
        }
        // Always consumes the long press, whether or not the user picks an item from the sheet.
        return true
    }
}
