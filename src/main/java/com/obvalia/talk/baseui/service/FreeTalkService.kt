/*
 * FreeTalkService is an ARouter provider contract to start and stop free talk and to ask whether
 * it is available.
 */
package com.obvalia.talk.baseui.service

import com.alibaba.android.arouter.facade.template.IProvider

interface FreeTalkService : IProvider {

    fun startFreeTalk()

    fun stopFreeTalk()

    fun isFreeTalkAvailable(): Boolean
}
