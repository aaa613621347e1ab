/*
 * Shows a clickable card with a title line and an action line. The constructor inflates the card
 * layout into this LinearLayout and caches both text views, so every setter can write to them
 * afterwards. Title and action text each take either a plain string or a string resource id, and
 * one listener handles clicks on the whole card.
 */
package com.rendavel.chat.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rendavel.chat.R

/**
 * 官方FAQ卡片
 */
class OfficialFaqCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvFaqTitle: TextView
    private val tvFaqAction: TextView

    init {
        // Passing true attaches the inflated children to this view, which the findViewById calls
        // just below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_official_faq_card, this, true)
        tvFaqTitle = findViewById(R.id.tv_faq_title)
        tvFaqAction = findViewById(R.id.tv_faq_action)
    }

    fun setActionText(actionText: String) {
        tvFaqAction.text = actionText
    }

    fun setTitle(title: String) {
        tvFaqTitle.text = title
    }

    fun setActionText(actionTextResId: Int) {
        tvFaqAction.setText(actionTextResId)
    }

    fun setTitle(titleResId: Int) {
        tvFaqTitle.setText(titleResId)
    }

    /**
     * The listener covers the whole card; passing null removes it.
     */
    fun setOnCardClickListener(listener: View.OnClickListener?) {
        setOnClickListener(listener)
    }
}
