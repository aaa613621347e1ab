package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * The app's pull-to-refresh header: SmartRefresh's classic header (arrow, text and time).
 */
class RendaVelClassicsHeader @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ClassicsHeader(context, attrs)
