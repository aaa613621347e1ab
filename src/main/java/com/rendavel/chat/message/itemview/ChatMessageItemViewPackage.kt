/*
 * Renders a red-packet message in one of two matching view sets and lets a tap open it.
 * updateViews parses the message content into a CheckInRedPaper, labels the button by its opened
 * state and binds a click handler that keeps that parsed instance. Tapping an opened packet routes
 * to its detail page. Otherwise onClick asks CheckInRedPaperOperation to open the packet, and
 * either callback marks it opened, writes its JSON back into the message, shows
 * CheckInRedPaperDialog and rebinds the views so the label changes. getViews must run before the
 * update methods.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.dialog.CheckInRedPaperDialog
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.model.CheckInRedPaper
import com.rendavel.chat.operation.CheckInRedPaperOperation
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.FormatUtils
import com.obvalia.utils.bitmap.BitmapUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 聊天红包消息
 */
class ChatMessageItemViewPackage(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
    private lateinit var ivLeftPackageBackground: ImageView
    private lateinit var ivRightPackageBackground: ImageView
    private lateinit var rlLeftPackageContainer: RelativeLayout
    private lateinit var rlRightPackageContainer: RelativeLayout
    private lateinit var tvLeftPackage: TextView
    private lateinit var tvLeftPackageOpen: TextView
    private lateinit var tvRightPackage: TextView
    private lateinit var tvRightPackageOpen: TextView
    /**
     * This flag is set while an open request is in flight and cleared by both callbacks. There is
     * one flag per item view, shared by the left and right sides, so a second tap on either side
     * during a request is ignored.
     */
    private var bIsOpening = false
    private fun onClick(
        redPaper: CheckInRedPaper, rlRedPaperContainer: ViewGroup,
        tvRedPaper: TextView, tvOpenRedPaper: TextView, ivRedPaperBackground: ImageView
    ) {
        UMAnalyticsHelper.onEvent(context, "s_chat_group_page", "点击抢红包")
        // An already opened packet goes straight to the detail route instead of trying again. This
        // includes a packet whose open attempt failed, because the failure callback also sets
        // mOpened.
        if (redPaper.mOpened) {
            ARouter.getInstance().build("/common_badge/red_paper_detail")
                .withLong("red_paper", redPaper.mId).navigation()
            UMAnalyticsHelper.onEvent(context, "s_chat_group_page", "点击跳转红包详情")
        } else {
            if (bIsOpening) {
                return
            }
            bIsOpening = true
            // Taken now: the row may show another message by the time the reply comes.
            val message = messageItem.message
            CheckInRedPaperOperation.openRedPaper(context,
                redPaper.mId,
                object : CheckInRedPaperOperation.OnOpenRedPaper {
                    override fun onOpenRedPaper(checkInRedPaper: CheckInRedPaper) {
                        bIsOpening = false
                        // The server result is merged into the instance held by the click handler.
                        // That instance is then serialized back into the message, so a later parse
                        // reads it as opened.
                        checkInRedPaper.mOpened = true
                        redPaper.copy(checkInRedPaper)
                        message.updateContent(
                            context,
                            redPaper.toJson().toString()
                        )
                        showRedPaperDetail(
                            redPaper.mId,
                            redPaper.mTile,
                            FormatUtils.centToYuanString(redPaper.mMyAmount),
                            true
                        )
                        UMAnalyticsHelper.onEvent(context, "s_chat_group_page", "抢成功页面弹出")
                        // Rebinding parses messageItem's content again, which now carries mOpened.
                        // The label switches to the opened text, and the new click handler holds
                        // the updated packet.
                        updateViews(
                            rlRedPaperContainer,
                            tvRedPaper,
                            tvOpenRedPaper,
                            ivRedPaperBackground
                        )
                    }

                    override fun onOpenRedPaperFailed(msg: String?) {
                        bIsOpening = false
                        // A null failure message becomes an empty string. The packet is still
                        // marked opened, so later taps navigate to the detail page rather than
                        // calling openRedPaper again.
                        redPaper.mContent = msg ?: ""
                        redPaper.mOpened = true
                        message.updateContent(
                            context,
                            redPaper.toJson().toString()
                        )
                        showRedPaperDetail(
                            redPaper.mId,
                            redPaper.mTile,
                            redPaper.mContent,
                            false
                        )
                        UMAnalyticsHelper.onEvent(context, "s_chat_group_page", "不能抢页面弹出")
                        updateViews(
                            rlRedPaperContainer,
                            tvRedPaper,
                            tvOpenRedPaper,
                            ivRedPaperBackground
                        )
                    }
                })
        }
    }

    /**
     * context is cast to Activity, so a context that is not an Activity throws ClassCastException.
     * The boolean passed to the dialog callback decides whether to navigate to the detail page for
     * redPaperId.
     */
    private fun showRedPaperDetail(redPaperId: Long, title: String, content: String, isOpen: Boolean) {
        CheckInRedPaperDialog.show(title, content, isOpen, context as Activity
        ) {
            if (it) {
                ARouter.getInstance().build("/common_badge/red_paper_detail")
                        .withLong("red_paper", redPaperId).navigation()
                UMAnalyticsHelper.onEvent(context, "s_chat_group_page", "点击跳转红包详情")

            }
        }
    }

    private fun updateViews(
        rlRedPaperContainer: ViewGroup,
        tvRedPaper: TextView,
        tvOpenRedPaper: TextView,
        ivRedPaperBackground: ImageView
    ) {
        // LinkMovementMethod lets link spans in the title respond to taps. The background drawable
        // is set on every bind, whatever the parse outcome.
        tvRedPaper.movementMethod = LinkMovementMethod.getInstance()
        ivRedPaperBackground.setImageDrawable(
            BitmapUtil.getDrawable(
                context,
                R.drawable.m
            )
        )
        // Malformed content raises JSONException, which is caught here and leaves the label, title
        // and click handler unchanged.
        try {
            val redPaper = CheckInRedPaper().parse(JSONObject(messageItem.message.content()))
            if (redPaper.mOpened) {
                tvOpenRedPaper.setText(R.string.q0)
            } else {
                tvOpenRedPaper.setText(R.string.p0)
            }
            tvRedPaper.text = redPaper.mTile
            // Each bind parses a fresh CheckInRedPaper, so this listener and the callbacks it
            // starts change the packet parsed in this bind.
            rlRedPaperContainer.setOnClickListener {
                onClick(
                    redPaper, rlRedPaperContainer, tvRedPaper,
                    tvOpenRedPaper, ivRedPaperBackground
                )
            }
        } catch (e: JSONException) {
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.s
    }

    /**
     * Both view sets are looked up here, and the eight lateinit fields stay unset until this runs.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)

        rlLeftPackageContainer = rootView.findViewById(R.id.e1)
        ivLeftPackageBackground = rootView.findViewById(R.id.X)
        tvLeftPackageOpen = rootView.findViewById(R.id.R1)
        tvLeftPackage = rootView.findViewById(R.id.Q1)
        rlRightPackageContainer = rootView.findViewById(R.id.j1)
        ivRightPackageBackground = rootView.findViewById(R.id.o0)
        tvRightPackageOpen = rootView.findViewById(R.id.q2)
        tvRightPackage = rootView.findViewById(R.id.p2)
    }

    /**
     * Both containers pass long presses to this item view, so a long press on either red packet
     * reaches this class's long-click handling.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        rlLeftPackageContainer.setOnLongClickListener(this)
        rlRightPackageContainer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        updateViews(
            rlLeftPackageContainer, tvLeftPackage, tvLeftPackageOpen,
            ivLeftPackageBackground
        )
    }

    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        updateViews(
            rlRightPackageContainer, tvRightPackage, tvRightPackageOpen,
            ivRightPackageBackground
        )
    }
}
