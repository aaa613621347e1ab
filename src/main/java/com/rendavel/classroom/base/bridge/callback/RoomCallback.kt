package com.rendavel.classroom.base.bridge.callback

import com.rendavel.web.callback.Callback
import com.obvalia.log.Param

/**
 * Room operations a host provides: joining with JoinRoomParams or exiting, each reporting to an
 * optional Callback, fetching an offline package URL per class type, setting video rotation and
 * audio route, and entering or re-entering the classroom.
 */
interface RoomCallback {

    fun joinRoom(
        params: JoinRoomParams,
        callback: Callback?
    )

    fun getOfflinePackageUrl(classType:Int, callback: Callback);

    fun exitRoom(callback: Callback?)

    fun setVideoRotation(vendor: Int, preview: Boolean, rotation: Int)

    fun setAudioRoute(route: Int)

    fun enterClassRoom(params: Param)

    fun reenterClassRoom()

}
