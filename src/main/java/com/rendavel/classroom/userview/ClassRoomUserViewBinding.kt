/*
 * Collects widgets from four generated user-view layout bindings into one holder whose fields are
 * all nullable, so shared code can drive a user view without knowing which layout was inflated.
 * Each companion overload copies a subset of its binding's views into named fields and leaves the
 * rest null, so every caller has to null-check. Only tvUserName and ivNetworkStatus are filled by
 * all four overloads.
 */
package com.rendavel.classroom.userview

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSSBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSTBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTSBinding
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTTBinding

/**
 * Plain holder: every field defaults to null and is set only through the constructor, so a slot
 * the chosen factory leaves empty stays null for the life of the object.
 */
class ClassRoomUserViewBinding(
    val tvUserName: TextView? = null,
    val infoContainer: View? = null,
    val vOfflineMask: View? = null,
    val vgStar: ViewGroup? = null,
    val imvStar: ImageView? = null,
    val tvStarCount: TextView? = null,
    val tvCountDown: TextView? = null,
    val tvCenterTip: TextView? = null,
    val tvVirtualBackground: TextView? = null,
    val imvOperateClose: ImageView? = null,
    val imvChangeLevel: ImageView? = null,
    val imvMicSwitch: ImageView? = null,
    val imvAudioClose: ImageView? = null,
    val imvPaintClose: ImageView? = null,
    val ivRotateCamera: ImageView? = null,
    val ivNetworkStatus: ImageView? = null,
    val imvLoading: ImageView? = null,
    val ivVoiceLevel: ImageView? = null,
    val groupVoiceLevel: View? = null,
    val viewVoiceLevelBackground: View? = null
) {

    companion object {

        /**
         * Fills eight slots, including the centre tip, the rotate-camera icon and the three
         * voice-level views; offline mask, count-down and loading stay null.
         */
        fun binding(viewBinding: OnlineClassRoomUserViewSSBinding): ClassRoomUserViewBinding {
            return ClassRoomUserViewBinding(
                tvUserName = viewBinding.h,
                infoContainer = viewBinding.c,
                tvCenterTip = viewBinding.g,
                ivRotateCamera = viewBinding.e,
                ivNetworkStatus = viewBinding.d,
                ivVoiceLevel = viewBinding.f,
                groupVoiceLevel = viewBinding.b,
                viewVoiceLevelBackground = viewBinding.i,
            )
        }

        /**
         * Fills six slots: name, offline mask, count-down, centre tip, network status and loading;
         * the info container and the voice-level views stay null.
         */
        fun binding(viewBinding: OnlineClassRoomUserViewSTBinding): ClassRoomUserViewBinding {
            return ClassRoomUserViewBinding(
                tvUserName = viewBinding.f,
                vOfflineMask = viewBinding.g,
                tvCountDown = viewBinding.e,
                tvCenterTip = viewBinding.d,
                ivNetworkStatus = viewBinding.c,
                imvLoading = viewBinding.b
            )
        }

        /**
         * The only overload that fills the star group, star icon and star count, plus the
         * operate-close, change-level, audio-close and paint-close icons.
         */
        fun binding(viewBinding: OnlineClassRoomUserViewTSBinding): ClassRoomUserViewBinding {
            return ClassRoomUserViewBinding(
                tvUserName = viewBinding.k,
                infoContainer = viewBinding.h,
                vgStar = viewBinding.l,
                imvStar = viewBinding.g,
                tvStarCount = viewBinding.j,
                imvOperateClose = viewBinding.e,
                imvChangeLevel = viewBinding.c,
                imvAudioClose = viewBinding.b,
                imvPaintClose = viewBinding.f,
                ivNetworkStatus = viewBinding.i,
                imvLoading = viewBinding.d
            )
        }

        /**
         * The only overload that fills the virtual-background label and the mic switch; like the
         * SS overload, it also fills the three voice-level views.
         */
        fun binding(viewBinding: OnlineClassRoomUserViewTTBinding): ClassRoomUserViewBinding {
            return ClassRoomUserViewBinding(
                tvUserName = viewBinding.h,
                vOfflineMask = viewBinding.j,
                tvCountDown = viewBinding.g,
                tvVirtualBackground = viewBinding.i,
                imvMicSwitch = viewBinding.c,
                ivRotateCamera = viewBinding.e,
                ivNetworkStatus = viewBinding.d,
                ivVoiceLevel = viewBinding.f,
                groupVoiceLevel = viewBinding.b,
                viewVoiceLevelBackground = viewBinding.k
            )
        }
    }
}
