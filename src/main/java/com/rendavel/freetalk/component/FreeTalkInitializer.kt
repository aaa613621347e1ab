/*
 * Hooks the free-talk module into auto-initialisation. The early phase only logs, and registering
 * the call manager singleton waits for the delayed phase.
 */
package com.rendavel.freetalk.component

import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.rendavel.freetalk.session.CallManagerImpl
import com.obvalia.utils.LogEx

class FreeTalkInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {
        LogEx.log("FreeTalk initialize")
    }

    override fun delayInitialize(context: Context) {
        CallManagerImpl.getInstance().register()
    }
}
