package com.obvalia.talk.baseui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog

object DialogHelper {
    /**
     * A dialog window that shows content in the middle of the screen, with no frame or background
     * of its own.
     */
    @JvmStatic
    fun createCenterDialog(context: Context, content: View): AlertDialog {
        val dialog = AlertDialog.Builder(context).setView(content).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        return dialog
    }
}
