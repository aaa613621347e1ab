/*
 * AdvertiseService is an ARouter provider contract for asynchronous advertising queries, each
 * answered through either a success callback or a failure callback with a message.
 */
package com.obvalia.talk.baseui.service

import com.alibaba.android.arouter.facade.template.IProvider

interface AdvertiseService : IProvider {
    fun fetchAdvertiseStatus(
        success: (modeType: Boolean) -> Unit,
        failure: (msg: String) -> Unit
    )

    fun fetchAdvertiseList(
        type: Int,
        success: (ArrayList<PosterItem>) -> Unit,
        failure: (msg: String) -> Unit
    )
}
