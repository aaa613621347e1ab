package com.rendavel.classroom.network

import com.rendavel.classroom.model.NetWorkStatus

/**
 * One network report of the call engine, split into the local user's side and one remote user's
 * side; a remote uid of -1 means the report names no remote user.
 */
class UserNetworkBean(
    val localUid: Long,
    val localStatus: NetWorkStatus?,
    val remoteUid: Long,
    val remoteStatus: NetWorkStatus?
)
