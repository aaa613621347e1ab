/*
 * Plays the click sound whenever the message dialog's confirm listener fires, whether the dialog
 * was confirmed or cancelled.
 */
package cn.obvalia.talk.module.interactive_pic_book

import base.talk.app.module.course.helper.SoundPlayer
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentMessageDlg

class MessageDlgCallback : AppointmentMessageDlg.ConfirmListener {
    override fun onConfirmed(isCancel: Boolean) {
        SoundPlayer.play("/assets/interactive_click.mp3")
    }
}
