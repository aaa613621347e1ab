/*
 * Gives its view an empty click listener, so taps there are consumed and do nothing.
 */
package com.rendavel.classroom.level

import android.widget.FrameLayout
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 空的点击占位
 */
internal class EmptyClickHolder(id: Int): RendaVelDialog.Companion.ViewHolder<FrameLayout>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: FrameLayout) {
        v.setOnClickListener { }
    }

}
