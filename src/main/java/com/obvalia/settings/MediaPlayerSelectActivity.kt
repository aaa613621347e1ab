/*
 * Lets the user choose between two media players and stores the choice as one boolean in
 * AppKeyValueStore. initViews reads the stored flag, or a device-dependent default, and draws the
 * check marks. Each option's click handler writes the flag and then redraws the marks, so the
 * stored value and the icons stay in step.
 */
package com.obvalia.settings

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.settings.databinding.ActivityMediaPlayerSelectBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.RomUtil
import com.obvalia.utils.storage.AppKeyValueStore

@Route(path = "/rendavel_settings/activity/media/player/select")
class MediaPlayerSelectActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityMediaPlayerSelectBinding>() {

    companion object {
        /**
         * A stored true means the ExoPlayer option is chosen, and false means the MediaPlayer
         * option.
         */
        private const val PLAY_MEDIA_USE_EXO_PLAYER = "play_media_use_exoplayer"
    }

    override fun getLayoutResId(): Int = R.layout.activity_media_player_select

    override fun initViews() {
        // When nothing is stored yet, the default is true only if neither RomUtil.isSpecialRom nor
        // DeviceUtils.isBuBuGaoDevice returns true.
        updateStatus(
            AppKeyValueStore.getBoolean(
                PLAY_MEDIA_USE_EXO_PLAYER,
                !RomUtil.isSpecialRom() && !DeviceUtils.isBuBuGaoDevice()
            )
        )
    }

    override fun registerListeners() {
        mBindingView.tvExoPlayer.setOnClickListener {
            AppKeyValueStore.putBoolean(PLAY_MEDIA_USE_EXO_PLAYER, true)
            updateStatus(true)
        }

        mBindingView.tvMediaPlayer.setOnClickListener {
            AppKeyValueStore.putBoolean(PLAY_MEDIA_USE_EXO_PLAYER, false)
            updateStatus(false)
        }
    }

    /**
     * Shows the checked icon at the end side of the chosen row and the unchecked icon on the other
     * row. The end side is the right in left-to-right layouts and the left in right-to-left
     * layouts.
     */
    private fun updateStatus(useExoPlayer: Boolean) {
        if (useExoPlayer) {
            mBindingView.tvExoPlayer.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_checked,
                0
            )
            mBindingView.tvMediaPlayer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_unchecked, 0)
        } else {
            mBindingView.tvMediaPlayer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_checked, 0)
            mBindingView.tvExoPlayer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_unchecked, 0)
        }
    }
}
