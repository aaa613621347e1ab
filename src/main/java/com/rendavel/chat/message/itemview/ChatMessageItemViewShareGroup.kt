/*
 * Shows a chat message that shares a group, with one layout for the left side and one for the
 * right. On each bind, the message content is parsed into a Group. The group's avatar is loaded as
 * a circle image, the separate name view is hidden, and the description shows up to three lines of
 * invite text built from an inviter name and the group name. Tapping the container opens the group
 * apply screen for the group's dialog id. The two sides differ only in the inviter: the left side
 * uses the message peer's display name, and the right side uses the current account's name.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.weldalor.im.base.Group
import com.rendavel.chat.R
import com.rendavel.chat.group.GroupApplyActivity
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.image.imageloader.ImageLoadUtil
import org.json.JSONException
import org.json.JSONObject

class ChatMessageItemViewShareGroup(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {

    override fun getLayoutResourceId(): Int = R.layout.x

    /**
     * These are bound in getViews. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var llLeftShareGroupContainer: LinearLayout
    private lateinit var llRightShareGroupContainer: LinearLayout
    private lateinit var tvLeftSharePrompt: TextView
    private lateinit var tvLeftGroupName: TextView
    private lateinit var tvLeftGroupDesc: TextView
    private lateinit var ivLeftGroupAvatar: ImageView
    private lateinit var tvRightSharePrompt: TextView
    private lateinit var tvRightGroupName: TextView
    private lateinit var tvRightGroupDesc: TextView
    private lateinit var ivRightGroupAvatar: ImageView

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        llLeftShareGroupContainer = rootView.findViewById(R.id.F0)
        tvLeftSharePrompt = rootView.findViewById(R.id.W1)
        tvLeftGroupName = rootView.findViewById(R.id.N1)
        tvLeftGroupDesc = rootView.findViewById(R.id.M1)
        ivLeftGroupAvatar = rootView.findViewById(R.id.V)

        llRightShareGroupContainer = rootView.findViewById(R.id.K0)
        tvRightSharePrompt = rootView.findViewById(R.id.v2)
        tvRightGroupName = rootView.findViewById(R.id.n2)
        tvRightGroupDesc = rootView.findViewById(R.id.m2)
        ivRightGroupAvatar = rootView.findViewById(R.id.m0)
    }

    /**
     * Long presses on either container go to this view's shared long-click handler.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        llLeftShareGroupContainer.setOnLongClickListener(this)
        llRightShareGroupContainer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        // Parsing happens at bind time. If the content is not valid JSON, the catch only prints
        // the error and leaves every view, including any click listener set by an earlier bind, as
        // it was before this call.
        try {
            val group = Group().parseInfoJson(JSONObject(messageItem.message.content()))
            tvLeftSharePrompt.text = context.getString(R.string.k0)
            ImageLoadUtil.getInstance().displayCircleImage(
                group.getAvatar(),
                ivLeftGroupAvatar,
                R.drawable.o
            )
            // The group name reaches the user only through the invite text below, so the dedicated
            // name view is hidden.
            tvLeftGroupName.visibility = View.GONE
            tvLeftGroupDesc.maxLines = 3
            // On the left side, the inviter is the showName of the message's peer.
            tvLeftGroupDesc.text =
                ViewModuleShare.getGroupInviteText(
                    messageItem.message.peerInfo().showName(),
                    group.getName()
                )

            // The lambda captures the group parsed in this bind, so a tap opens the apply screen
            // for the latest successfully parsed group.
            llLeftShareGroupContainer.setOnClickListener {
                GroupApplyActivity.open(context, group.getDialogId())
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }


    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        try {
            val group = Group().parseInfoJson(JSONObject(messageItem.message.content()))
            tvRightSharePrompt.text = context.getString(R.string.k0)
            ImageLoadUtil.getInstance().displayCircleImage(
                group.getAvatar(),
                ivRightGroupAvatar,
                R.drawable.o
            )
            // The name view is hidden and the description is capped at three lines, matching the
            // left side.
            tvRightGroupName.visibility = View.GONE
            tvRightGroupDesc.maxLines = 3
            // On the right side, the inviter name comes from the current account, not from the
            // message peer.
            tvRightGroupDesc.text =
                ViewModuleShare.getGroupInviteText(AccountImpl.getImpl().name, group.getName())

            // The listener captures this bind's group, just as the left container does.
            llRightShareGroupContainer.setOnClickListener {
                GroupApplyActivity.open(context, group.getDialogId())
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }
}
