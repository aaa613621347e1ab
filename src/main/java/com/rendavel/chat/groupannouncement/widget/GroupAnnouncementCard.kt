/*
 * A custom FrameLayout that inflates its own layout and shows an announcement's content text. It
 * hides itself entirely when there is no announcement or the content is empty. Clicks on the inner
 * root view go to whatever listener was set last, so the listener can be set or replaced at any
 * time after construction.
 */
package com.rendavel.chat.groupannouncement.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rendavel.chat.R
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement

/**
 * 群公告卡片
 */
class GroupAnnouncementCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tvAnnouncementContent: TextView
    private val cardRoot: View
    private var onClickListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.G,
            this,
            true
        )
        tvAnnouncementContent = findViewById(R.id.w1)
        cardRoot = findViewById(R.id.j)

        // A click does nothing until setOnAnnouncementClickListener has been called.
        cardRoot.setOnClickListener {
            onClickListener?.invoke()
        }
    }

    fun setAnnouncement(announcement: GroupAnnouncement?) {
        if (announcement == null || announcement.content.isEmpty()) {
            visibility = GONE
            return
        }

        visibility = VISIBLE

        tvAnnouncementContent.text = announcement.content
    }

    fun setOnAnnouncementClickListener(listener: () -> Unit) {
        onClickListener = listener
    }
}
